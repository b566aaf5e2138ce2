/*
 * Local server, home tab: the city's home feed (new_show), the four promo pictures (apppic), the version
 * check (update_vision), and the third-party live-camera list that MediaActivity asks for (Constant.ZHIBO).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

class HomeApi {

    static void register(LocalServer s) {
        s.on("city", "new_show", HomeApi::newShow);
        s.on("person", "apppic", HomeApi::apppic);
        s.on("person", "update_vision", HomeApi::updateVision);
        s.onPath("/public/getLiveList", HomeApi::liveList);
    }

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
            k.put("score", String.valueOf(shop.getIntValue("score") / 10.0));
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
            k.put("score", String.valueOf(shop.getIntValue("score") / 10.0));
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
}
