/*
 * Local server, shops: shop detail and its header page, comments, branches, favourites, bookings, micro-shop.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ShopApi {

    static void register(LocalServer s) {
        s.on("city", "shopdetail", ShopApi::detail);
        s.on("shop", "part_info", ShopApi::partInfo);
        s.on("person", "addcollect", ShopApi::addCollect);
        s.on("city", "branch", ShopApi::branch);
        s.on("city", "shopdianping", ShopApi::comments);
        s.on("city", "addpinglunforandroid", ShopApi::addComment);
        s.on("city", "book", ShopApi::book);
        s.on("person", "yuyue", ShopApi::bookings);
        s.on("person", "delyuyue", ShopApi::delBooking);
        s.on("city", "lists", ShopApi::weidian);
        s.on("person", "collects", ShopApi::collects);
        s.on("person", "seacollect", ShopApi::collects);
        s.on("person", "deletecollect", ShopApi::delCollect);
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, from.get(k) == null ? "" : String.valueOf(from.get(k)));
        return o;
    }

    private static String count(int n) {
        return n == 0 ? "" : String.valueOf(n);
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** The shop's comments, newest first, as the comment lists read them. */
    private static JSONArray commentsOf(Store st, String shopId, int max) {
        List<JSONObject> list = Store.where(st.comments, "shop_id", shopId);
        list.sort(Comparator.comparing((JSONObject c) -> c.getString("create_time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject c : list.subList(0, Math.min(max, list.size()))) {
            JSONObject o = pick(c, "comment_id", "nickname", "contents", "face", "score", "create_time");
            o.put("pics", c.getJSONArray("pics"));
            out.add(o);
        }
        return out;
    }

    /** The other shops of the shop's group (its branches). */
    private static List<JSONObject> branches(Store st, JSONObject shop) {
        List<JSONObject> out = new ArrayList<>();
        String group = shop.getString("group_id");
        for (JSONObject o : st.seed("shops")) {
            if (!group.isEmpty() && group.equals(o.getString("group_id")) && o != shop) out.add(o);
        }
        return out;
    }

    /** ?shop_id= (GET or POST): detail, ex (what the shop offers) and the latest comments; each read is a view. */
    static Object detail(LocalServer.Req r) {
        Store st = r.store;
        JSONObject shop = st.find("shops", "shop_id", r.param("shop_id"));
        if (shop == null) return LocalServer.fail(404, "商家不存在");
        String id = shop.getString("shop_id"), today = LocalDate.now().toString();
        shop.put("view", String.valueOf(shop.getIntValue("view") + 1));
        JSONObject detail = pick(shop, "shop_id", "cate_id", "lat", "lng", "photo", "shop_name", "addr", "tel", "view", "fans_num");
        detail.put("score_num", String.valueOf(Store.where(st.comments, "shop_id", id).size()));
        detail.put("score", shop.getIntValue("score"));
        JSONObject ex = pick(shop, "business_time", "weidian_id", "wei_pic");
        ex.put("anothershop", String.valueOf(branches(st, shop).size()));
        int deals = 0, coupons = 0;
        for (JSONObject d : Store.where(st.seed("deals"), "shop_id", id)) if (d.getString("end_date").compareTo(today) >= 0) deals++;
        for (JSONObject c : Store.where(st.seed("coupons"), "shop_id", id)) if (c.getString("eptime").compareTo(today) >= 0) coupons++;
        ex.put("tuan", count(deals));
        ex.put("goods", shop.getString("weidian_id").isEmpty() ? "" : count(Store.where(st.seed("goods"), "shop_id", id).size()));
        ex.put("coupon", count(coupons));
        JSONObject o = LocalServer.ok("");
        o.put("detail", detail);
        o.put("ex", ex);
        o.put("list", commentsOf(st, id, 3));
        return o;
    }

    /** g=mobile ?shop_id= : the shop's header panel. */
    static Object partInfo(LocalServer.Req r) {
        JSONObject shop = r.store.find("shops", "shop_id", r.param("shop_id"));
        if (shop == null) return LocalServer.html(404, "未找到", "没有这个商家");
        return LocalServer.html(200, shop.getString("shop_name"), shop.getString("intro") + " 营业时间：" + shop.getString("business_time"));
    }

    /** uid, shop_id: follows the shop once; the shop gains a fan. */
    static Object addCollect(LocalServer.Req r) {
        Store st = r.store;
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject shop = st.find("shops", "shop_id", r.param("shop_id"));
        if (shop == null) return LocalServer.fail(404, "商家不存在");
        for (JSONObject f : Store.where(st.favourites, "uid", u.uid)) {
            if (f.getString("shop_id").equals(shop.getString("shop_id"))) return LocalServer.fail(400, "您已经关注过该商家");
        }
        JSONObject f = new JSONObject(true);
        f.put("favorites_id", st.nextId("favorite"));
        f.put("uid", u.uid);
        f.put("shop_id", shop.getString("shop_id"));
        f.put("create_time", now());
        st.favourites.add(f);
        shop.put("fans_num", String.valueOf(shop.getIntValue("fans_num") + 1));
        return LocalServer.ok("关注成功");
    }

    /** shop_id, lng, lat: the shop's branches with their distance from the user. */
    static Object branch(LocalServer.Req r) {
        JSONObject shop = r.store.find("shops", "shop_id", r.param("shop_id"));
        if (shop == null) return LocalServer.fail(404, "商家不存在");
        JSONArray out = new JSONArray();
        for (JSONObject b : branches(r.store, shop)) {
            JSONObject o = pick(b, "shop_id", "shop_name", "addr", "tel", "photo", "lat", "lng");
            o.put("d", Store.distance(r.param("lat"), r.param("lng"), b.getString("lat"), b.getString("lng")));
            out.add(o);
        }
        JSONObject o = LocalServer.ok("");
        o.put("branch", out);
        return o;
    }

    /** ?shop_id= : all the shop's comments, newest first. */
    static Object comments(LocalServer.Req r) {
        JSONObject shop = r.store.find("shops", "shop_id", r.param("shop_id"));
        if (shop == null) return LocalServer.fail(404, "商家不存在");
        JSONObject o = LocalServer.ok("");
        o.put("res", commentsOf(r.store, shop.getString("shop_id"), Integer.MAX_VALUE));
        return o;
    }

    /** Multipart: uid, shop_id, score (1-5), d1, d2, d3, cost ("4分"), contents, photos[i]. The shop's score follows. */
    static Object addComment(LocalServer.Req r) {
        Store st = r.store;
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject shop = st.find("shops", "shop_id", r.param("shop_id"));
        if (shop == null) return LocalServer.fail(404, "商家不存在");
        int score = r.intParam("score", 0);
        if (score < 1 || score > 5) return LocalServer.fail(400, "请给商家评分");
        if (r.param("contents").trim().length() < 10) return LocalServer.fail(400, "评论内容最少十个字哦");
        String id = st.nextId("comment");
        JSONObject c = new JSONObject(true);
        c.put("comment_id", id);
        c.put("shop_id", shop.getString("shop_id"));
        c.put("uid", u.uid);
        c.put("nickname", u.nickname);
        c.put("face", u.face);
        c.put("contents", r.param("contents").trim());
        c.put("score", score);
        for (String k : new String[]{"d1", "d2", "d3", "cost"}) c.put(k, r.param(k).replace("分", ""));
        JSONArray pics = new JSONArray();
        for (String f : r.files.values()) pics.add("comment/" + id + "_" + f);
        c.put("pics", pics);
        c.put("create_time", now());
        int n = Store.where(st.comments, "shop_id", shop.getString("shop_id")).size();
        shop.put("score", Math.round((shop.getIntValue("score") * n + score * 10) / (float) (n + 1)));
        st.comments.add(c);
        return LocalServer.ok("评论成功");
    }

    /** uid, shop_id, name, mobile, yuyue_date, yuyue_time, number, note. */
    static Object book(LocalServer.Req r) {
        Store st = r.store;
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject shop = st.find("shops", "shop_id", r.param("shop_id"));
        if (shop == null) return LocalServer.fail(404, "商家不存在");
        if (r.param("yuyue_date").compareTo(LocalDate.now().toString()) < 0) return LocalServer.fail(400, "预约日期已过");
        if (r.intParam("number", 0) < 1) return LocalServer.fail(400, "请输入人数");
        JSONObject b = new JSONObject(true);
        for (String k : new String[]{"name", "mobile", "yuyue_date", "yuyue_time", "number", "note"}) b.put(k, r.param(k).trim());
        b.put("yuyue_id", st.nextId("yuyue"));
        b.put("uid", u.uid);
        b.put("shop_id", shop.getString("shop_id"));
        b.put("shop_name", shop.getString("shop_name"));
        b.put("create_time", now());
        st.bookings.add(b);
        return LocalServer.ok("预约成功");
    }

    /** /app/person/yuyue/uid/N/used/1|0/page/P : the user's bookings still to come (1) or past (0), by date. */
    static Object bookings(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        String today = LocalDate.now().toString();
        boolean coming = !r.param("used").equals("0");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject b : Store.where(r.store.bookings, "uid", u.uid)) {
            if ((b.getString("yuyue_date").compareTo(today) >= 0) == coming) mine.add(b);
        }
        mine.sort(Comparator.comparing((JSONObject b) -> b.getString("yuyue_date") + b.getString("yuyue_time")));
        JSONObject o = LocalServer.ok("");
        o.put("list", Store.page(mine, r.intParam("page", 1), 10));
        return o;
    }

    /** uid, yuyue_id: cancels the user's booking. */
    static Object delBooking(LocalServer.Req r) {
        for (JSONObject b : Store.where(r.store.bookings, "yuyue_id", r.param("yuyue_id"))) {
            if (b.getString("uid").equals(r.uid())) {
                r.store.bookings.remove(b);
                return LocalServer.ok("取消成功");
            }
        }
        return LocalServer.fail(404, "预约不存在");
    }

    /**
     * ?id=<weidian_id> : the micro-shop. With cate_id (FragmentWeiDian): {list:{gscate, gslist of that
     * category (all when empty), page p}}; without it (ShangJiaWeiDianActivity): {list:[category with its goods]}.
     */
    static Object weidian(LocalServer.Req r) {
        Store st = r.store;
        JSONObject shop = r.has("id") ? st.find("shops", "weidian_id", r.param("id")) : null;
        if (shop == null) return LocalServer.fail(404, "微店不存在");
        List<JSONObject> cates = Store.where(st.seed("wd_cates"), "shop_id", shop.getString("shop_id"));
        List<JSONObject> goods = Store.where(st.seed("goods"), "shop_id", shop.getString("shop_id"));
        JSONObject o = LocalServer.ok("");
        o.put("cartnum", Store.where(st.carts, "uid", r.uid()).size());
        if (r.params.containsKey("cate_id")) {
            JSONArray gscate = new JSONArray(), gslist = new JSONArray();
            for (JSONObject c : cates) gscate.add(pick(c, "cate_id", "cate_name", "shop_id"));
            if (r.has("cate_id")) goods = Store.where(goods, "wd_cate_id", r.param("cate_id"));
            for (JSONObject g : Store.page(goods, r.intParam("p", 1), 20)) gslist.add(pick(g, "goods_id", "title", "photo", "mall_price"));
            JSONObject list = new JSONObject(true);
            list.put("gscate", gscate);
            list.put("gslist", gslist);
            o.put("list", list);
        } else {
            JSONArray list = new JSONArray();
            for (JSONObject c : cates) {
                JSONObject cate = pick(c, "cate_id", "cate_name", "shop_id");
                JSONArray items = new JSONArray();
                for (JSONObject g : Store.where(goods, "wd_cate_id", c.getString("cate_id"))) items.add(pick(g, "goods_id", "title", "photo", "mall_price"));
                cate.put("list", items);
                list.add(cate);
            }
            o.put("list", list);
        }
        return o;
    }

    /**
     * /app/person/collects/uid/N[/user_token/T]/page/P, or seacollect ?uid=&like=&page= : the user's followed
     * shops, newest first, 8 a page; shops[i] pairs with list[i]. A token, when sent, must be the current one.
     */
    static Object collects(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        if (r.params.containsKey("user_token") && !r.param("user_token").equals(u.token)) return LocalServer.fail(401, "登录已过期，请重新登录");
        String like = r.param("like").trim();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : Store.where(r.store.favourites, "uid", u.uid)) {
            JSONObject shop = r.store.find("shops", "shop_id", f.getString("shop_id"));
            if (shop != null && (shop.getString("shop_name").contains(like) || shop.getString("addr").contains(like))) mine.add(0, f);
        }
        JSONArray shops = new JSONArray(), list = new JSONArray();
        for (JSONObject f : Store.page(mine, r.intParam("page", 1), 8)) {
            JSONObject shop = pick(r.store.find("shops", "shop_id", f.getString("shop_id")), "shop_id", "shop_name", "addr", "photo");
            shop.put("logo", shop.getString("photo"));
            shops.add(shop);
            list.add(pick(f, "favorites_id"));
        }
        JSONObject o = LocalServer.ok("");
        o.put("shops", shops);
        o.put("list", list);
        return o;
    }

    /** uid, favorites_id: unfollows; the shop loses the fan. */
    static Object delCollect(LocalServer.Req r) {
        for (JSONObject f : Store.where(r.store.favourites, "favorites_id", r.param("favorites_id"))) {
            if (f.getString("uid").equals(r.uid())) {
                r.store.favourites.remove(f);
                JSONObject shop = r.store.find("shops", "shop_id", f.getString("shop_id"));
                if (shop != null) shop.put("fans_num", String.valueOf(Math.max(0, shop.getIntValue("fans_num") - 1)));
                return LocalServer.ok("取消收藏成功");
            }
        }
        return LocalServer.fail(404, "收藏不存在");
    }
}
