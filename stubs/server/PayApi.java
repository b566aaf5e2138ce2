/*
 * Local server, payment of every kind of order in Store.orders (mall, group-buy, flash sale, takeout): pay
 * types, pay logs, balance payment, the payment service's confirmation and the shop notice. An order carries
 * "kind", "order_id" (Store.nextId("order")), "uid", "status" ("0" unpaid; paying sets "1") and AMOUNT; the
 * endpoint that commits an order makes its pay log with PayApi.log and replies its log_id.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

class PayApi {
    /** The order field that holds what paying it takes from the balance, in yuan. */
    static final String AMOUNT = "amount";
    /** What else paying an order of a kind does (e.g. makes flash-sale codes): kind -> action on the order. */
    static final Map<String, Consumer<JSONObject>> onPaid = new HashMap<>();

    static void register(LocalServer s) {
        s.on("person", "getPayType", r -> types(r.store, false));
        s.on("city", "getPayType", r -> types(r.store, false));
        s.on("person", "finalpay", r -> pay(r, "logs_id", 717));
        s.on("city", "acfpay", r -> pay(r, "logs_id", 319));
        s.on("city", "pays", r -> pay(r, "log_id", 319));
        s.on("person", "respond1", PayApi::respond);
        s.on("shopcenter", "jpush_shop", r -> {
            JSONObject p = new JSONObject(true);
            p.put("user_id", r.param("user_id"));
            p.put("time", System.currentTimeMillis());
            r.store.pushes.add(p);
            return LocalServer.ok("已通知商家");
        });
    }

    /** {payname:[...]} from the seed pay types; a recharge cannot be paid from the balance. */
    static Object types(Store st, boolean recharge) {
        JSONArray arr = new JSONArray();
        for (JSONObject p : st.seed("paytypes")) {
            if (!recharge || !"money".equals(p.getString("code"))) arr.add(p);
        }
        JSONObject o = LocalServer.ok("");
        o.put("payname", arr);
        return o;
    }

    /** A new unpaid pay log of the user for the order (null for a recharge), to be paid by `code`. */
    static JSONObject log(Store st, String uid, JSONObject order, String code) {
        JSONObject l = new JSONObject(true);
        l.put("log_id", Integer.parseInt(st.nextId("log")));
        l.put("uid", uid);
        l.put("order", order);
        l.put("code", code);
        l.put("status", "0");
        st.payLogs.add(l);
        return l;
    }

    static JSONObject findLog(Store st, String logId) {
        for (JSONObject l : st.payLogs) {
            if (l.getString("log_id").equals(logId)) return l;
        }
        return null;
    }

    /** The order of that id and user, of any kind, or null. */
    static JSONObject order(Store st, String orderId, String uid) {
        for (JSONObject o : st.orders) {
            if (o.getString("order_id").equals(orderId) && o.getString("uid").equals(uid)) return o;
        }
        return null;
    }

    /** Pays the log's order from the balance; a balance below the amount answers `low`. */
    static Object pay(LocalServer.Req r, String key, int low) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject l = findLog(r.store, r.param(key));
        JSONObject o = l == null || !u.uid.equals(l.getString("uid")) ? null : l.getJSONObject("order");
        if (o == null || !r.store.orders.contains(o)) return LocalServer.fail(404, "支付记录不存在");
        if (!"0".equals(o.getString("status"))) return LocalServer.fail(400, "该订单已支付");
        double amount = o.getDoubleValue(AMOUNT);
        if (u.money < amount - 0.001) return LocalServer.fail(low, "余额不足，请先充值");
        u.money = Math.round((u.money - amount) * 100) / 100.0;
        l.put("status", "1");
        l.put("code", "money");
        o.put("status", "1");
        Consumer<JSONObject> after = onPaid.get(o.getString("kind"));
        if (after != null) after.accept(o);
        return LocalServer.ok("支付成功");
    }

    /** /App/person/respond1/out_trade_no/N: whether the payment service has confirmed log N (nothing else marks it). */
    static Object respond(LocalServer.Req r) {
        JSONObject l = findLog(r.store, r.param("out_trade_no"));
        if (l == null) return LocalServer.fail(404, "支付记录不存在");
        return "1".equals(l.getString("status")) ? LocalServer.ok("支付成功") : LocalServer.fail(400, "未支付");
    }
}
