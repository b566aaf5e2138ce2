/*
 * Local server, takeout: shops, menu, the cart kept by the cookie session, orders (kind "takeout" in
 * Store.orders, paid through PayApi: status "1" is 待审核), reviews, shake-for-a-dish. Money: dish prices and
 * order amounts in yuan, with cents where a price has them (a whole amount is sent without a fraction); the
 * order reply's need_pay in hundredths (the pay screen divides by 100), yuan times 100 in floating point as a
 * backend works it out (19.9 gives 1989.9999999999998). A shop's score counts half stars (9 = 4.5 stars).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TakeoutApi {

    static void register(LocalServer s) {
        s.store.orders.addAll(s.store.seed("takeout_orders"));
        PayApi.onPaid.put("takeout", o -> o.put("is_pay", "1"));
        s.on("takeout", "eleshop", TakeoutApi::eleshop);
        s.on("takeout", "eleproduct", TakeoutApi::eleproduct);
        s.on("takeout", "prodetail", TakeoutApi::prodetail);
        s.on("takeout", "addcart", TakeoutApi::addcart);
        s.on("takeout", "cutcart", TakeoutApi::cutcart);
        s.on("takeout", "delcart", TakeoutApi::delcart);
        s.on("takeout", "cleancart", r -> {
            r.session.takeoutCart.clear();
            return LocalServer.ok("购物车已清空");
        });
        s.on("takeout", "cart", TakeoutApi::cart);
        s.on("takeout", "order", TakeoutApi::order);
        s.on("takeout", "pay2", TakeoutApi::pay2);
        s.on("takeout", "eleorder_new", TakeoutApi::orders);
        s.on("takeout", "orderdetail", TakeoutApi::orderdetail);
        s.on("takeout", "cancelele", TakeoutApi::cancel);
        s.on("person", "takeout", TakeoutApi::comments);
        s.on("person", "takeoutshop", TakeoutApi::shop);
        s.on("person", "tijiaoforandroid", TakeoutApi::review);
        s.on("fxq", "elerand", TakeoutApi::rand);
    }

    private static JSONObject ok(String key, Object value) {
        JSONObject o = LocalServer.ok("");
        o.put(key, value);
        return o;
    }

    private static JSONObject shopOf(Store st, String shopId) {
        return st.find("takeout_shops", "shop_id", shopId);
    }

    /** city_id, keyword, cate, lat, lng, page: the city's shops, nearest first when the location is known. */
    static Object eleshop(LocalServer.Req r) {
        String lat = r.param("lat"), lng = r.param("lng"), kw = r.param("keyword").trim();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject shop : Store.where(r.store.seed("takeout_shops"), "city_id", r.param("city_id"))) {
            if (r.has("cate") && !("," + shop.getString("cate") + ",").contains("," + r.param("cate") + ",")) continue;
            if (!kw.isEmpty() && !shop.getString("shop_name").contains(kw) && !shop.getString("intro").contains(kw)) continue;
            JSONObject o = (JSONObject) shop.clone();
            o.put("d", Store.distance(lat, lng, shop.getString("lat"), shop.getString("lng")));
            out.add(o);
        }
        Comparator<JSONObject> order = Comparator.comparingInt(o -> o.getIntValue("orderby"));
        if (!lat.isEmpty() && !lng.isEmpty()) {
            double la = Double.parseDouble(lat), ln = Double.parseDouble(lng), k = Math.cos(Math.toRadians(la));
            order = Comparator.comparingDouble(o -> Math.pow(o.getDoubleValue("lat") - la, 2) + Math.pow((o.getDoubleValue("lng") - ln) * k, 2));
        }
        out.sort(order);
        return ok("list", Store.page(out, r.intParam("page", 1), 10));
    }

    private static int cartNum(LocalServer.Req r) {
        int n = 0;
        for (int c : r.session.takeoutCart.values()) n += c;
        return n;
    }

    /** An amount in yuan to the cent, whole amounts as integers (20, 15.9). */
    private static Number money(double yuan) {
        return (Number) MallApi.num(Math.round(yuan * 100) / 100.0);
    }

    private static Number cartMoney(LocalServer.Req r) {
        double m = 0;
        for (Map.Entry<String, Integer> e : r.session.takeoutCart.entrySet()) {
            m += r.store.find("dishes", "product_id", e.getKey()).getDoubleValue("price") * e.getValue();
        }
        return money(m);
    }

    /** A dish as the menu and the cart read it, with its count in this session's cart. */
    private static JSONObject dish(LocalServer.Req r, JSONObject d) {
        JSONObject o = (JSONObject) d.clone();
        o.put("cart_num", r.session.takeoutCart.getOrDefault(d.getString("product_id"), 0));
        o.put("shopuid", shopOf(r.store, d.getString("shop_id")).getString("shopuid"));
        return o;
    }

    /** shop_id, cate_id (none: the shop's first category): its dishes, the categories and the cart totals. */
    static Object eleproduct(LocalServer.Req r) {
        List<JSONObject> cates = Store.where(r.store.seed("takeout_cates"), "shop_id", r.param("shop_id"));
        if (cates.isEmpty()) return LocalServer.fail(404, "该商家暂无菜品");
        String cate = r.has("cate_id") ? r.param("cate_id") : cates.get(0).getString("cate_id");
        JSONArray products = new JSONArray();
        for (JSONObject d : Store.where(r.store.seed("dishes"), "cate_id", cate)) products.add(dish(r, d));
        JSONObject list = new JSONObject(true);
        list.put("cartnum", cartNum(r));
        list.put("cartmoney", cartMoney(r));
        list.put("product", products);
        list.put("cate", cates);
        return ok("list", list);
    }

    /** product_id: the dish, its count in the cart, the cart's count and money. */
    static Object prodetail(LocalServer.Req r) {
        JSONObject d = r.store.find("dishes", "product_id", r.param("product_id"));
        if (d == null) return LocalServer.fail(404, "菜品不存在");
        JSONObject o = dish(r, d);
        o.put("cart_num", String.valueOf(o.get("cart_num")));
        o.put("cartnum", String.valueOf(cartNum(r)));
        o.put("cartmoney", String.valueOf(cartMoney(r)));
        return ok("list", o);
    }

    static Object addcart(LocalServer.Req r) {
        if (r.store.find("dishes", "product_id", r.param("product_id")) == null) return LocalServer.fail(404, "菜品不存在");
        r.session.takeoutCart.merge(r.param("product_id"), 1, Integer::sum);
        return LocalServer.ok("添加成功");
    }

    static Object cutcart(LocalServer.Req r) {
        Integer n = r.session.takeoutCart.get(r.param("product_id"));
        if (n == null) return LocalServer.fail(404, "购物车中没有该菜品");
        if (n > 1) r.session.takeoutCart.put(r.param("product_id"), n - 1);
        else r.session.takeoutCart.remove(r.param("product_id"));
        return LocalServer.ok("减少成功");
    }

    static Object delcart(LocalServer.Req r) {
        if (r.session.takeoutCart.remove(r.param("product_id")) == null) return LocalServer.fail(404, "购物车中没有该菜品");
        return LocalServer.ok("删除成功");
    }

    /** The session's cart lines and totals. */
    static Object cart(LocalServer.Req r) {
        JSONArray list = new JSONArray();
        for (String id : r.session.takeoutCart.keySet()) list.add(dish(r, r.store.find("dishes", "product_id", id)));
        JSONObject total = new JSONObject(true);
        total.put("money", cartMoney(r));
        total.put("num", cartNum(r));
        JSONObject o = ok("list", list);
        o.put("total", total);
        return o;
    }

    /**
     * A new unpaid takeout order of the user, holding `lines` (product_id -> count; one shop's dishes, the
     * first line's shop): the shop's delivery fee added, its "满full减new" taken off when reached.
     */
    public static JSONObject newOrder(Store st, String uid, Map<String, Integer> lines) {
        JSONArray products = new JSONArray();
        double total = 0;
        int num = 0;
        JSONObject shop = null;
        for (Map.Entry<String, Integer> e : lines.entrySet()) {
            JSONObject d = st.find("dishes", "product_id", e.getKey());
            if (shop == null) shop = shopOf(st, d.getString("shop_id"));
            JSONObject p = new JSONObject(true);
            p.put("product_id", e.getKey());
            p.put("product_name", d.getString("product_name"));
            p.put("num", String.valueOf(e.getValue()));
            p.put("price", d.getString("price"));
            products.add(p);
            total += d.getDoubleValue("price") * e.getValue();
            num += e.getValue();
        }
        int full = shop.getIntValue("full_money"), cut = full > 0 && total >= full ? shop.getIntValue("new_money") : 0;
        int fee = shop.getIntValue("logistics");
        LocalDateTime now = LocalDateTime.now();
        JSONObject o = new JSONObject(true);
        o.put("kind", "takeout");
        o.put("order_id", st.nextId("order"));
        o.put("uid", uid);
        o.put("user_id", uid);
        o.put("shop_id", shop.getString("shop_id"));
        o.put("status", "0");
        o.put("isping", "0");
        o.put("addr_id", "");
        o.put("total_price", String.valueOf(money(total)));
        o.put("logistics", String.valueOf(fee));
        o.put("need_pay", String.valueOf(money(total + fee - cut)));
        o.put(PayApi.AMOUNT, money(total + fee - cut));
        o.put("num", String.valueOf(num));
        o.put("new_money", String.valueOf(cut));
        o.put("fan_money", "1".equals(shop.getString("is_fan")) ? shop.getString("fan_money") : "0");
        o.put("settlement_price", String.valueOf(money(total - cut)));
        o.put("is_pay", "0");
        o.put("create_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        o.put("create_ip", "127.0.0.1");
        o.put("audit_time", "");
        o.put("delivery_name", "");
        o.put("delivery_mobile", "");
        o.put("closed", "0");
        o.put("month", now.format(DateTimeFormatter.ofPattern("yyyyMM")));
        o.put("product", products);
        st.orders.add(o);
        return o;
    }

    /** uid: turns the session's cart into an order and empties the cart. */
    static Object order(LocalServer.Req r) {
        if (r.user() == null) return LocalServer.fail(401, "请先登录");
        if (r.session.takeoutCart.isEmpty()) return LocalServer.fail(400, "购物车是空的");
        JSONObject o = newOrder(r.store, r.uid(), r.session.takeoutCart);
        r.session.takeoutCart.clear();
        JSONObject out = LocalServer.ok("下单成功");
        out.put("order_id", o.getIntValue("order_id"));
        out.put("need_pay", o.getDoubleValue("need_pay") * 100);
        return out;
    }

    /** The user's takeout order of that id, or null. */
    private static JSONObject mine(LocalServer.Req r) {
        for (JSONObject o : r.store.orders) {
            if ("takeout".equals(o.getString("kind")) && o.getString("order_id").equals(r.param("order_id"))
                    && o.getString("uid").equals(r.uid())) return o;
        }
        return null;
    }

    private static JSONObject address(Store st, String addrId, String uid) {
        for (JSONObject a : Store.where(st.addresses, "addr_id", addrId)) if (a.getString("uid").equals(uid)) return a;
        return null;
    }

    /** uid, order_id, addr_id, code, over_time, remark: sets the delivery and opens a pay log for the order. */
    static Object pay2(LocalServer.Req r) {
        JSONObject o = mine(r);
        if (o == null || !"0".equals(o.getString("status")) || "1".equals(o.getString("closed"))) return LocalServer.fail(404, "订单不存在或已支付");
        if (address(r.store, r.param("addr_id"), r.uid()) == null) return LocalServer.fail(400, "请选择收货地址");
        o.put("addr_id", r.param("addr_id"));
        o.put("over_time", r.param("over_time"));
        o.put("remark", r.param("remark"));
        JSONObject out = LocalServer.ok("订单已提交");
        out.put("log_id", PayApi.log(r.store, r.uid(), o, r.param("code")).getIntValue("log_id"));
        return out;
    }

    /** uid, status, page: the user's open takeout orders in that status, newest first. */
    static Object orders(LocalServer.Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : r.store.orders) {
            if ("takeout".equals(o.getString("kind")) && o.getString("uid").equals(r.uid())
                    && o.getString("status").equals(r.param("status")) && "0".equals(o.getString("closed"))) out.add(0, o);
        }
        return ok("list", Store.page(out, r.intParam("page", 1), 10));
    }

    /** uid, order_id: the order's delivery address. */
    static Object orderdetail(LocalServer.Req r) {
        JSONObject o = mine(r);
        if (o == null) return LocalServer.fail(404, "订单不存在");
        JSONObject a = address(r.store, o.getString("addr_id"), r.uid());
        JSONObject list = new JSONObject(true);
        list.put("adname", a == null ? "null" : a.getString("name"));
        list.put("addr", a == null ? "" : a.getString("addr"));
        list.put("mobile", a == null ? "" : a.getString("mobile"));
        return ok("list", list);
    }

    /** order_id, uid: closes an unpaid order. */
    static Object cancel(LocalServer.Req r) {
        JSONObject o = mine(r);
        if (o == null || !"0".equals(o.getString("status")) || "1".equals(o.getString("closed"))) return LocalServer.fail(400, "该订单不能取消");
        o.put("closed", "1");
        return LocalServer.ok("订单已取消");
    }

    /** eshop_id, pagecu: the shop's reviews, newest first. */
    static Object comments(LocalServer.Req r) {
        List<JSONObject> out = new ArrayList<>(Store.where(r.store.takeoutComments, "shop_id", r.param("eshop_id")));
        out.sort(Comparator.comparingInt(o -> -o.getIntValue("comment_id")));
        return ok("list", Store.page(out, r.intParam("pagecu", 1), 10));
    }

    /** shop_id: the shop's details and its live cameras. */
    static Object shop(LocalServer.Req r) {
        JSONObject shop = shopOf(r.store, r.param("shop_id"));
        if (shop == null) return LocalServer.fail(404, "商家不存在");
        JSONObject head = new JSONObject(true), list = new JSONObject(true);
        for (String k : new String[]{"shop_name", "photo", "addr"}) head.put(k, shop.get(k));
        for (String k : new String[]{"since_money", "distribution", "logistics", "score", "full_money", "new_money", "intro"}) list.put(k, shop.get(k));
        JSONObject o = ok("shoplist", head);
        o.put("list", list);
        o.put("videoshop", Store.where(r.store.seed("lives"), "shopid", shop.getString("shop_id")));
        return o;
    }

    /** uid, order_id, score, speed, contents, photos[i]: reviews a finished order once. */
    static Object review(LocalServer.Req r) {
        JSONObject o = mine(r);
        if (o == null || !"8".equals(o.getString("status"))) return LocalServer.fail(400, "订单完成后才能评价");
        if (!"0".equals(o.getString("isping"))) return LocalServer.fail(400, "该订单已评价");
        if (r.param("contents").trim().isEmpty()) return LocalServer.fail(400, "请填写评价内容");
        Store.User u = r.user();
        JSONObject c = new JSONObject(true);
        c.put("comment_id", r.store.nextId("takeout_comment"));
        c.put("shop_id", o.getString("shop_id"));
        c.put("uid", u.uid);
        c.put("order_id", o.getString("order_id"));
        c.put("nickname", u.nickname);
        c.put("face", u.face);
        c.put("contents", r.param("contents").trim());
        c.put("score", String.valueOf(r.intParam("score", 0)));
        c.put("speed", r.param("speed"));
        c.put("reply", "");
        c.put("show_date", LocalDate.now().toString());
        JSONArray pics = new JSONArray();
        for (String f : r.files.values()) pics.add("comment/" + f);
        c.put("pic", pics);
        r.store.takeoutComments.add(c);
        o.put("isping", "1");
        return LocalServer.ok("评价成功");
    }

    /** shopid: a random dish of the shop. */
    static Object rand(LocalServer.Req r) {
        List<JSONObject> dishes = Store.where(r.store.seed("dishes"), "shop_id", r.param("shopid"));
        if (dishes.isEmpty()) return LocalServer.fail(404, "该商家暂无菜品");
        return ok("list", dishes.get((int) (Math.random() * dishes.size())));
    }
}
