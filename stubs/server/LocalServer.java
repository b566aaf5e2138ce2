/*
 * Local stand-in for the app's backend: one server on 127.0.0.1, HTTP on port 80 and HTTPS on 443 (the
 * self-signed local-server.p12, which the tests' JVM trusts through javax.net.ssl.trustStore), that answers for every host the
 * app's code names (stubs/hosts maps them to 127.0.0.1 through -Djdk.net.hosts.file). It routes on the
 * `m` and `a` parameters (query, form body or ThinkPHP path-info such as /app/person/member/uid/1),
 * keeps cookie sessions (PHPSESSID), and does the real work with the state in Store: the catalogue from
 * seed.json and everything the app writes. Replies are JSON with `status` (200 on success) and `msg`.
 * Images (/attachs/..., *.jpg/*.png/*.gif) answer placeholder.png; WebView pages (g=mobile) answer a small
 * HTML page built from the record they name. Each area registers its endpoints in its *Api class.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {

    /** One endpoint: returns a JSONObject / Map (sent as JSON) or a Reply (sent as it is). */
    public interface Api {
        Object handle(Req r) throws Exception;
    }

    private static LocalServer instance;

    public final Store store;
    private final HttpServer http;
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Api> pathRoutes = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> schemes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final byte[] placeholder;

    /** Starts the server once per JVM and returns it; later calls return the same server. */
    public static synchronized LocalServer start() {
        if (instance == null) {
            try {
                instance = new LocalServer();
            } catch (Exception e) {
                throw new IllegalStateException("local server could not start on 127.0.0.1:80 and 443: " + e, e);
            }
        }
        return instance;
    }

    /** The last SMS text (a code or a new password) the server "sent" to this phone, or null. */
    public static String smsCode(String phone) {
        return start().store.sms.get(phone);
    }

    private LocalServer() throws Exception {
        store = new Store(read("seed.json"));
        placeholder = read("placeholder.png");
        AccountApi.register(this);
        HomeApi.register(this);
        ShopApi.register(this);
        MallApi.register(this);
        TuanApi.register(this);
        TakeoutApi.register(this);
        PayApi.register(this);
        // server.address picks another loopback address where two test runs share a machine
        http = HttpServer.create(new InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), 80), 50);
        http.setExecutor(Executors.newFixedThreadPool(4, run -> {
            Thread t = new Thread(run, "local-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(read("local-server.p12")), "localserver".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "localserver".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(http.getAddress().getAddress(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(http.getExecutor());
        https.createContext("/", this::serve);
        https.start();
    }

    public static void main(String[] args) throws Exception {
        LocalServer s = start();
        StringBuilder hosts = new StringBuilder();
        File f = new File("stubs/hosts");
        if (f.exists()) {
            for (String line : Files.readAllLines(f.toPath())) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    hosts.append(line.substring(line.indexOf(' ') + 1).trim()).append(' ');
                }
            }
        }
        System.out.println("Local server on http://127.0.0.1:80 and https://127.0.0.1:443 for: " + hosts.toString().trim());
        System.out.println(s.routes.size() + " endpoints, " + s.store.users.size() + " users; SMS codes are printed here.");
        Thread.currentThread().join();
    }

    /** The scheme ("http" or "https") of the last request for index.php?m=<m>&a=<a>, or null. */
    public String lastScheme(String m, String a) {
        return schemes.get(key(m, a));
    }

    /** The parameters of the last request for index.php?m=<m>&a=<a>, or null. */
    public Map<String, String> lastParams(String m, String a) {
        return lastParams.get(key(m, a));
    }

    /** The endpoint registered for index.php?m=<m>&a=<a>, or null; a test that swaps one puts it back with on. */
    public Api route(String m, String a) {
        return routes.get(key(m, a));
    }

    private static String key(String m, String a) {
        return m.toLowerCase() + "/" + a.toLowerCase();
    }

    /** Registers the endpoint for index.php?m=<m>&a=<a> (either form of the path; case does not matter). */
    public void on(String m, String a, Api h) {
        routes.put(key(m, a), h);
    }

    /** Registers an endpoint for an exact path with no m/a (a third-party host's URL). */
    public void onPath(String path, Api h) {
        pathRoutes.put(path, h);
    }

    // ------------------------------------------------------------------ replies

    public static JSONObject ok(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", 200);
        o.put("msg", msg);
        return o;
    }

    public static JSONObject fail(int status, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("msg", msg);
        return o;
    }

    /** A reply sent as it is. */
    public static final class Reply {
        public final int code;
        public final String type;
        public final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public static Reply html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><div>" + esc(body) + "</div></body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ sessions and requests

    /** A cookie session (PHPSESSID): who logged in through it, and its takeout cart. */
    public static final class Session {
        public final String id;
        public String uid = "";
        /** takeout cart: product_id -> count */
        public final Map<String, Integer> takeoutCart = new LinkedHashMap<>();
        public final JSONObject data = new JSONObject();
        boolean fresh;

        Session(String id) {
            this.id = id;
        }
    }

    /** One parsed request. */
    public static final class Req {
        public final String method, host, path;
        public final String m, a, g;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** multipart file fields: field name -> file name (the bytes are not kept) */
        public final Map<String, String> files = new LinkedHashMap<>();
        public final Session session;
        public final Store store;
        public final LocalServer server;
        final HttpExchange ex;

        Req(LocalServer server, HttpExchange ex, Session session) throws Exception {
            this.server = server;
            this.store = server.store;
            this.ex = ex;
            this.session = session;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            // ThinkPHP path-info: what follows index.php, or the whole path: /<g>/<m>/<a>/k/v/k/v
            String info = path.contains("index.php") ? path.substring(path.indexOf("index.php") + 9) : path;
            String[] seg = info.replaceAll("\\.html$", "").split("/");
            List<String> parts = new ArrayList<>();
            for (String s : seg) {
                if (!s.isEmpty()) parts.add(decode(s));
            }
            if (parts.size() >= 3) {
                params.put("g", parts.get(0));
                params.put("m", parts.get(1));
                params.put("a", parts.get(2));
                for (int i = 3; i + 1 < parts.size(); i += 2) params.put(parts.get(i), parts.get(i + 1));
            }
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            g = param("g").toLowerCase();
            m = param("m").toLowerCase();
            a = param("a").toLowerCase();
        }

        /** The parameter's value ("" when absent); of a repeated name, the later non-empty value wins. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public boolean has(String name) {
            return !param(name).isEmpty();
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The uid the request names, or else the uid logged in through its session. */
        public String uid() {
            return has("uid") ? param("uid") : session.uid;
        }

        /** The user of uid(), or null. */
        public Store.User user() {
            return store.user(uid());
        }

        public String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!v.isEmpty() || !params.containsKey(k)) params.put(k, v);
            }
        }

        private void parseMultipart(byte[] body, String type) {
            String boundary = type.replaceAll("(?i).*boundary=", "").replace("\"", "").trim();
            int semi = boundary.indexOf(';');
            if (semi >= 0) boundary = boundary.substring(0, semi);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!nm.find()) continue;
                java.util.regex.Matcher fm = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (fm.find()) {
                    files.put(nm.group(1), fm.group(1));
                } else {
                    params.put(nm.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    private Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("PHPSESSID") && !kv[1].isEmpty()) {
                        // a session the server does not know (e.g. after a restart) is taken up under its id
                        return sessions.computeIfAbsent(kv[1], Session::new);
                    }
                }
            }
        }
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        s.fresh = true;
        sessions.put(s.id, s);
        return s;
    }

    /**
     * Sends "Set-Cookie" under that exact name. com.sun.net.httpserver would write it as "Set-cookie", and
     * the app's screens look for the name "Set-Cookie" case-sensitively. The server writes each header value
     * list out as it is, so the cookie line goes after the Cache-Control value; if a JDK ever copies the
     * list, the usual header is sent instead.
     */
    private static void setCookie(Headers h, String cookie) {
        h.set("Cache-Control", "no-cache");
        try {
            h.get("Cache-Control").set(0, "no-cache\r\nSet-Cookie: " + cookie);
            if (h.getFirst("Cache-Control").endsWith(cookie)) return;
        } catch (RuntimeException e) {
            // fall through to the normalised name
        }
        h.set("Cache-Control", "no-cache");
        h.add("Set-Cookie", cookie);
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String lower = path.toLowerCase();
            Reply reply;
            if (lower.contains("/attachs/") || lower.matches(".*\\.(jpg|jpeg|png|gif)$")) {
                readAll(ex.getRequestBody());
                reply = new Reply(200, "image/png", placeholder);
            } else {
                Req r = new Req(this, ex, session(ex));
                reply = dispatch(r);
                if (r.session.fresh) {
                    r.session.fresh = false;
                    setCookie(ex.getResponseHeaders(), "PHPSESSID=" + r.session.id + "; path=/");
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(reply.code, -1);
            } else {
                ex.sendResponseHeaders(reply.code, reply.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private Reply dispatch(Req r) {
        Api h = pathRoutes.get(r.path);
        String key = r.m + "/" + r.a;
        if (h == null) h = routes.get(key);
        schemes.put(key, r.ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http");
        lastParams.put(key, r.params);
        if (h == null && r.g.equals("mobile")) h = this::page;
        if (h == null) {
            System.err.println("[local server] no endpoint for " + r.method + " " + r.host + r.ex.getRequestURI());
            return json(fail(404, "接口不存在"));
        }
        Object out;
        try {
            synchronized (store) {
                out = h.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = fail(500, "服务器错误：" + e);
        }
        if (out instanceof Reply) return (Reply) out;
        JSONObject o = out == null ? ok("") : out instanceof JSONObject ? (JSONObject) out : new JSONObject((Map<String, Object>) out);
        if (!o.containsKey("status")) o.put("status", 200);
        if (!o.containsKey("msg")) o.put("msg", "");
        return json(o);
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    /** A WebView page (g=mobile): a small HTML page built from the record the request names. */
    private Object page(Req r) {
        String[][] kinds = {
                {"goods_id", "goods", "title", "intro"},
                {"tuan_id", "deals", "title", "intro"},
                {"activity_id", "activities", "activity_title", "intro"},
                {"scid", "xiancheng", "catename", "catedesc"},
                {"code_id", "user_coupons", "title", "intro"},
                {"shop_id", "shops", "shop_name", "intro"},
        };
        for (String[] k : kinds) {
            if (!r.has(k[0])) continue;
            JSONObject rec = store.find(k[1], k[0], r.param(k[0]));
            if (rec == null) return html(404, "未找到", "没有这条记录：" + k[0] + "=" + r.param(k[0]));
            return html(200, rec.getString(k[2]), rec.getString(k[3]));
        }
        return html(200, "样例", "欢迎使用");
    }

    // ------------------------------------------------------------------ files

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A file of stubs/server, from the working directory (the project root) or the class path. */
    static byte[] read(String name) throws java.io.IOException {
        File f = new File("stubs/server/" + name);
        if (f.exists()) return Files.readAllBytes(f.toPath());
        try (InputStream in = LocalServer.class.getResourceAsStream("/server/" + name)) {
            if (in == null) throw new java.io.FileNotFoundException("stubs/server/" + name);
            return readAll(in);
        }
    }
}
