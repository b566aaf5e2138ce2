/*
 * Local server, mall goods: goods detail, cart, mall orders (plain, and activity ones with a ptype), their
 * lists and cancelling, the order commit (pay2) and balance recharge logs. A cart line is
 * {uid, goods_id, shop_id, num}; a mall order is kind "mall" with its goods in "glist" (see PayApi).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MallApi {
    /** Delivery fee of a mall order, in yuan. */
    static final int EXPRESS = 10;

    static void register(LocalServer s) {
        s.on("person", "good_detail", MallApi::detail);
        s.on("person", "cartadd", r -> add(r, false));
        s.on("person", "buy", r -> add(r, true));
        s.on("person", "cart", MallApi::cart);
        s.on("person", "cartdel", MallApi::cartdel);
        s.on("person", "order", r -> order(r, ""));
        s.on("city", "acgoodorder", r -> order(r, r.param("actype")));
        s.on("person", "pay2", MallApi::pay2);
        s.on("city", "goodsorder", r -> orders(r, ""));
        s.on("city", "acgoodsorder", r -> orders(r, r.param("ptype")));
        s.on("city", "orderdel", MallApi::orderdel);
        s.on("city", "getctype", r -> PayApi.types(r.store, true));
        s.on("city", "moneypay_new", MallApi::recharge);
    }

    /** A whole number as an integer (the screens read prices with getInt), else as it is. */
    static Object num(double d) {
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** goods_id (POST): the good, its shop, and the count in the cart of the user this session shops as. */
    static Object detail(LocalServer.Req r) {
        JSONObject g = r.store.find("goods", "goods_id", r.param("goods_id"));
        if (g == null) return LocalServer.fail(404, "商品不存在");
        JSONObject shop = r.store.find("shops", "shop_id", g.getString("shop_id"));
        JSONObject d = new JSONObject(true);
        d.put("gphoto", g.getString("photo"));
        d.put("slogo", shop.getString("logo"));
        d.put("title", g.getString("title"));
        d.put("mall_price", num(g.getDoubleValue("mall_price")));
        d.put("zhe", String.valueOf(Math.round(g.getDoubleValue("mall_price") * 100 / g.getDoubleValue("price")) / 10.0));
        d.put("price", num(g.getDoubleValue("price")));
        for (String k : new String[]{"lat", "lng", "shop_id", "shop_name", "addr", "tel"}) d.put(k, shop.getString(k));
        d.put("sold_num", g.getString("sold_num"));
        d.put("score", g.getString("score"));
        int n = 0;
        for (JSONObject c : Store.where(r.store.carts, "uid", r.session.uid)) n += c.getIntValue("num");
        d.put("cartnum", String.valueOf(n));
        JSONObject o = LocalServer.ok("");
        o.put("list", d);
        return o;
    }

    /** goods_id, uid: one more in the cart; buy puts the good (at least one) first, so the cart opens on its shop. */
    static Object add(LocalServer.Req r, boolean buy) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject g = r.store.find("goods", "goods_id", r.param("goods_id"));
        if (g == null) return LocalServer.fail(404, "商品不存在");
        r.session.uid = u.uid;
        JSONObject line = null;
        for (JSONObject c : Store.where(r.store.carts, "uid", u.uid)) {
            if (c.getString("goods_id").equals(g.getString("goods_id"))) line = c;
        }
        if (line == null) {
            line = new JSONObject(true);
            line.put("uid", u.uid);
            line.put("goods_id", g.getString("goods_id"));
            line.put("shop_id", g.getString("shop_id"));
            line.put("num", 0);
            r.store.carts.add(line);
        }
        if (!buy || line.getIntValue("num") == 0) line.put("num", line.getIntValue("num") + 1);
        // the shop whose goods changed last comes first, so the cart opens on it
        List<JSONObject> shop = Store.where(Store.where(r.store.carts, "uid", u.uid), "shop_id", g.getString("shop_id"));
        r.store.carts.removeAll(shop);
        r.store.carts.addAll(0, shop);
        if (buy) {
            r.store.carts.remove(line);
            r.store.carts.add(0, line);
        }
        return LocalServer.ok(buy ? "请确认购物车" : "添加成功");
    }

    /** The user's cart lines grouped by shop, the shop added to last first. */
    static Map<String, List<JSONObject>> byShop(Store st, String uid) {
        Map<String, List<JSONObject>> m = new LinkedHashMap<>();
        for (JSONObject c : Store.where(st.carts, "uid", uid)) {
            m.computeIfAbsent(c.getString("shop_id"), k -> new ArrayList<>()).add(c);
        }
        return m;
    }

    /** uid: {list:[{shop_id, shop_name, mexpress, glist:[{goods_id, title, photo, buy_num, total_money}]}]}. */
    static Object cart(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        Map<String, List<JSONObject>> shops = byShop(r.store, u.uid);
        if (shops.isEmpty()) return LocalServer.fail(404, "购物车是空的");
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : shops.entrySet()) {
            JSONArray glist = new JSONArray();
            for (JSONObject c : e.getValue()) {
                JSONObject g = r.store.find("goods", "goods_id", c.getString("goods_id"));
                JSONObject row = new JSONObject(true);
                row.put("goods_id", g.getString("goods_id"));
                row.put("title", g.getString("title"));
                row.put("photo", g.getString("photo"));
                row.put("buy_num", c.getIntValue("num"));
                row.put("total_money", num(g.getDoubleValue("mall_price") * c.getIntValue("num")));
                glist.add(row);
            }
            JSONObject shop = new JSONObject(true);
            shop.put("shop_id", e.getKey());
            shop.put("shop_name", r.store.find("shops", "shop_id", e.getKey()).getString("shop_name"));
            shop.put("mexpress", String.valueOf(EXPRESS));
            shop.put("glist", glist);
            list.add(shop);
        }
        JSONObject o = LocalServer.ok("");
        o.put("list", list);
        return o;
    }

    static Object cartdel(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        for (JSONObject c : Store.where(r.store.carts, "uid", u.uid)) {
            if (c.getString("goods_id").equals(r.param("goods_id"))) {
                r.store.carts.remove(c);
                return LocalServer.ok("删除成功");
            }
        }
        return LocalServer.fail(404, "购物车中没有该商品");
    }

    /**
     * num ("2,1": the count of each line of the cart's first shop, in cart order), jifen (points per line, one
     * point takes 1 yuan off), uid: a mall order of those lines; the points are taken from the user.
     */
    static Object order(LocalServer.Req r, String ptype) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        Map<String, List<JSONObject>> shops = byShop(r.store, u.uid);
        if (shops.isEmpty()) return LocalServer.fail(400, "购物车是空的");
        List<JSONObject> lines = shops.values().iterator().next();
        String[] nums = r.param("num").split(",");
        if (nums.length != lines.size()) return LocalServer.fail(400, "购物车已变化，请刷新后再结算");
        JSONArray glist = new JSONArray();
        double total = 0;
        for (int i = 0; i < nums.length; i++) {
            int n;
            try {
                n = Integer.parseInt(nums[i].trim());
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1) return LocalServer.fail(400, "商品数量不正确");
            JSONObject g = r.store.find("goods", "goods_id", lines.get(i).getString("goods_id"));
            JSONObject row = new JSONObject(true);
            row.put("goods_id", g.getString("goods_id"));
            row.put("title", g.getString("title"));
            row.put("photo", g.getString("photo"));
            row.put("price", num(g.getDoubleValue("mall_price")));
            row.put("num", n);
            glist.add(row);
            total += g.getDoubleValue("mall_price") * n;
        }
        int points = 0;
        for (String p : r.param("jifen").split(",")) {
            try {
                points += p.trim().isEmpty() ? 0 : Math.max(0, Integer.parseInt(p.trim()));
            } catch (NumberFormatException e) {
                return LocalServer.fail(400, "积分数量不正确");
            }
        }
        if (points > u.integral) return LocalServer.fail(400, "积分不足");
        if (points > total) return LocalServer.fail(400, "积分超过商品金额");
        total -= points;
        u.integral -= points;
        JSONObject o = new JSONObject(true);
        o.put("kind", "mall");
        o.put("order_id", r.store.nextId("order"));
        o.put("uid", u.uid);
        o.put("shop_id", lines.get(0).getString("shop_id"));
        o.put("ptype", ptype);
        o.put("status", "0");
        o.put("total_price", num(total));
        o.put("total_express", EXPRESS);
        o.put(PayApi.AMOUNT, total + EXPRESS);
        o.put("use_integral", String.valueOf(points));
        o.put("create_time", now());
        JSONObject a = null;
        for (JSONObject x : Store.where(r.store.addresses, "uid", u.uid)) {
            if (a == null || "1".equals(x.getString("is_default"))) a = x;
        }
        receiver(o, a);
        o.put("glist", glist);
        r.store.orders.add(o);
        r.store.carts.removeAll(lines);
        JSONObject out = LocalServer.ok("下单成功");
        out.put("order_id", Integer.parseInt(o.getString("order_id")));
        return out;
    }

    static void receiver(JSONObject o, JSONObject a) {
        for (String k : new String[]{"addr_id", "name", "mobile", "addr"}) o.put(k, a == null ? "" : a.getString(k));
    }

    /** uid, order_id, addr_id, code, over_time, remark: the order's receiver and remark, and its pay log. */
    static Object pay2(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject o = PayApi.order(r.store, r.param("order_id"), u.uid);
        if (o == null) return LocalServer.fail(404, "订单不存在");
        if (!"0".equals(o.getString("status"))) return LocalServer.fail(400, "该订单已支付");
        JSONObject a = null;
        for (JSONObject x : Store.where(r.store.addresses, "uid", u.uid)) {
            if (x.getString("addr_id").equals(r.param("addr_id"))) a = x;
        }
        if (a == null && "mall".equals(o.getString("kind"))) return LocalServer.fail(400, "请选择收货地址");
        if (a != null) receiver(o, a);
        o.put("over_time", r.param("over_time"));
        o.put("remark", r.param("remark"));
        JSONObject out = LocalServer.ok("订单已提交");
        out.put("log_id", PayApi.log(r.store, u.uid, o, r.param("code")).getIntValue("log_id"));
        return out;
    }

    /** uid, status, page (10 a page; all when absent): the user's mall orders of that ptype, newest first. */
    static Object orders(LocalServer.Req r, String ptype) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : r.store.orders) {
            if ("mall".equals(o.getString("kind")) && u.uid.equals(o.getString("uid")) && ptype.equals(o.getString("ptype"))
                    && r.param("status").equals(o.getString("status"))) mine.add(0, o);
        }
        JSONObject out = LocalServer.ok("");
        out.put("list", r.has("page") ? Store.page(mine, r.intParam("page", 1), 10) : mine);
        return out;
    }

    /** uid, order_id: removes an unpaid mall order. */
    static Object orderdel(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject o = PayApi.order(r.store, r.param("order_id"), u.uid);
        if (o == null || !"mall".equals(o.getString("kind"))) return LocalServer.fail(404, "订单不存在");
        if (!"0".equals(o.getString("status"))) return LocalServer.fail(400, "已付款的订单不能取消");
        r.store.orders.remove(o);
        u.integral += o.getIntValue("use_integral");
        return LocalServer.ok("取消成功");
    }

    /** uid, money, code: a recharge log to pay through the payment service (it credits nothing until paid). */
    static Object recharge(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        double money;
        try {
            money = Double.parseDouble(r.param("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) return LocalServer.fail(400, "请输入充值金额");
        if (r.param("code").equals("money") || r.store.find("paytypes", "code", r.param("code")) == null) {
            return LocalServer.fail(400, "请选择支付方式");
        }
        JSONObject l = PayApi.log(r.store, u.uid, null, r.param("code"));
        l.put("money", num(money));
        JSONObject out = LocalServer.ok("");
        out.put("log_id", l.getIntValue("log_id"));
        return out;
    }
}
