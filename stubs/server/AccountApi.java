/*
 * Local server, accounts (m=person): SMS codes, register, login, logout, member info, login and pay
 * passwords, nickname, phone change and head image. Pay passwords are kept as the lowercase hex MD5 that
 * the app compares with (OrderSureActicity / PayOrderSetActivity stringToMD5).
 */
package server;

import com.alibaba.fastjson.JSONObject;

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

    /** ?account= : a new login password, sent to the phone by SMS; the old one stops working. */
    static Object newpwd(LocalServer.Req r) {
        Store.User u = r.store.byAccount(r.param("account").trim());
        if (u == null) return LocalServer.fail(404, "该账号不存在");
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

    /** ?account= : a new 6-digit pay password, sent to the phone by SMS. */
    static Object newpaypwd(LocalServer.Req r) {
        Store.User u = r.store.byAccount(r.param("account").trim());
        if (u == null) return LocalServer.fail(404, "该账号不存在");
        String pwd = r.store.sixDigits();
        u.paypwd = Store.md5(pwd);
        r.store.sendSms(u.account, pwd, "新支付密码");
        return payReply(u, "新支付密码已发送到您的手机");
    }

    /** uid + an image (a multipart file, or a "face" field): the user's new head image. */
    static Object faces(LocalServer.Req r) {
        Store.User u = r.user();
        if (u == null) return LocalServer.fail(401, "请先登录");
        if (r.files.isEmpty() && !r.has("face")) return LocalServer.fail(400, "请选择图片");
        u.face = "face/" + u.uid + "_" + r.store.nextId("face") + ".png";
        JSONObject o = LocalServer.ok("上传成功");
        o.put("face", u.face);
        return o;
    }
}
