/*
 * Stand-in for the app's backend server, NOT the real server. A small HTTP server (JDK
 * com.sun.net.httpserver + Gson) on 127.0.0.1 that answers the paths of the app's RetrofitService
 * in the {code, message, data} envelope, plus plain H5 pages under /h5/, generated media under
 * /media/ and the dictionary's word query under /dict/. State lives in memory (Store); the catalogue
 * and the dictionary's word list come from the data file.
 * No SMS is sent and no payment arrives: test code reads codes with smsCode() and pays with markPaid().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class BackendServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/server/data/catalog.json";
    private static final int MAX_BODY = 6 * 1024 * 1024;

    /** One request as the handlers see it. */
    private static final class Call {
        Store.User u;
        String token, base, contentType;
        JsonObject body;
        byte[] raw;
        Map<String, String> q;
        List<String> vars = new ArrayList<String>();

        String v(int k) { return vars.get(k); }

        int vi(int k) {
            try {
                return Integer.parseInt(vars.get(k));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    private interface Handler { Store.Reply run(Call c) throws IOException; }

    private static final class Route {
        final String method;
        final String[] segs;
        final boolean pub;
        final Handler h;

        Route(String method, String path, boolean pub, Handler h) {
            this.method = method;
            this.segs = path.split("/");
            this.pub = pub;
            this.h = h;
        }
    }

    private final int requestedPort;
    private final Store store;
    private final Media media = new Media();
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer(int port) { this(port, DEFAULT_DATA); }

    public BackendServer(int port, String dataPath) {
        this.requestedPort = port;
        try {
            this.store = new Store(dataPath);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in server's data file " + dataPath, e);
        }
        registerRoutes();
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free port; see port()). */
    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[stub-server] backend stand-in listening on " + baseUrl());
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = null;
    }

    public synchronized int port() { return server == null ? requestedPort : server.getAddress().getPort(); }

    /** The REST base URL, ending with '/'. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The latest code generated for this mobile and SMS type (1 login, 2 change password, 3 bind phone, 4 forgot password), or null. */
    public String smsCode(String mobile, int type) { return store.smsCode(mobile, type); }

    /** Test-only payment: marks the order paid and grants its VIP period or course(s). */
    public void markPaid(String orderNo) { store.markPaid(orderNo); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final BackendServer s = new BackendServer(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ================================================================ routes
    private void pub(String m, String path, Handler h) { routes.add(new Route(m, path, true, h)); }

    private void priv(String m, String path, Handler h) { routes.add(new Route(m, path, false, h)); }

    private void registerRoutes() {
        final Store st = store;
        // account and user
        pub("POST", "user/login/password", c -> st.loginByPassword(c.body));
        pub("POST", "sms/send", c -> st.sendSms(c.u, c.body));
        pub("POST", "sms/check", c -> st.checkSms(c.u, c.token, c.body));
        pub("POST", "user/third/login", c -> st.loginByThirdParty(c.body));
        priv("POST", "user/password/set", c -> st.setPassword(c.u, c.body));
        priv("POST", "user/password/update", c -> st.updatePassword(c.u, c.body));
        priv("GET", "user/info", c -> st.getUserInfo(c.u, c.token));
        priv("POST", "user/update", c -> st.updateUserInfo(c.u, c.token, c.body));
        priv("POST", "file/upload", this::upload);
        priv("POST", "user/cancellation", c -> st.cancelAccount(c.u));
        pub("GET", "user/login/page", c -> st.loginPage());
        priv("GET", "user/tags", c -> st.userTags(c.u));
        // app config, ads, device
        pub("POST", "app/update", c -> st.checkAppUpdate(c.body));
        pub("POST", "user/deviceType", c -> st.reportDeviceType(c.u, c.body));
        pub("GET", "user/tips", c -> st.tips());
        pub("GET", "home/expeSetting", c -> st.experimentSettings());
        priv("GET", "wechat/isCombined", c -> st.wechatCombined(c.u));
        priv("GET", "adPopups/check", c -> st.adPopups(c.u));
        priv("GET", "adPopups/mark/*", c -> st.markAdPopup(c.u, c.vi(0)));
        pub("GET", "advertisement/pull", c -> st.advertisements(String.valueOf(c.q.get("positionType"))));
        // home and course catalogue
        pub("GET", "home/banner", c -> st.homeBanner());
        pub("GET", "home/jumpUrl", c -> st.homeJump(c.u));
        pub("GET", "home/quickNav", c -> st.quickNav());
        pub("GET", "home/contentList", c -> st.homeContent());
        pub("GET", "home/series", c -> st.courseSeries(Store.num(query(c), "type", 0), c.q.get("id")));
        pub("GET", "home/book/*", c -> st.bookCourseList(c.u, c.vi(0)));
        pub("GET", "buyPage/pkg/*", c -> st.packageCourseList(c.u, c.v(0)));
        pub("GET", "buyPage/pkgCont/*", c -> st.packageContinueCourses(c.u, c.v(0)));
        pub("GET", "buyPage/pkgConfirm/*/*", c -> st.confirmItem(c.u, c.v(0), c.v(1)));
        pub("GET", "buyPage/pkgContConfirm/*/*", c -> st.confirmItem(c.u, c.v(0), c.v(1)));
        pub("GET", "buyPage/*", c -> st.buyPageDetail(c.u, c.v(0)));
        priv("POST", "buyPage/free/*", c -> st.claimFree(c.u, c.v(0)));
        priv("POST", "user/course/list", c -> st.userCourses(c.u));
        // textbooks and study center
        pub("GET", "psTextbook/bookVersion", c -> st.bookVersions(c.u));
        pub("GET", "psTextbook/bookList/*", c -> st.bookList(c.u, c.vi(0)));
        priv("POST", "psTextbook/updateLearningBook", c -> st.updateLearningBook(c.u, c.body));
        priv("GET", "psTextbook/checkBinding", c -> st.bindingStatus(c.u));
        priv("GET", "studycenter/course", c -> st.studyCenterCourses(c.u));
        priv("GET", "studycenter/units/*", c -> st.studyUnits(c.u, c.vi(0)));
        priv("GET", "studycenter/classBanner/*", c -> st.classBanner(c.vi(0)));
        // practice, levels, records, coins, upload token
        priv("GET", "game/mess/*", c -> st.gameMessages(c.u, c.v(0)));
        priv("POST", "game/savePartStatus", c -> st.savePartStatus(c.u, c.body));
        priv("POST", "game/commit", c -> st.commitPractice(c.u, c.body));
        priv("POST", "level/commit", c -> st.commitLevel(c.u, c.body));
        priv("GET", "level/loadGame/*/*", c -> st.loadGame(c.u, c.v(0), c.v(1)));
        priv("POST", "level/report/*", c -> st.reportLevel(c.u, c.v(0)));
        priv("GET", "level/*", c -> st.bigCustoms(c.u, c.v(0)));
        priv("POST", "user/speakingRecs", c -> st.speakingRecords(c.u, c.body));
        priv("POST", "share/punchCard", c -> st.punchCard(c.u, c.body));
        priv("GET", "practice/part/studyRec/upInfo", c -> st.learnSummary(c.u));
        priv("GET", "practice/part/studyRec/downList", c -> st.learnRecords(c.u, Store.num(query(c), "pageNum", 0),
                Store.num(query(c), "pageSize", 10)));
        priv("GET", "coin/count", c -> st.coinCount(c.u));
        priv("GET", "coin/summary", c -> st.coinSummary(c.u));
        priv("GET", "storage/up", c -> st.uploadToken());
        // orders, membership, redeem codes, summer gift
        priv("POST", "order/create", c -> st.createOrder(c.u, c.body));
        priv("POST", "order/list", c -> st.orderList(c.u, c.body));
        pub("GET", "user/level/list", c -> st.memberLevels());
        pub("GET", "activity/list", c -> st.memberActivities());
        priv("GET", "redeemCode/verify/*", c -> st.verifyCode(c.u, c.v(0)));
        priv("POST", "redeemCode/redeemCourse", c -> st.redeemCourse(c.u, c.body));
        priv("POST", "redeemCode/redeemPkgCourse", c -> st.redeemPackage(c.u, c.body));
        priv("POST", "redeemCode/redeemUserTag", c -> st.redeemTag(c.u, c.body));
        priv("POST", "redeemCode/redeemVip", c -> st.redeemVip(c.u, c.body));
        priv("GET", "course/summerSpree", c -> st.summerSpree(c.u));
        priv("POST", "course/summerSpree/unlock", c -> st.unlockSummer(c.u, c.body));
        priv("POST", "course/summerSpree/receive", c -> st.receiveSummer(c.u, c.body));
        // invite, feedback, music
        priv("GET", "user/invite", c -> st.inviteUrl());
        priv("GET", "user/invite/list", c -> st.inviteUsers(c.u));
        priv("POST", "user/feedBack", c -> st.feedback(c.u, c.body));
        pub("POST", "music/album/list", c -> st.albums(c.u));
        pub("POST", "music/album/music", c -> st.albumMusic(c.u, c.body));
        priv("POST", "music/add/collection", c -> st.collect(c.u, c.body, true));
        priv("POST", "music/remove/collection", c -> st.collect(c.u, c.body, false));
    }

    private static JsonObject query(Call c) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : c.q.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    // ================================================================ HTTP plumbing
    private void handle(HttpExchange ex) {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            String base = base(ex);
            if (path.startsWith("/h5/")) {
                page(ex, path.substring(4), base);
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (path.equals("/dict/dictionary/word/query/web")) {
                dictionary(ex, base);
            } else {
                api(ex, path.substring(1), base);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "application/json;charset=UTF-8", "{\"code\":500,\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** http://host:port from the Host header, or 127.0.0.1 and the bound port. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("[A-Za-z0-9.\\-]+(:\\d{1,5})?|\\[[0-9A-Fa-f:]+](:\\d{1,5})?")) host = "127.0.0.1:" + port();
        return "http://" + host;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                if (out.size() > MAX_BODY) throw new IOException("request body too large");
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private Route match(String method, String path, List<String> vars) {
        String[] segs = path.split("/");
        for (Route r : routes) {
            if (!r.method.equals(method) || r.segs.length != segs.length) continue;
            vars.clear();
            boolean ok = true;
            for (int k = 0; k < segs.length && ok; k++) {
                if (r.segs[k].equals("*")) vars.add(segs[k]);
                else ok = r.segs[k].equals(segs[k]);
            }
            if (ok) return r;
        }
        return null;
    }

    private void api(HttpExchange ex, String path, String base) throws IOException {
        Call c = new Call();
        Route r = match(ex.getRequestMethod(), path, c.vars);
        Store.Reply reply;
        if (r == null) {
            reply = null;
        } else {
            c.token = ex.getRequestHeaders().getFirst("token");
            c.u = store.userByToken(c.token);
            c.base = base;
            c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            c.q = parseQuery(ex.getRequestURI().getRawQuery());
            c.raw = readBody(ex);
            c.body = new JsonObject();
            boolean multipart = path.equals("file/upload");
            String text = new String(c.raw, StandardCharsets.UTF_8).trim();
            if (!r.pub && c.u == null) {
                reply = Store.NO_LOGIN;
            } else if (!multipart && !text.isEmpty() && "POST".equals(ex.getRequestMethod())) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) c.body = e.getAsJsonObject();
                    reply = e.isJsonObject() ? r.h.run(c) : Store.Reply.err("请求格式错误");
                } catch (JsonSyntaxException bad) {
                    reply = Store.Reply.err("请求格式错误");
                }
            } else {
                reply = r.h.run(c);
            }
        }
        JsonObject env = new JsonObject();
        env.addProperty("code", reply == null ? 404 : reply.code);
        env.addProperty("message", reply == null ? "not found" : reply.message);
        if (reply != null && reply.data != null) env.add("data", Store.GSON.toJsonTree(reply.data));
        if (reply != null && reply.partInfo != null) env.add("partInfo", Store.GSON.toJsonTree(reply.partInfo));
        String json = Store.GSON.toJson(env).replace("{base_enc}", URLEncoder.encode(base, "UTF-8")).replace("{base}", base);
        System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + path + " -> " + env.get("code"));
        send(ex, reply == null ? 404 : 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** file/upload: the multipart part "file" must be an image; it is kept in memory and served under /media/upload/. */
    private Store.Reply upload(Call c) {
        String ct = c.contentType == null ? "" : c.contentType;
        String all = new String(c.raw, StandardCharsets.ISO_8859_1);
        int bi = ct.indexOf("boundary=");
        String boundary = bi >= 0 ? "--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim()
                : all.startsWith("--") && all.indexOf("\r\n") > 0 ? all.substring(0, all.indexOf("\r\n")) : null;
        if (boundary == null) return Store.Reply.err("请选择要上传的图片");
        for (int from = all.indexOf(boundary); from >= 0; ) {
            int next = all.indexOf("\r\n" + boundary, from + boundary.length());
            if (next < 0) break;
            String part = all.substring(from + boundary.length(), next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0 && part.substring(0, headEnd).matches("(?is).*name=\"file\".*")) {
                byte[] data = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String[] type = imageType(data);
                if (type == null) return Store.Reply.err("只能上传图片");
                return Store.Reply.ok(c.base + "/media/upload/" + store.saveUpload(data, type[0], type[1]));
            }
            from = next + 2;
        }
        return Store.Reply.err("请选择要上传的图片");
    }

    private static String[] imageType(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return new String[]{"image/png", ".png"};
        if (d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return new String[]{"image/jpeg", ".jpg"};
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return new String[]{"image/gif", ".gif"};
        if (d.length > 12 && d[0] == 'R' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return new String[]{"image/webp", ".webp"};
        return null;
    }

    private void media(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        if (p.length == 2 && p[1].matches("[A-Za-z0-9_.\\-]+")) {
            if (p[0].equals("img") && p[1].endsWith(".png")) {
                send(ex, 200, "image/png", media.png(p[1].substring(0, p[1].length() - 4)));
                return;
            }
            if (p[0].equals("snd") && p[1].endsWith(".wav")) {
                send(ex, 200, "audio/wav", media.wav(p[1].substring(0, p[1].length() - 4)));
                return;
            }
            byte[] up = p[0].equals("upload") ? store.upload(p[1]) : null;
            if (up != null) {
                send(ex, 200, store.uploadType(p[1]), up);
                return;
            }
        }
        send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The dictionary's word query: the word sent, looked up in the data file's word list; a word it doesn't hold has no symbols. */
    private void dictionary(HttpExchange ex, String base) throws IOException {
        String word = String.valueOf(parseQuery(ex.getRequestURI().getRawQuery()).get("word")).trim().toLowerCase(Locale.ROOT);
        JsonObject words = store.catalog().getAsJsonObject("dictionary"), info = new JsonObject(), message = new JsonObject(), out = new JsonObject();
        info.addProperty("word_name", word);
        if (words.has(word)) {
            JsonArray symbols = new JsonArray();
            symbols.add(words.get(word));
            info.add("symbols", symbols);
        }
        message.add("baesInfo", info);
        out.add("message", message);
        out.addProperty("status", 1);
        send(ex, 200, "application/json;charset=UTF-8", Store.GSON.toJson(out).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    // ================================================================ H5 pages
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;line-height:1.6}"
                + "button{font-size:16px;padding:8px 16px;margin:8px 8px 0 0}</style>"
                + "<script>function fetchToken(t){}function app(){return window.android||null}</script></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    private void page(HttpExchange ex, String name, String base) throws IOException {
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String out = null;
        JsonObject cat = store.catalog();
        if (name.equals("FAQ")) {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : Store.arr(cat, "faq")) {
                b.append("<h4>").append(esc(Store.s(e.getAsJsonObject(), "q"))).append("</h4><p>")
                        .append(esc(Store.s(e.getAsJsonObject(), "a"))).append("</p>");
            }
            b.append("<button onclick=\"app()&&app().getFeedBack()\">意见反馈</button>");
            out = html("常见问题", b.toString());
        } else if (name.equals("studyReport")) {
            JsonObject r = store.report(q.get("reportId"), q.get("userId"));
            if (r != null) {
                StringBuilder b = new StringBuilder();
                b.append("<p>").append(esc(Store.s(r, "book"))).append(" · ").append(esc(Store.s(r, "unit"))).append("</p>")
                        .append("<p>").append(esc(Store.s(r, "title"))).append("</p>")
                        .append("<p>得分：<b id=\"score\">").append(r.get("score").getAsInt()).append("</b></p>")
                        .append("<p>金币 ").append(r.get("coins").getAsInt()).append(" · 学习 ").append(r.get("minutes").getAsInt())
                        .append(" 分钟 · ").append(esc(Store.s(r, "date"))).append("</p>");
                if ("1".equals(q.get("type"))) {
                    int next = r.get("nextPart").getAsInt();
                    String again = r.get("hasLevel").getAsBoolean() ? "studyAgainForLevel" : "studyAgain";
                    if (next != 0) {
                        b.append("<button onclick='app()&&app().nextPart(JSON.stringify({partId:").append(next)
                                .append(",rateScale:").append(r.get("rateScale").getAsInt()).append(",hasLevel:")
                                .append(r.get("nextHasLevel").getAsBoolean()).append("}))'>下一课</button>");
                    }
                    b.append("<button onclick='app()&&app().").append(again).append("(JSON.stringify({rateScale:")
                            .append(r.get("rateScale").getAsInt()).append("}))'>再学一次</button>");
                }
                out = html("学习报告", b.toString());
            }
        } else if (name.equals("audio")) {
            JsonObject sg = store.song(parseInt(q.get("id")));
            if (sg != null) {
                out = html(Store.s(sg, "name"), "<img src=\"" + esc(Store.s(sg, "imgUrl")) + "\" width=\"160\"><p><audio controls src=\""
                        + esc(Store.s(sg, "musicUrl")) + "\"></audio></p>");
            }
        } else if (name.equals("buyPage")) {
            JsonObject pg = store.buyPageInfo(q.get("buyPageId"));
            if (pg != null) out = html(Store.s(pg, "name"), "<p>课程介绍：同步课本，每天0点解锁一节新课。</p>");
        } else if (cat.getAsJsonObject("pages").has(name)) {
            JsonObject pg = cat.getAsJsonObject("pages").getAsJsonObject(name);
            StringBuilder b = new StringBuilder();
            for (JsonElement e : Store.arr(pg, "body")) b.append("<p>").append(esc(e.getAsString())).append("</p>");
            if (pg.has("link")) {
                JsonObject l = pg.getAsJsonObject("link");
                b.append("<button onclick=\"window.").append(Store.s(l, "js")).append("\">").append(esc(Store.s(l, "text"))).append("</button>");
            }
            out = html(Store.s(pg, "title"), b.toString());
        }
        if (out == null) {
            send(ex, 404, "text/html;charset=UTF-8", html("页面不存在", "").getBytes(StandardCharsets.UTF_8));
        } else {
            String page = out.replace("{base_enc}", URLEncoder.encode(base, "UTF-8")).replace("{base}", base);
            send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return -1;
        }
    }
}
