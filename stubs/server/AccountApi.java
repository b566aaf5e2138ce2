/*
 * Local server, accounts (m=person): SMS codes, register, login, logout, member info, login and pay
 * passwords, nickname, phone change and head image. Pay passwords are kept as the lowercase hex MD5 that
 * the app compares with (OrderSureActicity / PayOrderSetActivity stringToMD5). Also the delivery addresses
 * (showaddr, addaddr, editaddr, setaddr) and the city -> area -> business tree of the address pickers (city/cab).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi {

    static void register(LocalServer s) {
        s.on("person", "sendsms", AccountApi::sendsms);
        s.on("person", "register", AccountApi::registerUser);
        s.on("person", "login", AccountApi::login);
        s.on("person", "logout", AccountApi::logout);
        s.on("person", "member", AccountApi::member);
        s.on("person", "newpwd", AccountApi::newpwd);
        s.on("person", "editpwd", AccountApi::editpwd);
        s.on("person", "nickname", AccountApi::nickname);
        s.on("person", "nickcheck", AccountApi::nickname);
        s.on("person", "changetel", AccountApi::changetel);
        s.on("person", "setpaypwd", AccountApi::setpaypwd);
        s.on("person", "updpaypwd", AccountApi::updpaypwd);
        s.on("person", "newpaypwd", AccountApi::newpaypwd);
        s.on("person", "faces", AccountApi::faces);
        s.on("person", "showaddr", AccountApi::showaddr);
        s.on("person", "addaddr", AccountApi::saveaddr);
        s.on("person", "editaddr", AccountApi::saveaddr);
        s.on("person", "setaddr", AccountApi::setaddr);
        s.on("city", "cab", AccountApi::cab);
    }

    private static boolean phone(String p) {
        return p.matches("1\\d{10}");
    }

    /** ?mobile= : makes a 6-digit code for the phone, keeps it and prints it. */
    static Object sendsms(LocalServer.Req r) {
        String mobile = r.param("mobile").trim();
        if (!phone(mobile)) return LocalServer.fail(400, "请输入正确的手机号");
        r.store.sendSms(mobile, r.store.sixDigits(), "验证码");
        return LocalServer.ok("验证码已发送");
    }

    /** account, password, password2, scode */
    static Object registerUser(LocalServer.Req r) {
        Store st = r.store;
        String account = r.param("account").trim();
        String password = r.param("password");
        if (!phone(account)) return LocalServer.fail(400, "请输入正确的手机号");
        if (st.byAccount(account) != null) return LocalServer.fail(400, "该手机号已注册");
        if (password.length() < 6) return LocalServer.fail(400, "密码至少6位");
        if (!password.equals(r.param("password2"))) return LocalServer.fail(400, "两次输入的密码不一致");
        if (!r.has("scode") || !r.param("scode").equals(st.sms.get(account))) return LocalServer.fail(400, "验证码错误");
        st.sms.remove(account);
        Store.User u = st.addUser(account, password);
        JSONObject o = LocalServer.ok("注册成功");
        o.put("uid", u.uid);
        return o;
    }

    /** account, password (GET or POST): the user's uid, token, account and paypwd at the top level. */
    static Object login(LocalServer.Req r) {
        Store.User u = r.store.byAccount(r.param("account").trim());
        if (u == null || !u.password.equals(r.param("password"))) return LocalServer.fail(400, "账号或密码错误");
        u.token = r.store.newToken();
        r.session.uid = u.uid;
        JSONObject o = LocalServer.ok("登录成功");
        o.put("uid", u.uid);
        o.put("token", u.token);
        o.put("account", u.account);
        o.put("paypwd", u.paypwd);
        o.put("nickname", u.nickname);
        o.put("face", u.face);
        return o;
    }

    static Object logout(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        u.token = "";
        r.session.uid = "";
        return LocalServer.ok("退出成功");
    }

    /** /app/person/member/uid/N */
    static Object member(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(404, "用户不存在");
        JSONObject m = new JSONObject(true);
        m.put("uid", u.uid);
        m.put("account", u.account);
        m.put("nickname", u.nickname);
        m.put("face", u.face);
        m.put("integral", String.valueOf(u.integral));
        m.put("money", u.moneyText());
        JSONObject o = LocalServer.ok("");
        o.put("member", m);
        return o;
    }

    /** True when scode is the code last sent to the account's phone; a right code is used up. */
    private static boolean code(LocalServer.Req r, Store.User u) {
        if (!r.has("scode") || !r.param("scode").trim().equals(r.store.sms.get(u.account))) return false;
        r.store.sms.remove(u.account);
        return true;
    }

    /** ?account=&scode= (the code sent to that phone): a new login password, sent to the phone by SMS; the old one stops working. */
    static Object newpwd(LocalServer.Req r) {
        Store.User u = r.store.byAccount(r.param("account").trim());
        if (u == null) return LocalServer.fail(404, "该账号不存在");
        if (!code(r, u)) return LocalServer.fail(400, "验证码错误");
        u.password = r.store.sixDigits();
        u.token = "";
        r.store.sendSms(u.account, u.password, "新登录密码");
        return LocalServer.ok("新密码已发送到您的手机");
    }

    /** uid, oldpwd, newpwd, pwd2 */
    static Object editpwd(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        if (!u.password.equals(r.param("oldpwd"))) return LocalServer.fail(400, "原密码错误");
        if (r.param("newpwd").length() < 6) return LocalServer.fail(400, "新密码至少6位");
        if (!r.param("newpwd").equals(r.param("pwd2"))) return LocalServer.fail(400, "两次输入的密码不一致");
        u.password = r.param("newpwd");
        u.token = "";
        return LocalServer.ok("修改成功");
    }

    /** nickname alone checks it; uid + nickname saves it. A nickname another user has is refused. */
    static Object nickname(LocalServer.Req r) {
        String nick = r.param("nickname").trim();
        if (nick.isEmpty()) return LocalServer.fail(400, "请输入昵称");
        Store.User owner = r.store.byNickname(nick);
        if (!r.has("uid")) {
            return owner == null ? LocalServer.ok("可以使用") : LocalServer.fail(400, "该昵称已被使用");
        }
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        if (owner != null && owner != u) return LocalServer.fail(400, "该昵称已被使用");
        u.nickname = nick;
        JSONObject o = LocalServer.ok("修改成功");
        o.put("nickname", nick);
        return o;
    }

    /** uid, mobile2, yzm (the code sent to mobile2): moves the account to the new phone. */
    static Object changetel(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        String mobile = r.param("mobile2").trim();
        if (!phone(mobile)) return LocalServer.fail(400, "请输入正确的手机号");
        if (!r.has("yzm") || !r.param("yzm").equals(r.store.sms.get(mobile))) return LocalServer.fail(400, "验证码错误");
        Store.User other = r.store.byAccount(mobile);
        if (other != null && other != u) return LocalServer.fail(400, "该手机号已被注册");
        r.store.sms.remove(mobile);
        u.account = mobile;
        JSONObject o = LocalServer.ok("修改成功");
        o.put("account", mobile);
        return o;
    }

    private static Object payReply(Store.User u, String msg) {
        JSONObject o = LocalServer.ok(msg);
        o.put("paypwd", u.paypwd);
        return o;
    }

    /** uid, newpwd, pwd2 */
    static Object setpaypwd(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        if (r.param("newpwd").length() < 6) return LocalServer.fail(400, "支付密码为6位");
        if (!r.param("newpwd").equals(r.param("pwd2"))) return LocalServer.fail(400, "两次输入的密码不一致");
        u.paypwd = Store.md5(r.param("newpwd"));
        return payReply(u, "设定成功");
    }

    /** uid, oldpwd, newpwd, pwd2 */
    static Object updpaypwd(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        if (u.paypwd.isEmpty()) return LocalServer.fail(400, "请先设置支付密码");
        if (!u.paypwd.equals(Store.md5(r.param("oldpwd")))) return LocalServer.fail(400, "原支付密码错误");
        if (r.param("newpwd").length() < 6) return LocalServer.fail(400, "支付密码至少6位");
        if (!r.param("newpwd").equals(r.param("pwd2"))) return LocalServer.fail(400, "两次输入的密码不一致");
        u.paypwd = Store.md5(r.param("newpwd"));
        return payReply(u, "修改成功");
    }

    /** ?account=&scode= (the code sent to that phone): a new 6-digit pay password, sent to the phone by SMS. */
    static Object newpaypwd(LocalServer.Req r) {
        Store.User u = r.store.byAccount(r.param("account").trim());
        if (u == null) return LocalServer.fail(404, "该账号不存在");
        if (!code(r, u)) return LocalServer.fail(400, "验证码错误");
        String pwd = r.store.sixDigits();
        u.paypwd = Store.md5(pwd);
        r.store.sendSms(u.account, pwd, "新支付密码");
        return payReply(u, "新支付密码已发送到您的手机");
    }

    /** uid + the image as the multipart file "face": the user's new head image. */
    static Object faces(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        if (!r.files.containsKey("face")) return LocalServer.fail(400, "请选择图片");
        u.face = "face/" + u.uid + "_" + r.store.nextId("face") + ".png";
        JSONObject o = LocalServer.ok("上传成功");
        o.put("face", u.face);
        return o;
    }

    /** uid: the user's addresses, the default first. */
    static Object showaddr(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        List<JSONObject> list = new ArrayList<>(Store.where(r.store.addresses, "uid", u.uid));
        list.sort((a, b) -> b.getString("is_default").compareTo(a.getString("is_default")));
        JSONObject o = LocalServer.ok("");
        o.put("addr", list);
        return o;
    }

    /** The id of a zone record, given its id or its name (the checkout screen sends names); "" if none. */
    private static String zone(Store st, String key, String id, String name, String parent, String parentId, String v) {
        for (JSONObject z : st.seed(key)) {
            if ((v.equals(z.getString(id)) || v.equals(z.getString(name))) && (parent == null || parentId.equals(z.getString(parent)))) {
                return z.getString(id);
            }
        }
        return "";
    }

    /** addaddr / editaddr (+ addr_id): uid, name, mobile, addr, city_id, area_id, business_id (ids or names). */
    static Object saveaddr(LocalServer.Req r) {
        Store st = r.store;
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        JSONObject a = null;
        if (r.a.equals("editaddr")) {
            a = st.addresses.stream().filter(x -> u.uid.equals(x.getString("uid")) && r.param("addr_id").equals(x.getString("addr_id")))
                    .findFirst().orElse(null);
            if (a == null) return LocalServer.fail(404, "地址不存在");
        }
        if (r.param("name").trim().isEmpty()) return LocalServer.fail(400, "请输入名字");
        if (!phone(r.param("mobile").trim())) return LocalServer.fail(400, "请输入正确的手机号");
        if (r.param("addr").trim().isEmpty()) return LocalServer.fail(400, "请输入地址");
        String city = zone(st, "cities", "city_id", "name", null, null, r.param("city_id"));
        String area = zone(st, "areas", "area_id", "area_name", "city_id", city, r.param("area_id"));
        if (city.isEmpty() || area.isEmpty()) return LocalServer.fail(400, "请选择城市和区域");
        String biz = zone(st, "business", "business_id", "business_name", "area_id", area, r.param("business_id"));
        if (a == null) {
            a = new JSONObject(true);
            a.put("addr_id", st.nextId("addr"));
            a.put("uid", u.uid);
            a.put("is_default", Store.where(st.addresses, "uid", u.uid).isEmpty() ? "1" : "0");
            st.addresses.add(a);
        }
        a.put("name", r.param("name").trim());
        a.put("mobile", r.param("mobile").trim());
        a.put("city_id", city);
        a.put("area_id", area);
        a.put("business_id", biz);
        a.put("addr", r.param("addr").trim());
        JSONObject o = LocalServer.ok(r.a.equals("editaddr") ? "修改成功" : "添加成功");
        o.put("addr_id", a.getString("addr_id"));
        return o;
    }

    /** uid, addr_id: makes it the user's only default address. */
    static Object setaddr(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        List<JSONObject> mine = Store.where(r.store.addresses, "uid", u.uid);
        if (Store.where(mine, "addr_id", r.param("addr_id")).isEmpty()) return LocalServer.fail(404, "地址不存在");
        for (JSONObject a : mine) a.put("is_default", r.param("addr_id").equals(a.getString("addr_id")) ? "1" : "0");
        return LocalServer.ok("设置成功");
    }

    /** The zone tree: shopcate[{city_id, name, son[{area_id, area_name, end[{business_id, business_name}]}]}]. */
    static Object cab(LocalServer.Req r) {
        JSONArray cities = new JSONArray();
        for (JSONObject c : r.store.seed("cities")) {
            JSONArray son = new JSONArray();
            for (JSONObject a : Store.where(r.store.seed("areas"), "city_id", c.getString("city_id"))) {
                JSONArray end = new JSONArray();
                for (JSONObject b : Store.where(r.store.seed("business"), "area_id", a.getString("area_id"))) {
                    end.add(new JSONObject(true).fluentPut("business_id", b.getString("business_id")).fluentPut("business_name", b.getString("business_name")));
                }
                son.add(new JSONObject(true).fluentPut("area_id", a.getString("area_id")).fluentPut("area_name", a.getString("area_name")).fluentPut("end", end));
            }
            cities.add(new JSONObject(true).fluentPut("city_id", c.getString("city_id")).fluentPut("name", c.getString("name")).fluentPut("son", son));
        }
        JSONObject o = LocalServer.ok("");
        o.put("shopcate", cities);
        return o;
    }
}
