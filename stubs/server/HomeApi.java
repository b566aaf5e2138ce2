/*
 * Local server, home tab: the city's home feed (new_show), the four promo pictures (apppic), the version
 * check (update_vision), the third-party live-camera list that MediaActivity asks for (Constant.ZHIBO),
 * and the discovery screens: shop search (search), goods lists (moreredwine, good_search), picture
 * categories (youya, bet), shop categories (shopshow), specials (specialchoice, specialdetail, detail_part)
 * and activities (acdetail, acdetailcontent).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

class HomeApi {

    static void register(LocalServer s) {
        s.on("city", "new_show", HomeApi::newShow);
        s.on("person", "apppic", HomeApi::apppic);
        s.on("person", "update_vision", HomeApi::updateVision);
        s.onPath("/public/getLiveList", HomeApi::liveList);
        s.on("city", "search", HomeApi::search);
        s.on("city", "moreredwine", r -> goods(r, "list", false));
        s.on("city", "good_search", r -> goods(r, "ser", true));
        s.on("city", "youya", r -> picture(r, "youya", "4"));
        s.on("city", "bet", r -> picture(r, "bet", "3"));
        s.on("city", "shopshow", HomeApi::shopshow);
        s.on("person", "specialchoice", HomeApi::specialchoice);
        s.on("person", "specialdetail", HomeApi::specialdetail);
        s.on("specialchoice", "detail_part", HomeApi::detailPart);
        s.on("city", "acdetail", HomeApi::acdetail);
        s.on("activity", "acdetailcontent", HomeApi::acdetailContent);
    }

    static final int PAGE = 3;

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    private static List<JSONObject> first(List<JSONObject> list, Comparator<JSONObject> order, int n) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort(order);
        return out.size() > n ? new ArrayList<>(out.subList(0, n)) : out;
    }

    /** ?city_id= : ads, category grid, red wine, KTVs, flash sales, shops, activities and the city list. */
    static Object newShow(LocalServer.Req r) {
        Store st = r.store;
        String city = r.has("city_id") ? r.param("city_id") : "1";
        if (st.find("cities", "city_id", city) == null) return LocalServer.fail(404, "该城市暂未开通");
        String today = LocalDate.now().toString();
        List<JSONObject> shops = Store.where(st.seed("shops"), "city_id", city);
        JSONObject show = new JSONObject(true);

        JSONArray ads = new JSONArray();
        for (JSONObject ad : first(st.seed("ads"), Comparator.comparingInt(o -> o.getIntValue("orderby")), 99)) {
            if (ad.getString("city_id").equals(city) || ad.getString("city_id").equals("0")) {
                ads.add(pick(ad, "ad_id", "title", "photo", "type_dec", "type_id", "link_url"));
            }
        }
        show.put("ads", ads);
        show.put("tu", st.seed("tu"));

        JSONArray ktvs = new JSONArray();
        for (JSONObject shop : first(Store.where(shops, "cate_id", "70"), Comparator.comparingInt(o -> -o.getIntValue("score")), 4)) {
            JSONObject k = pick(shop, "shop_id", "shop_name", "photo", "logo", "addr", "tel", "cate_id", "lat", "lng");
            k.put("score", String.valueOf(shop.getIntValue("score") / 10));
            k.put("comment_count", String.valueOf(Store.where(st.comments, "shop_id", shop.getString("shop_id")).size()));
            ktvs.add(k);
        }
        show.put("ktvs", ktvs);

        JSONArray wine = new JSONArray();
        List<JSONObject> cityGoods = new ArrayList<>();
        for (JSONObject g : st.seed("goods")) {
            JSONObject shop = st.find("shops", "shop_id", g.getString("shop_id"));
            JSONObject cate = st.find("goodscates", "cate_id", g.getString("cate_id"));
            boolean isWine = g.getString("cate_id").equals("8") || (cate != null && cate.getString("parent_id").equals("8"));
            if (isWine && shop != null && shop.getString("city_id").equals(city)) cityGoods.add(g);
        }
        for (JSONObject g : first(cityGoods, Comparator.comparingInt(o -> -o.getIntValue("sold_num")), 6)) {
            wine.add(pick(g, "goods_id", "shop_id", "title", "photo", "price", "mall_price", "sold_num"));
        }
        show.put("red_wine", wine);

        JSONArray tuan = new JSONArray();
        List<JSONObject> deals = new ArrayList<>();
        for (JSONObject d : st.seed("deals")) {
            JSONObject shop = st.find("shops", "shop_id", d.getString("shop_id"));
            boolean on = d.getString("bg_date").compareTo(today) <= 0 && d.getString("end_date").compareTo(today) >= 0;
            if (on && shop != null && shop.getString("city_id").equals(city)) deals.add(d);
        }
        for (JSONObject d : first(deals, Comparator.comparingInt(o -> -o.getIntValue("sold_num")), 5)) {
            JSONObject shop = st.find("shops", "shop_id", d.getString("shop_id"));
            JSONObject t = pick(d, "tuan_id", "shop_id", "title", "intro", "photo", "price", "tuan_price", "sold_num");
            t.put("goods_id", d.getString("tuan_id"));
            t.put("shop_name", shop.getString("shop_name"));
            t.put("lat", shop.getString("lat"));
            t.put("lng", shop.getString("lng"));
            tuan.add(t);
        }
        show.put("tuangou", tuan);

        JSONArray shoplist = new JSONArray();
        for (JSONObject shop : first(shops, Comparator.comparingInt(o -> -o.getIntValue("view")), 8)) {
            JSONObject k = pick(shop, "shop_id", "shop_name", "photo", "logo", "addr", "cate_id");
            k.put("score", String.valueOf(shop.getIntValue("score") / 10));
            shoplist.add(k);
        }
        show.put("shoplist", shoplist);

        JSONArray acts = new JSONArray();
        for (JSONObject a : Store.where(st.seed("activities"), "city_id", city)) {
            if (a.getString("end_date").compareTo(today) < 0) continue;
            JSONObject o = pick(a, "activity_id", "activity_title", "activity_type", "photo", "intro", "bg_date", "end_date");
            o.put("title", a.getString("activity_title"));
            acts.add(o);
        }
        show.put("activity", acts);

        TreeMap<String, JSONArray> letters = new TreeMap<>();
        for (JSONObject c : st.seed("cities")) {
            letters.computeIfAbsent(c.getString("first_letter"), k -> new JSONArray())
                    .add(pick(c, "city_id", "name", "pinyin", "first_letter"));
        }
        JSONObject citylists = new JSONObject(true);
        citylists.putAll(letters);
        show.put("citylists", citylists);

        JSONObject o = LocalServer.ok("");
        o.put("show", show);
        return o;
    }

    /** The four promo pictures of the home header: pid "1".."4". */
    static Object apppic(LocalServer.Req r) {
        JSONObject o = LocalServer.ok("");
        o.put("list", r.store.seed("apppic"));
        return o;
    }

    /** ?type=android&visionid=<versionCode> : tells whether a newer version exists. */
    static Object updateVision(LocalServer.Req r) {
        JSONObject v = r.store.seedObject("version");
        int latest = v.getIntValue("android");
        boolean newer = r.intParam("visionid", 0) < latest;
        JSONObject o = LocalServer.ok(newer ? "发现新版本" : "已是最新版本");
        o.put("update", newer ? 1 : 0);
        o.put("vision", latest);
        o.put("name", v.getString("name"));
        o.put("url", v.getString("url"));
        return o;
    }

    /** Constant.ZHIBO ?sn= : the camera's stream ({errorCode:0, data:[{rtmp}]}). */
    static Object liveList(LocalServer.Req r) {
        JSONObject cam = r.store.find("lives", "sn", r.param("sn"));
        JSONObject o = cam == null ? LocalServer.fail(404, "设备不存在") : LocalServer.ok("");
        JSONArray data = new JSONArray();
        if (cam != null) data.add(pick(cam, "sn", "rtmp", "videodesc", "vpic"));
        o.put("errorCode", cam == null ? 1 : 0);
        o.put("errorMsg", cam == null ? "设备不存在" : "");
        o.put("data", data);
        return o;
    }

    /** A query value, "" when absent or sent as the text "null" (an extra the screen never got). */
    private static String q(LocalServer.Req r, String k) {
        String v = r.param(k).trim();
        return v.equals("null") ? "" : v;
    }

    /** Whether category cateId is cat or one under it, in the category list `list` (cate_id / parent_id). */
    private static boolean inCate(Store st, String list, String cateId, String cat) {
        if (cat.isEmpty() || cat.equals(cateId)) return true;
        JSONObject c = st.find(list, "cate_id", cateId);
        return c != null && cat.equals(c.getString("parent_id"));
    }

    /** The top category of `cat` and its children (all top categories when there is no cat). */
    private static JSONArray cates(Store st, String list, String cat, boolean withTop) {
        JSONObject c = st.find(list, "cate_id", cat);
        String top = c == null ? "0" : c.getString("parent_id").equals("0") ? cat : c.getString("parent_id");
        JSONArray out = new JSONArray();
        if (withTop && c != null) out.add(pick(st.find(list, "cate_id", top), "cate_id", "cate_name"));
        for (JSONObject o : Store.where(st.seed(list), "parent_id", top)) out.add(pick(o, "cate_id", "cate_name"));
        return out;
    }

    /** The filter lists: the city's areas (every area without a city), the business districts of the chosen area or of those areas. */
    private static void filters(Store st, JSONObject to, String city, String area) {
        JSONArray areas = new JSONArray(), biz = new JSONArray();
        for (JSONObject a : st.seed("areas")) {
            if (!city.isEmpty() && !city.equals(a.getString("city_id"))) continue;
            areas.add(pick(a, "area_id", "area_name"));
            if (!area.isEmpty() && !area.equals(a.getString("area_id"))) continue;
            for (JSONObject b : Store.where(st.seed("business"), "area_id", a.getString("area_id"))) {
                biz.add(pick(b, "business_id", "business_name", "area_id"));
            }
        }
        to.put("area", areas);
        to.put("biz", biz);
    }

    private static boolean place(JSONObject shop, String city, String area, String business) {
        return shop != null && (city.isEmpty() || city.equals(shop.getString("city_id")))
                && (area.isEmpty() || area.equals(shop.getString("area_id")))
                && (business.isEmpty() || business.equals(shop.getString("business_id")));
    }

    /** city&a=search: shops by city, category, area, business district and order (1 default, 2 score, 3 views, 4 newest), page p. */
    static Object search(LocalServer.Req r) {
        Store st = r.store;
        String city = q(r, "city_id"), cat = q(r, "cat"), area = q(r, "area"), order = q(r, "order");
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject s : st.seed("shops")) {
            if (place(s, city, area, q(r, "business")) && inCate(st, "shopcates", s.getString("cate_id"), cat)) shops.add(s);
        }
        Comparator<JSONObject> by = order.equals("2") ? Comparator.comparingInt(o -> -o.getIntValue("score"))
                : order.equals("3") ? Comparator.comparingInt(o -> -o.getIntValue("view"))
                : order.equals("4") ? Comparator.comparing((JSONObject o) -> o.getString("create_time")).reversed()
                : Comparator.comparingInt(o -> o.getIntValue("orderby"));
        shops.sort(by.thenComparingInt(o -> o.getIntValue("shop_id")));
        JSONArray list = new JSONArray();
        for (JSONObject s : Store.page(shops, r.intParam("p", 1), PAGE)) {
            JSONObject k = pick(s, "shop_id", "shop_name", "photo", "logo", "addr", "tel", "lat", "lng");
            k.put("score", String.valueOf(s.getIntValue("score") / 10));
            list.add(k);
        }
        JSONObject ser = new JSONObject(true);
        ser.put("list", list);
        ser.put("shopcate", cates(st, "shopcates", cat, false));
        filters(st, ser, city, area);
        ser.put("order", Arrays.asList("默认排序", "评分最高", "人气最高", "最新入驻"));
        JSONObject o = LocalServer.ok("");
        o.put("ser", ser);
        return o;
    }

    /** moreredwine (under "list") and good_search (under "ser", by keyword and city): goods, order 1 newest / 2 best sold, page p. */
    static Object goods(LocalServer.Req r, String key, boolean search) {
        Store st = r.store;
        String city = search ? q(r, "city_id") : "", cat = q(r, "cat"), area = q(r, "area"), word = q(r, "keyword");
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : st.seed("goods")) {
            if (place(st.find("shops", "shop_id", g.getString("shop_id")), city, area, q(r, "business"))
                    && inCate(st, "goodscates", g.getString("cate_id"), cat) && g.getString("title").contains(word)) goods.add(g);
        }
        String order = q(r, "order");
        Comparator<JSONObject> by = order.equals("1") ? Comparator.comparing((JSONObject o) -> o.getString("create_time")).reversed()
                : order.equals("2") ? Comparator.comparingInt(o -> -o.getIntValue("sold_num"))
                : Comparator.comparingInt(o -> 0);
        goods.sort(by.thenComparingInt(o -> o.getIntValue("goods_id")));
        JSONArray list = new JSONArray();
        for (JSONObject g : Store.page(goods, r.intParam("p", 1), PAGE)) {
            list.add(pick(g, "goods_id", "shop_id", "title", "photo", "price", "mall_price", "sold_num"));
        }
        JSONObject body = new JSONObject(true);
        body.put("list", list);
        body.put("shopcate", cates(st, "goodscates", cat, true));
        filters(st, body, city, area);
        JSONObject o = LocalServer.ok("");
        o.put(key, body);
        return o;
    }

    /** PictureOneActivity's lists (city&a=youya / a=bet): the shop categories under one top category. */
    static Object picture(LocalServer.Req r, String key, String parent) {
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.where(r.store.seed("shopcates"), "parent_id", parent)) list.add(pick(c, "cate_id", "cate_name", "photo"));
        JSONObject o = LocalServer.ok("");
        o.put(key, list);
        return o;
    }

    /** shopshow: every top shop category with its sub-categories ("son"). */
    static Object shopshow(LocalServer.Req r) {
        Store st = r.store;
        JSONArray cates = new JSONArray();
        for (JSONObject c : first(Store.where(st.seed("shopcates"), "parent_id", "0"), Comparator.comparingInt(o -> o.getIntValue("orderby")), 99)) {
            JSONObject o = pick(c, "cate_id", "cate_name", "parent_id", "photo", "title");
            o.put("son", cates(st, "shopcates", c.getString("cate_id"), false));
            cates.add(o);
        }
        JSONObject shop = new JSONObject(true);
        shop.put("shopcate", cates);
        JSONObject o = LocalServer.ok("");
        o.put("shop", shop);
        return o;
    }

    /** The takeout dishes of a special, with their shop. */
    private static JSONArray dishes(Store st, JSONObject special) {
        JSONArray out = new JSONArray();
        for (Object id : special.getJSONArray("product_ids")) {
            JSONObject d = st.find("dishes", "product_id", id.toString());
            if (d == null) continue;
            JSONObject o = pick(d, "product_id", "product_name", "desc", "price", "photo", "shop_id");
            o.put("title", d.getString("product_name"));
            o.put("shop_name", st.find("takeout_shops", "shop_id", d.getString("shop_id")).getString("shop_name"));
            out.add(o);
        }
        return out;
    }

    /** person&a=specialchoice: the specials, each with its dishes ("list"). */
    static Object specialchoice(LocalServer.Req r) {
        JSONArray cates = new JSONArray();
        for (JSONObject x : first(r.store.seed("xiancheng"), Comparator.comparingInt(o -> o.getIntValue("cateorder")), 99)) {
            JSONObject o = pick(x, "cateid", "catename", "catedesc", "catelogo", "catetime", "cateorder");
            o.put("list", dishes(r.store, x));
            cates.add(o);
        }
        JSONObject o = LocalServer.ok("");
        o.put("cates", cates);
        return o;
    }

    /** person&a=specialdetail&scid= : the special's head and its dishes. */
    static Object specialdetail(LocalServer.Req r) {
        JSONObject x = r.store.find("xiancheng", "cateid", r.param("scid"));
        if (x == null) return LocalServer.fail(404, "精选不存在");
        JSONObject d = new JSONObject(true);
        d.put("title", x.getString("catename"));
        d.put("intro", x.getString("catedesc"));
        d.put("logo", x.getString("catelogo"));
        JSONObject o = LocalServer.ok("");
        o.put("detail", d);
        o.put("list", dishes(r.store, x));
        return o;
    }

    /** g=mobile&m=specialchoice&a=detail_part&scid= : the special as a page. */
    static Object detailPart(LocalServer.Req r) {
        JSONObject x = r.store.find("xiancheng", "cateid", r.param("scid"));
        if (x == null) return LocalServer.html(404, "未找到", "精选不存在");
        StringBuilder b = new StringBuilder(x.getString("catedesc"));
        for (Object d : dishes(r.store, x)) b.append(" · ").append(((JSONObject) d).getString("product_name"));
        return LocalServer.html(200, x.getString("catename"), b.toString());
    }

    /** city&a=acdetail&activity_id= : the activity with its deals (type "0") or mall goods (type "1") from ids_str. */
    static Object acdetail(LocalServer.Req r) {
        JSONObject a = r.store.find("activities", "activity_id", r.param("activity_id"));
        if (a == null) return LocalServer.fail(404, "活动不存在");
        boolean tuan = a.getString("activity_type").equals("0");
        JSONArray goods = new JSONArray();
        for (String id : a.getString("ids_str").split(",")) {
            JSONObject g = r.store.find(tuan ? "deals" : "goods", tuan ? "tuan_id" : "goods_id", id);
            if (g != null) goods.add(tuan ? pick(g, "tuan_id", "title", "tuan_price", "price", "photo")
                    : pick(g, "goods_id", "title", "mall_price", "price", "photo"));
        }
        JSONObject d = pick(a, "activity_id", "activity_title", "activity_type", "intro", "photo", "bg_date", "end_date", "ids_str");
        d.put("goods", goods);
        JSONObject o = LocalServer.ok("");
        o.put("detail", Arrays.asList(d));
        return o;
    }

    /** g=mobile&m=activity&a=acdetailcontent&activity_id= : the activity as a page. */
    static Object acdetailContent(LocalServer.Req r) {
        JSONObject a = r.store.find("activities", "activity_id", r.param("activity_id"));
        if (a == null) return LocalServer.html(404, "未找到", "活动不存在");
        return LocalServer.html(200, a.getString("activity_title"),
                a.getString("intro") + " 活动时间：" + a.getString("bg_date") + " 至 " + a.getString("end_date"));
    }
}
