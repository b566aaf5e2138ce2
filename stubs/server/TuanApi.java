/*
 * Local server, flash sales and group buys: the lists (onlineshan, onlineTuan with its filters), a deal's detail,
 * flash-sale and activity orders (order, acorder, tuanpay, shanorder, acshanorderlist, delete), the codes a paid
 * order gives and their refunds (myshancode, tuikuan, quxiao), the user's coupons (quanlist) and a coupon's page.
 * A deal is on sale from bg_date 00:00 to the end of end_date. Orders go in Store.orders with kind "shan"
 * (flash sale) or "acshan" (an activity's flash sale, with its actype) and PayApi's fields; status "0" unpaid,
 * "1" paid (by PayApi, which then calls issue: one code per unit).
 * The tuan_intro page is LocalServer's page for tuan_id.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.LocalServer.Req;

class TuanApi {
    private static final long DAY = 86400000L;

    static void register(LocalServer s) {
        s.store.codes.addAll(s.store.seed("codes"));
        PayApi.onPaid.put("shan", o -> issue(s.store, o));
        PayApi.onPaid.put("acshan", o -> issue(s.store, o));
        s.on("city", "onlineshan", TuanApi::onlineshan);
        s.on("city", "onlineTuan", TuanApi::onlineTuan);
        s.on("person", "tuan_detail", TuanApi::detail);
        s.on("city", "order", r -> order(r, "shan"));
        s.on("city", "acorder", r -> order(r, "acshan"));
        s.on("city", "tuanpay", TuanApi::tuanpay);
        s.on("city", "shanorder", r -> orders(r, "shan"));
        s.on("city", "acshanorderlist", r -> orders(r, "acshan"));
        s.on("city", "delete", TuanApi::delete);
        s.on("city", "myshancode", TuanApi::codes);
        s.on("city", "tuikuan", r -> refund(r, "0", "1", "退款申请已提交"));
        s.on("city", "quxiao", r -> refund(r, "1", "0", "已取消退款"));
        s.on("city", "quanlist", TuanApi::quanlist);
        s.on("activity", "quancontent", TuanApi::quanPage);
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    private static long day(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** 1 on sale, 2 not started, 3 ended (the detail's isTuan). */
    static int state(JSONObject d) {
        long now = System.currentTimeMillis();
        return now < day(d.getString("bg_date")) ? 2 : now >= day(d.getString("end_date")) + DAY ? 3 : 1;
    }

    /** Milliseconds to the deal's start (not started) or end. */
    private static long left(JSONObject d) {
        return (state(d) == 2 ? day(d.getString("bg_date")) : day(d.getString("end_date")) + DAY) - System.currentTimeMillis();
    }

    private static JSONObject shop(Store st, JSONObject d) {
        return st.find("shops", "shop_id", d.getString("shop_id"));
    }

    /** The deals not yet ended. */
    private static List<JSONObject> live(Store st) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : st.seed("deals")) if (state(d) != 3) out.add(d);
        return out;
    }

    /** Metres from the request's lat/lng to the shop (unknown points sort last). */
    private static double meters(Req r, JSONObject shop) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(r.param("lat"))), a2 = Math.toRadians(shop.getDoubleValue("lat"));
            double dl = Math.toRadians(shop.getDoubleValue("lng") - Double.parseDouble(r.param("lng")));
            return 6371000 * Math.acos(Math.min(1, Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl)));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    private static String clean(String v) {
        return v.equals("null") ? "" : v;
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    private static JSONArray cates(Store st, List<JSONObject> deals) {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject d : deals) ids.add(d.getString("cate_id"));
        JSONArray out = new JSONArray();
        for (String id : ids) out.add(pick(st.find("shopcates", "cate_id", id), "cate_id", "cate_name"));
        return out;
    }

    /** ?lng=&lat= : the deals not yet ended, nearest first, and their categories. */
    static Object onlineshan(Req r) {
        Store st = r.store;
        List<JSONObject> deals = live(st);
        deals.sort(Comparator.comparingDouble(d -> meters(r, shop(st, d))));
        JSONArray shan = new JSONArray();
        for (JSONObject d : deals) {
            JSONObject t = pick(d, "tuan_id", "shop_id", "cate_id", "title", "photo", "price", "tuan_price", "sold_num");
            t.put("goods_id", d.getString("tuan_id"));
            t.putAll(pick(shop(st, d), "shop_name", "lat", "lng"));
            shan.add(t);
        }
        JSONObject o = LocalServer.ok("");
        o.put("shan", shan);
        o.put("cate", cates(st, deals));
        return o;
    }

    /** ?shop_id=&cat=&lng=&lat=&area=&biz=&order= : the deals grouped by shop, with the filter lists; all under msg. */
    static Object onlineTuan(Req r) {
        Store st = r.store;
        String shopId = clean(r.param("shop_id")), cat = clean(r.param("cat")), area = clean(r.param("area")),
                biz = clean(r.param("biz")), order = r.param("order");
        List<JSONObject> deals = new ArrayList<>();
        for (JSONObject d : live(st)) {
            JSONObject shop = shop(st, d), cate = st.find("shopcates", "cate_id", d.getString("cate_id"));
            if (!shopId.isEmpty() && !shopId.equals(d.getString("shop_id"))) continue;
            if (!cat.isEmpty() && !cat.equals(d.getString("cate_id")) && !cat.equals(cate.getString("parent_id"))) continue;
            if (!area.isEmpty() && !area.equals(shop.getString("area_id"))) continue;
            if (!biz.isEmpty() && !biz.equals(shop.getString("business_id"))) continue;
            deals.add(d);
        }
        deals.sort(order.equals("按照销量") ? Comparator.comparingInt(d -> -d.getIntValue("sold_num"))
                : order.equals("按照时间") ? Comparator.comparingLong(TuanApi::left)
                : Comparator.comparingDouble(d -> meters(r, shop(st, d))));
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject d : deals) {
            JSONObject shop = shop(st, d);
            JSONObject g = groups.computeIfAbsent(shop.getString("shop_id"), k -> {
                JSONObject n = pick(shop, "shop_id", "shop_name");
                n.put("d", Store.distance(r.param("lat"), r.param("lng"), shop.getString("lat"), shop.getString("lng")));
                n.put("sgoods", new JSONArray());
                return n;
            });
            JSONObject s = pick(d, "tuan_id", "title", "photo", "tuan_price", "price", "sold_num");
            long left = left(d);
            s.put("djs_str", (state(d) == 2 ? "距开始" : "距结束") + (left >= DAY ? left / DAY + "天" : ""));
            s.put("djs_time", (int) (left % DAY));
            g.getJSONArray("sgoods").add(s);
        }
        List<JSONObject> biz2 = st.seed("business");
        if (!area.isEmpty()) biz2 = Store.where(biz2, "area_id", area);
        JSONObject msg = new JSONObject(true);
        msg.put("shopcate", cates(st, live(st)));
        msg.put("area", st.seed("areas"));
        msg.put("biz", biz2);
        msg.put("list", new ArrayList<>(groups.values()));
        JSONObject o = new JSONObject(true);
        o.put("status", 200);
        o.put("msg", msg);
        return o;
    }

    /** ?tuan_id=&lng=&lat= : the deal with its shop, distance, rating (0-5), reviews and whether it is on sale. */
    static Object detail(Req r) {
        Store st = r.store;
        JSONObject d = st.find("deals", "tuan_id", r.param("tuan_id"));
        if (d == null) return LocalServer.fail(404, "该闪购不存在");
        JSONObject shop = shop(st, d);
        JSONObject l = pick(d, "tuan_id", "title", "intro", "price", "tuan_price", "sold_num");
        l.put("tphoto", d.getString("photo"));
        l.putAll(pick(shop, "shop_id", "shop_name", "addr", "tel", "lat", "lng"));
        l.put("distance", Store.distance(r.param("lat"), r.param("lng"), shop.getString("lat"), shop.getString("lng")));
        l.put("isTuan", state(d));
        l.put("pingnum", String.valueOf(Store.where(st.comments, "shop_id", shop.getString("shop_id")).size()));
        l.put("score", String.valueOf(Math.round(shop.getIntValue("score") / 10.0)));
        JSONObject o = LocalServer.ok("");
        o.put("list", l);
        return o;
    }

    /** ?uid=&tuan_id=&num=[&actype=] : a new unpaid order; its id goes back as tuan_id. */
    static Object order(Req r, String kind) {
        Store st = r.store;
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject d = st.find("deals", "tuan_id", r.param("tuan_id"));
        if (d == null) return LocalServer.fail(404, "该闪购不存在");
        if (state(d) != 1) return LocalServer.fail(400, state(d) == 2 ? "闪购尚未开始" : "闪购已结束");
        int num = r.intParam("num", 0);
        if (num < 1 || num > 99) return LocalServer.fail(400, "购买数量为1-99份");
        String actype = r.param("actype");
        // an actype other than an activity's 1 / 2 is a ptype left by another screen: a plain flash-sale order
        if (!actype.equals("1") && !actype.equals("2")) kind = "shan";
        JSONObject o = new JSONObject(true);
        o.put("order_id", st.nextId("order"));
        o.put("kind", kind);
        o.put("uid", u.uid);
        o.putAll(pick(d, "tuan_id", "shop_id", "title", "photo"));
        o.put("tuan_price", money(d.getDoubleValue("tuan_price")));
        o.put("num", String.valueOf(num));
        o.put("total_price", money(d.getDoubleValue("tuan_price") * num));
        o.put("need_pay", o.getString("total_price"));
        o.put(PayApi.AMOUNT, d.getDoubleValue("tuan_price") * num);
        o.put("use_integral", "0");
        o.put("status", "0");
        o.put("actype", kind.equals("acshan") ? actype : "0");
        o.put("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        st.orders.add(o);
        JSONObject out = LocalServer.ok("下单成功");
        out.put("tuan_id", o.getString("order_id"));
        return out;
    }

    /** The request user's flash-sale / activity order with this id, or null. */
    private static JSONObject mine(Req r, String orderId) {
        for (JSONObject o : r.store.orders) {
            if (o.getString("order_id").equals(orderId) && o.getString("uid").equals(r.uid())
                    && (o.getString("kind").equals("shan") || o.getString("kind").equals("acshan"))) return o;
        }
        return null;
    }

    /** ?uid=&tuan_id=<order id>&payment_id=&num= : a pay log for the unpaid order (paid by pays / acfpay). */
    static Object tuanpay(Req r) {
        Store st = r.store;
        JSONObject o = mine(r, r.param("tuan_id"));
        if (o == null) return LocalServer.fail(404, "订单不存在");
        if (!o.getString("status").equals("0")) return LocalServer.fail(400, "该订单已付款");
        if (r.intParam("num", 0) != o.getIntValue("num")) return LocalServer.fail(400, "购买数量不正确");
        JSONObject pay = st.find("paytypes", "payment_id", r.param("payment_id"));
        if (pay == null) return LocalServer.fail(400, "请选择支付方式");
        JSONObject out = LocalServer.ok("");
        out.put("log_id", PayApi.log(st, o.getString("uid"), o, pay.getString("code")).getIntValue("log_id"));
        return out;
    }

    /** ?uid=&status=0|1&page=[&ptype=] : the user's orders of this kind, newest first, 10 a page. */
    static Object orders(Req r, String kind) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : r.store.orders) {
            if (o.getString("kind").equals(kind) && o.getString("uid").equals(u.uid) && o.getString("status").equals(r.param("status"))
                    && (!kind.equals("acshan") || !r.has("ptype") || o.getString("actype").equals(r.param("ptype")))) list.add(o);
        }
        Collections.reverse(list);
        JSONObject out = LocalServer.ok("");
        out.put("list", Store.page(list, r.intParam("page", 1), 10));
        return out;
    }

    /** ?order_id=&uid= : cancels (removes) an unpaid order. */
    static Object delete(Req r) {
        JSONObject o = mine(r, r.param("order_id"));
        if (o == null) return LocalServer.fail(404, "订单不存在");
        if (!o.getString("status").equals("0")) return LocalServer.fail(400, "已付款的订单不能取消");
        r.store.orders.remove(o);
        return LocalServer.ok("取消成功");
    }

    /** A paid order's codes, one per unit. */
    private static void issue(Store st, JSONObject o) {
        for (int i = 0; i < o.getIntValue("num"); i++) {
            JSONObject c = new JSONObject(true);
            c.put("code_id", st.nextId("code"));
            c.put("uid", o.getString("uid"));
            c.put("order_id", o.getString("order_id"));
            c.put("tuan_id", o.getString("tuan_id"));
            c.put("code", st.sixDigits() + st.sixDigits());
            c.put("price", String.valueOf(Math.round(o.getDoubleValue("tuan_price") * 100)));
            c.put("status", "0");
            c.put("used", "0");
            c.put("photo", "shop.example/attachs/qrcode/" + c.getString("code") + ".png");
            st.codes.add(c);
        }
    }

    /** ?p=&uid=&aready=""|1|2 : the user's codes (all, unused, used), 10 a page; price in cents, status 0/1/2 = none / asked / refunded. */
    static Object codes(Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        String a = r.param("aready");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : Store.where(r.store.codes, "uid", u.uid)) {
            if (a.isEmpty() || c.getString("used").equals(a.equals("2") ? "1" : "0")) list.add(c);
        }
        JSONObject out = LocalServer.ok("");
        out.put("shancode", Store.page(list, r.intParam("p", 1), 10));
        return out;
    }

    /** ?code_id=&uid= : moves an unused code's refund state from `from` to `to`. */
    static Object refund(Req r, String from, String to, String done) {
        JSONObject c = null;
        for (JSONObject x : Store.where(r.store.codes, "uid", r.uid())) if (x.getString("code_id").equals(r.param("code_id"))) c = x;
        if (c == null) return LocalServer.fail(404, "券码不存在");
        if (c.getString("used").equals("1")) return LocalServer.fail(400, "券码已使用，不能退款");
        if (c.getString("status").equals("2")) return LocalServer.fail(400, "退款已完成");
        if (!c.getString("status").equals(from)) return LocalServer.fail(400, from.equals("0") ? "已申请退款" : "未申请退款");
        c.put("status", to);
        return LocalServer.ok(done);
    }

    /** ?uid=&status=1|2&p= : the user's coupons unused (1) or used (2), 10 a page; is_over from eptime. */
    static Object quanlist(Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : Store.where(r.store.userCoupons, "uid", u.uid)) {
            if (!c.getString("quan_status").equals(r.param("status"))) continue;
            JSONObject q = new JSONObject(new LinkedHashMap<>(c));
            q.put("is_over", c.getString("eptime").compareTo(LocalDate.now().toString()) < 0 ? "1" : "0");
            list.add(q);
        }
        JSONObject out = LocalServer.ok("");
        out.put("res", Store.page(list, r.intParam("p", 1), 10));
        return out;
    }

    /** /mobile/activity/quancontent/code_id/<id>.html : the coupon's page. */
    static Object quanPage(Req r) {
        JSONObject c = r.store.find("user_coupons", "code_id", r.param("code_id"));
        if (c == null) return LocalServer.html(404, "未找到", "没有这张优惠券");
        JSONObject shop = r.store.find("shops", "shop_id", c.getString("shop_id"));
        return LocalServer.html(200, c.getString("title"), c.getString("intro") + " 适用商家：" + shop.getString("shop_name")
                + " 有效期至：" + c.getString("eptime"));
    }
}
