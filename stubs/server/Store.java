/*
 * The local server's state, in memory: the users (accounts, passwords, tokens, points, balances, pay
 * passwords), the SMS the server "sent", the lists the app writes (carts, orders, addresses, favourites,
 * bookings, comments, pay logs, coupon codes), and the catalogue loaded from seed.json. Seed records are
 * mutable JSONObjects, so a write (a view, a fan, a sale) changes what later reads return.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

    /** A user account. */
    public static final class User {
        public String uid, account, password, token = "", nickname, face;
        /** MD5 (lowercase hex) of the pay password, "" when none is set */
        public String paypwd = "";
        public int integral;
        public double money;

        /** money as the app shows it, e.g. "500.00" */
        public String moneyText() {
            return String.format("%.2f", money);
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** phone -> the last SMS text sent to it (a 6-digit code, or a new password) */
    public final Map<String, String> sms = new HashMap<>();

    // Lists the app writes. Every record carries "uid" where it belongs to a user.
    public final List<JSONObject> carts = new ArrayList<>();        // mall cart lines
    public final List<JSONObject> orders = new ArrayList<>();       // every order; "kind" tells which
    public final List<JSONObject> payLogs = new ArrayList<>();      // log_id -> what it pays
    public final List<JSONObject> pushes = new ArrayList<>();       // notices to shops (jpush_shop)
    public final List<JSONObject> bookings = new ArrayList<>();
    public final List<JSONObject> codes = new ArrayList<>();        // flash-sale codes and their refunds
    public final List<JSONObject> addresses;                        // seed "addresses"
    public final List<JSONObject> favourites;                       // seed "favourites"
    public final List<JSONObject> comments;                         // seed "comments" (shops)
    public final List<JSONObject> takeoutComments;                  // seed "takeout_comments"
    public final List<JSONObject> userCoupons;                      // seed "user_coupons"

    private final JSONObject seed;
    private final Map<String, Integer> ids = new HashMap<>();
    private final Random random = new Random();

    Store(byte[] seedJson) {
        seed = JSON.parseObject(new String(seedJson, StandardCharsets.UTF_8));
        for (JSONObject u : seed("users")) {
            User user = new User();
            user.uid = u.getString("uid");
            user.account = u.getString("account");
            user.password = u.getString("password");
            user.nickname = u.getString("nickname");
            user.face = u.getString("face");
            user.paypwd = u.getString("paypwd");
            user.integral = u.getIntValue("integral");
            user.money = u.getDoubleValue("money");
            users.put(user.uid, user);
        }
        addresses = seed("addresses");
        favourites = seed("favourites");
        comments = seed("comments");
        takeoutComments = seed("takeout_comments");
        userCoupons = seed("user_coupons");
    }

    // ------------------------------------------------------------------ catalogue

    /** The seed list under this key (its records are live: changing one changes later reads). */
    public List<JSONObject> seed(String key) {
        JSONArray arr = seed.getJSONArray(key);
        if (arr == null) return new ArrayList<>();
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) out.add(arr.getJSONObject(i));
        return out;
    }

    /** A seed object that is not a list (e.g. "version"). */
    public JSONObject seedObject(String key) {
        return seed.getJSONObject(key);
    }

    /** The record of seed list `key` (or of a written list of the same name) whose `field` equals `value`. */
    public JSONObject find(String key, String field, String value) {
        List<JSONObject> list = key.equals("user_coupons") ? userCoupons : seed(key);
        for (JSONObject o : list) {
            if (value != null && value.equals(o.getString(field))) return o;
        }
        return null;
    }

    /** The records of `list` whose `field` equals `value`. */
    public static List<JSONObject> where(List<JSONObject> list, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            if (value != null && value.equals(o.getString(field))) out.add(o);
        }
        return out;
    }

    /** Page `page` (from 1) of `size` records; an empty list past the end. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= all.size()) return Collections.emptyList();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Straight-line distance as the lists show it ("850m", "3.2km"), or "" when a point is unknown. */
    public static String distance(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double m = 6371000 * Math.acos(Math.min(1, Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl)));
            return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The next id of a kind ("order", "log", "addr"...): 101, 102... (seed ids stay below 100). */
    public String nextId(String kind) {
        int n = ids.getOrDefault(kind, 100) + 1;
        ids.put(kind, n);
        return String.valueOf(n);
    }

    // ------------------------------------------------------------------ users

    public User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    public User byAccount(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) return u;
        }
        return null;
    }

    public User byNickname(String nickname) {
        for (User u : users.values()) {
            if (u.nickname.equals(nickname)) return u;
        }
        return null;
    }

    public User addUser(String account, String password) {
        User u = new User();
        u.uid = nextId("uid");
        u.account = account;
        u.password = password;
        u.nickname = "用户" + u.uid;
        u.face = "face/default.png";
        users.put(u.uid, u);
        return u;
    }

    /** A new random 6-digit number, as codes and reset passwords are. */
    public String sixDigits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** Keeps `text` as the last SMS to `phone` and prints it (the server's SMS gateway). */
    public void sendSms(String phone, String text, String what) {
        sms.put(phone, text);
        System.out.println("[local server] SMS to " + phone + ": " + what + " " + text);
    }

    public String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
