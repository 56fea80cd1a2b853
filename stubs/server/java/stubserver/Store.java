/*
 * Stand-in for the app's backend server, NOT the real server: the in-memory state (users, tokens,
 * SMS codes, orders, courses, progress, records, coins, favourites, feedback...) and the work each
 * REST endpoint does, with the catalogue read from the data file (catalog.json).
 * Gate fields (useCondition, canLock, hasOrdered, sysCourseUser, buttonType, unlocked, userLevel)
 * are computed here from that state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final long DAY = 24L * 3600 * 1000;
    private static final long SMS_TTL = 5 * 60 * 1000L;
    private static final long VERIFIED_TTL = 10 * 60 * 1000L;
    /** Practice types whose screens award gold (10 per subject at most). */
    private static final Set<Integer> GOLD_TYPES = new HashSet<Integer>(java.util.Arrays.asList(1, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14, 18));
    private static final int RATE_SCALE = 14;

    /** One answer: code 0 = success; partInfo only for game/mess. */
    static final class Reply {
        final int code;
        final String message;
        final Object data;
        Object partInfo;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        static Reply ok(Object data) { return new Reply(0, "success", data); }

        static Reply err(String message) { return new Reply(1, message, null); }
    }

    static final Reply NO_LOGIN = new Reply(45, "登录已失效，请重新登录", null);

    /** free: claimed at no price (免费领取). */
    static final class Own { long begin, end; boolean free; Own(long b, long e) { begin = b; end = e; } }

    static final class Prog { int state, topScore, passAmount; String latestSubjectId; }

    static final class Pass { int id, score, coins; }

    static final class Grant { int bookId; long begin, end; boolean outside; }

    static final class Purchase {
        int id; String orderNo, buyType, name, pkgDesc, icon; int payType, amount, orgAmt; long buyAt;
        List<Grant> grants = new ArrayList<Grant>();
    }

    static final class Record {
        String id; int userNo, partId, score, coins, minutes; long createdAt; List<Integer> passIds;
    }

    static final class Order {
        String no; int userNo, payType, amount, memberLevel, days, itemId, buyPageId; String itemName;
        boolean course, paid; long createdAt, paidAt;
    }

    static final class Sms { int code, attempts; long created; boolean used; }

    static final class User {
        int no; String mobile = ""; String pwSalt, pwHash; String nick, icon, email, qq, wechat, birthday, deviceType;
        Integer sex; Long graded; long createdAt; boolean justCreated;
        Set<String> third = new HashSet<String>();
        int vipLevel = 1; long vipStart, vipEnd;
        int boundBook; double coins; Set<Integer> tags = new LinkedHashSet<Integer>();
        long smsVerifiedAt; int smsVerifiedType; Integer invitedBy;
        Map<Integer, Own> books = new HashMap<Integer, Own>();
        List<Purchase> purchases = new ArrayList<Purchase>();
        Map<Integer, Prog> progress = new HashMap<Integer, Prog>();
        Map<Integer, Map<Integer, Pass>> passes = new HashMap<Integer, Map<Integer, Pass>>();
        Map<Integer, Record> levelReports = new HashMap<Integer, Record>();
        Map<Integer, Integer> latestPart = new HashMap<Integer, Integer>();
        List<Record> records = new ArrayList<Record>();
        int speakTimes, listenTimes, minutes;
        Map<String, Integer> minutesByDay = new HashMap<String, Integer>();
        Map<String, Double> coinsByDay = new HashMap<String, Double>();
        Set<String> studyDays = new TreeSet<String>();
        List<String> punches = new ArrayList<String>();
        LinkedHashSet<Integer> favourites = new LinkedHashSet<Integer>();
        Map<Integer, Integer> adMarks = new HashMap<Integer, Integer>();
        Set<String> summerUnlocked = new HashSet<String>(), summerOpened = new HashSet<String>();
    }

    // ---------------------------------------------------------------- catalogue (read-only)
    private final JsonObject cat;
    private final Map<Integer, JsonObject> versions = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> books = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> units = new HashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> parts = new HashMap<Integer, JsonObject>();
    private final Map<Integer, Integer> partBook = new HashMap<Integer, Integer>(), partUnit = new HashMap<Integer, Integer>();
    private final Map<Integer, List<Integer>> bookParts = new HashMap<Integer, List<Integer>>();
    private final Map<Integer, JsonObject> items = new HashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> pages = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> pageLevels = new HashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> songs = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> tags = new HashMap<Integer, JsonObject>();
    private final Map<String, JsonObject> codes = new HashMap<String, JsonObject>();

    // ---------------------------------------------------------------- state
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, Sms> sms = new HashMap<String, Sms>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, Record> reports = new HashMap<String, Record>();
    private final Map<String, String> codeState = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, String> uploadTypes = new HashMap<String, String>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private int nextUserNo = 100001, nextPassId = 1, nextReportId = 1, nextPurchaseId = 1;

    Store(String dataPath) throws Exception {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dataPath)), StandardCharsets.UTF_8)) {
            cat = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : arr(cat, "versions")) versions.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement be : arr(cat, "books")) {
            JsonObject b = be.getAsJsonObject();
            int bookId = i(b, "id");
            books.put(bookId, b);
            List<Integer> order = new ArrayList<Integer>();
            for (JsonElement ue : arr(b, "units")) {
                JsonObject u = ue.getAsJsonObject();
                units.put(i(u, "id"), u);
                for (JsonElement pe : arr(u, "parts")) {
                    int pid = i(pe, "id");
                    parts.put(pid, pe.getAsJsonObject());
                    partBook.put(pid, bookId);
                    partUnit.put(pid, i(u, "id"));
                    order.add(pid);
                }
            }
            bookParts.put(bookId, order);
        }
        for (JsonElement e : arr(cat, "items")) items.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement e : arr(cat, "buyPages")) {
            pages.put(i(e, "id"), e.getAsJsonObject());
            for (JsonElement l : arr(e.getAsJsonObject(), "levels")) {
                JsonObject lv = l.getAsJsonObject().deepCopy();
                lv.addProperty("buyPageId", i(e, "id"));
                pageLevels.put(i(l, "id"), lv);
            }
        }
        for (JsonElement e : arr(cat, "songs")) songs.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement e : arr(cat, "tags")) tags.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement e : arr(cat, "redeemCodes")) {
            JsonObject c = e.getAsJsonObject();
            codes.put(s(c, "code").toUpperCase(Locale.ROOT), c);
            codeState.put(s(c, "code").toUpperCase(Locale.ROOT), s(c, "status") == null ? "unused" : s(c, "status"));
        }
        long today = startOfDay(now());
        Map<String, User> byMobile = new HashMap<String, User>();
        for (JsonElement e : arr(cat, "users")) {
            JsonObject d = e.getAsJsonObject();
            User u = newUser();
            u.mobile = s(d, "mobile");
            setPassword(u, s(d, "password"));
            u.nick = s(d, "nickName");
            if (d.has("sex")) u.sex = i(d, "sex");
            if (d.has("vipLevel")) {
                u.vipLevel = i(d, "vipLevel");
                u.vipStart = now();
                u.vipEnd = now() + i(d, "vipDays") * DAY;
            }
            if (d.has("books")) {
                for (Map.Entry<String, JsonElement> b : d.getAsJsonObject("books").entrySet()) {
                    u.books.put(Integer.parseInt(b.getKey()), new Own(today, today + b.getValue().getAsInt() * DAY));
                }
            }
            if (d.has("boundBookId")) u.boundBook = i(d, "boundBookId");
            if (d.has("invitedBy") && byMobile.containsKey(s(d, "invitedBy"))) u.invitedBy = byMobile.get(s(d, "invitedBy")).no;
            u.justCreated = false;
            byMobile.put(u.mobile, u);
        }
    }

    // ================================================================ helpers
    static long now() { return System.currentTimeMillis(); }

    static long startOfDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(t)); }

    static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(t)); }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or epoch ms; -1 when unreadable. */
    static long parseTime(String v) {
        if (v == null || v.trim().isEmpty()) return -1;
        v = v.trim();
        if (v.matches("\\d{10,}")) return Long.parseLong(v);
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(v).getTime();
            } catch (ParseException ignored) {
            }
        }
        return -1;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonElement o, String k) { return o.getAsJsonObject().get(k).getAsInt(); }

    static int num(JsonObject o, String k, int def) {
        String v = s(o, k);
        if (v == null) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String k) { return "true".equalsIgnoreCase(s(o, k)); }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            j.add((String) kv[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return j;
    }

    static JsonArray list(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(String v) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void setPassword(User u, String pw) {
        u.pwSalt = randomHex(8);
        u.pwHash = sha256(u.pwSalt + pw);
    }

    private User newUser() {
        User u = new User();
        u.no = nextUserNo++;
        u.createdAt = now();
        u.justCreated = true;
        users.put(u.no, u);
        return u;
    }

    private String issueToken(User u) {
        String t = randomHex(16);
        tokens.put(t, u.no);
        return t;
    }

    synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Integer no = tokens.get(token);
        return no == null ? null : users.get(no);
    }

    private User userByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private boolean isVip(User u) { return u != null && u.vipLevel != 1 && u.vipEnd > now(); }

    private Own owned(User u, int bookId) {
        Own o = u == null ? null : u.books.get(bookId);
        return o != null && o.end > now() ? o : null;
    }

    private static String today() { return day(now()); }

    // ================================================================ gates
    static final class Gate {
        int useCondition, canLock = 2;
        long beginDate;

        boolean open() { return useCondition == 1 && canLock == 1; }
    }

    private String mode(int partId) {
        String m = s(parts.get(partId), "access");
        return m != null ? m : s(books.get(partBook.get(partId)), "access");
    }

    /** Whether an unlocked summer gift course of the user holds this part. */
    private boolean summerGrant(User u, int partId) {
        if (u == null) return false;
        for (JsonElement c : arr(cat.getAsJsonObject("summerSpree"), "courses")) {
            if (!u.summerUnlocked.contains(s(c.getAsJsonObject(), "id"))) continue;
            for (JsonElement p : arr(c.getAsJsonObject(), "parts")) if (p.getAsInt() == partId) return true;
        }
        return false;
    }

    /** useCondition 1 open to this user / 2 needs the course / 3 needs VIP; canLock 1 open / 2 locked. */
    Gate gate(User u, int partId) {
        Gate g = new Gate();
        String mode = mode(partId);
        if (summerGrant(u, partId) || "free".equals(mode)) {
            g.useCondition = 1;
            g.canLock = 1;
        } else if ("vip".equals(mode)) {
            g.useCondition = isVip(u) ? 1 : 3;
            g.canLock = isVip(u) ? 1 : 2;
        } else {
            int bookId = partBook.get(partId);
            Own o = owned(u, bookId);
            if (o == null) {
                g.useCondition = 2;
            } else {
                // one paid lesson unlocks each midnight from the course's first day
                int k = 0;
                for (int p : bookParts.get(bookId)) {
                    if (p == partId) break;
                    if ("paid".equals(mode(p))) k++;
                }
                g.useCondition = 1;
                g.beginDate = o.begin;
                g.canLock = now() >= startOfDay(o.begin) + k * DAY ? 1 : 2;
            }
        }
        return g;
    }

    // ================================================================ users and login
    private JsonObject userInfo(User u, String token) {
        boolean vip = isVip(u);
        JsonObject b = books.get(u.boundBook);
        JsonObject v = b == null ? null : versions.get(i(b, "versionId"));
        String level = null;
        for (JsonElement l : arr(cat, "memberLevels")) if (i(l, "userLevel") == (vip ? u.vipLevel : 1)) level = s(l.getAsJsonObject(), "levelName");
        return o("token", token, "mobile", u.mobile, "icon", u.icon, "email", u.email, "sex", u.sex,
                "realName", u.nick != null ? u.nick : "学员" + u.no,
                "userLevel", vip ? u.vipLevel : 1, "userLevelName", level, "activityOpen", 0,
                "hasSetPassword", u.pwHash != null ? 1 : 2,
                "bookVersionName", v == null ? null : s(v, "name"), "bookVersionId", v == null ? null : i(v, "id"),
                "graded", u.graded, "tutuNumber", u.no, "wechatNumber", u.wechat, "createdAt", String.valueOf(u.createdAt),
                "birthday", u.birthday, "qqNumber", u.qq,
                "exprieTime", vip ? String.valueOf(u.vipEnd) : null, "openStartTime", vip ? String.valueOf(u.vipStart) : null,
                "firstIn", u.justCreated ? 1 : 0, "testLevel", 0, "userMoney", (int) u.coins,
                "textbookIdCourse", u.boundBook == 0 ? null : u.boundBook,
                "mobileBind", u.mobile.isEmpty());
    }

    synchronized Reply loginByPassword(JsonObject req) {
        User u = userByMobile(s(req, "phone"));
        String pwd = s(req, "pwd");
        if (u == null || u.pwHash == null || pwd == null || !sha256(u.pwSalt + pwd).equals(u.pwHash)) {
            return Reply.err("手机号或密码错误");
        }
        u.justCreated = false;
        return Reply.ok(userInfo(u, issueToken(u)));
    }

    synchronized Reply loginByThirdParty(JsonObject req) {
        int type = num(req, "thirdType", 0);
        String id = s(req, "thirdId");
        if (type < 1 || type > 3 || id == null || id.trim().isEmpty()) return Reply.err("第三方登录信息不完整");
        String key = type + ":" + id.trim();
        User found = null;
        for (User u : users.values()) if (u.third.contains(key)) found = u;
        if (found == null) {
            found = newUser();
            found.third.add(key);
            found.nick = s(req, "nickName");
            found.icon = s(req, "icon");
            int sex = num(req, "sex", 0);
            if (sex == 1 || sex == 2) found.sex = sex;
        } else {
            found.justCreated = false;
        }
        return Reply.ok(userInfo(found, issueToken(found)));
    }

    synchronized Reply sendSms(User u, JsonObject req) {
        String mobile = s(req, "mobile");
        int type = num(req, "type", 0);
        if (mobile == null || !mobile.matches("1\\d{10}")) return Reply.err("请输入正确的手机号");
        if (type == 2 || type == 3) {
            if (u == null) return NO_LOGIN;
            if (type == 2 && !mobile.equals(u.mobile)) return Reply.err("请使用已绑定的手机号");
            User other = userByMobile(mobile);
            if (type == 3 && other != null && other != u) return Reply.err("该手机号已被其他账号绑定");
        } else if (type == 4) {
            if (userByMobile(mobile) == null) return Reply.err("该手机号尚未注册");
        } else if (type != 1) {
            return Reply.err("不支持的验证码类型");
        }
        Sms c = new Sms();
        c.code = 100000 + random.nextInt(900000);
        c.created = now();
        sms.put(mobile + "#" + type, c);
        System.out.println("[stub-server] SMS code for " + mobile + " (type " + type + "): " + c.code + " (not sent)");
        return Reply.ok("验证码已发送");
    }

    synchronized String smsCode(String mobile, int type) {
        Sms c = sms.get(mobile + "#" + type);
        return c == null ? null : String.valueOf(c.code);
    }

    synchronized Reply checkSms(User u, String token, JsonObject req) {
        String mobile = s(req, "mobile");
        int type = num(req, "type", 0);
        int code = num(req, "code", -1);
        Sms c = sms.get(mobile + "#" + type);
        if (c == null || c.used || now() - c.created > SMS_TTL) return Reply.err("验证码已失效，请重新获取");
        if ((type == 2 || type == 3) && u == null) return NO_LOGIN;
        if (c.code != code) {
            if (++c.attempts >= 5) c.used = true;
            return Reply.err("验证码错误");
        }
        c.used = true;
        User target;
        switch (type) {
            case 1:
                target = userByMobile(mobile);
                if (target == null) {
                    target = newUser();
                    target.mobile = mobile;
                } else {
                    target.justCreated = false;
                }
                token = issueToken(target);
                break;
            case 4:
                target = userByMobile(mobile);
                if (target == null) return Reply.err("该手机号尚未注册");
                target.justCreated = false;
                token = issueToken(target);
                break;
            case 3:
                User other = userByMobile(mobile);
                if (other != null && other != u) return Reply.err("该手机号已被其他账号绑定");
                u.mobile = mobile;
                target = u;
                break;
            case 2:
                if (!mobile.equals(u.mobile)) return Reply.err("请使用已绑定的手机号");
                target = u;
                break;
            default:
                return Reply.err("不支持的验证码类型");
        }
        target.smsVerifiedAt = now();
        target.smsVerifiedType = type;
        return Reply.ok(userInfo(target, token));
    }

    private static String checkPassword(String pw) {
        if (pw == null || pw.length() < 6 || pw.length() > 12) return "密码长度为6-12位";
        return null;
    }

    synchronized Reply setPassword(User u, JsonObject req) {
        String pw = s(req, "password");
        String bad = checkPassword(pw);
        if (bad != null) return Reply.err(bad);
        if (u.pwHash != null && now() - u.smsVerifiedAt > VERIFIED_TTL) return Reply.err("请先验证手机号");
        setPassword(u, pw);
        u.smsVerifiedAt = 0;
        u.justCreated = false;
        return Reply.ok("设置成功");
    }

    synchronized Reply updatePassword(User u, JsonObject req) {
        String pw = s(req, "password");
        String bad = checkPassword(pw);
        if (bad != null) return Reply.err(bad);
        if (u.smsVerifiedType != 2 || now() - u.smsVerifiedAt > VERIFIED_TTL) return Reply.err("请先验证手机号");
        setPassword(u, pw);
        u.smsVerifiedAt = 0;
        tokens.values().removeAll(Collections.singleton(u.no));
        return Reply.ok("修改成功");
    }

    synchronized Reply getUserInfo(User u, String token) { return Reply.ok(userInfo(u, token)); }

    synchronized Reply updateUserInfo(User u, String token, JsonObject req) {
        String name = s(req, "realName");
        if (name != null) {
            if (name.trim().isEmpty() || name.trim().length() > 20) return Reply.err("昵称长度为1-20个字");
            u.nick = name.trim();
        }
        if (req.has("sex")) {
            int sex = num(req, "sex", 0);
            if (sex != 1 && sex != 2) return Reply.err("性别不正确");
            u.sex = sex;
        }
        if (req.has("birthday")) {
            long t = parseTime(s(req, "birthday"));
            if (t < 0 || t > now()) return Reply.err("生日格式不正确");
            u.birthday = String.valueOf(t);
        }
        if (req.has("email")) u.email = s(req, "email");
        if (req.has("qqNumber")) u.qq = s(req, "qqNumber");
        if (req.has("wechatNumber")) u.wechat = s(req, "wechatNumber");
        if (req.has("graded")) u.graded = (long) num(req, "graded", 0);
        if (req.has("icon")) u.icon = s(req, "icon");
        return Reply.ok(userInfo(u, token));
    }

    /** Keeps an uploaded file; the server serves it back under /media/upload/. */
    synchronized String saveUpload(byte[] data, String contentType, String ext) {
        String name = randomHex(8) + ext;
        uploads.put(name, data);
        uploadTypes.put(name, contentType);
        return name;
    }

    synchronized byte[] upload(String name) { return uploads.get(name); }

    synchronized String uploadType(String name) { return uploadTypes.get(name); }

    synchronized Reply cancelAccount(User u) {
        tokens.values().removeAll(Collections.singleton(u.no));
        users.remove(u.no);
        return Reply.ok(1);
    }

    synchronized Reply userTags(User u) {
        boolean show = false, teach = false;
        int area = 0;
        for (int t : u.tags) {
            JsonObject tag = tags.get(t);
            show |= bool(tag, "isIshow");
            teach |= bool(tag, "isTeaching");
            if (area == 0) area = num(tag, "schoolAreaId", 0);
        }
        return Reply.ok(o("isPromotion", false, "isIshow", show, "isTeaching", teach, "schoolAreaId", area, "promotionType", ""));
    }

    // ================================================================ app config, ads
    synchronized Reply checkAppUpdate(JsonObject req) {
        JsonObject v = cat.getAsJsonObject("appVersion");
        if (compareVersions(s(req, "versionName"), s(v, "versionName")) >= 0) return Reply.err("已是最新版本");
        return Reply.ok(v);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? parseIntOr(x[k].replaceAll("\\D", ""), 0) : 0;
            int q = k < y.length ? parseIntOr(y[k].replaceAll("\\D", ""), 0) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parseIntOr(String v, int def) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    synchronized Reply reportDeviceType(User u, JsonObject req) {
        if (u != null) u.deviceType = s(req, "deviceType");
        return Reply.ok("ok");
    }

    Reply tips() { return Reply.ok(cat.get("tips")); }

    Reply experimentSettings() { return Reply.ok(o("title", s(cat, "experimentTitle"))); }

    Reply loginPage() { return Reply.ok(cat.get("loginPage")); }

    synchronized Reply wechatCombined(User u) {
        for (String t : u.third) if (t.startsWith("1:")) return Reply.ok(1);
        return Reply.ok(0);
    }

    synchronized Reply adPopups(User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(cat, "adPopups")) {
            JsonObject a = e.getAsJsonObject();
            Integer marks = u.adMarks.get(i(a, "id"));
            if (marks != null && marks >= Math.max(1, num(a, "times", 1))) continue;
            JsonObject c = a.deepCopy();
            c.addProperty("state", 1);
            c.addProperty("createTime", 0L);
            c.addProperty("updateTime", 0L);
            out.add(c);
        }
        return Reply.ok(list(out));
    }

    synchronized Reply markAdPopup(User u, int id) {
        for (JsonElement e : arr(cat, "adPopups")) {
            if (i(e, "id") == id) {
                Integer m = u.adMarks.get(id);
                u.adMarks.put(id, m == null ? 1 : m + 1);
                return Reply.ok("ok");
            }
        }
        return Reply.err("广告不存在");
    }

    Reply advertisements(String positionType) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(cat, "advertisements")) {
            if (s(e.getAsJsonObject(), "positionType").equals(positionType)) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("state", 1);
                out.add(c);
            }
        }
        return Reply.ok(list(out));
    }

    // ================================================================ home and shop
    Reply homeBanner() { return Reply.ok(cat.get("homeBanner")); }

    Reply quickNav() { return Reply.ok(cat.get("quickNav")); }

    Reply homeContent() { return Reply.ok(cat.get("homeContent")); }

    synchronized Reply homeJump(User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(cat, "homeJump")) {
            JsonObject j = e.getAsJsonObject();
            out.add(o("type", i(j, "type"), "jumpUrl", s(j, "jumpUrl"), "showPictureUrl", s(j, "showPictureUrl"),
                    "sysCourseUser", j.has("buyPageId") ? sysCourseUser(u, pages.get(i(j, "buyPageId"))) : null));
        }
        return Reply.ok(list(out));
    }

    Reply courseSeries(int type, String id) {
        int key = parseIntOr(id == null ? "" : id.trim(), -1);
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject version = null;
        if (type == 1 && versions.containsKey(key)) {
            version = versions.get(key);
            for (JsonObject b : books.values()) if (i(b, "versionId") == key) list.add(b);
        } else if (type == 2 && books.containsKey(key)) {
            list.add(books.get(key));
            version = versions.get(i(books.get(key), "versionId"));
        } else {
            return Reply.ok(null);
        }
        List<JsonObject> tb = new ArrayList<JsonObject>();
        int sort = 1;
        for (JsonObject b : list) {
            String link = b.has("buyPageId") ? "tutu://courseDetails?courseId=" + i(b, "buyPageId") : "";
            tb.add(o("id", i(b, "id"), "name", s(b, "name"), "icon", s(b, "icon"), "link", link, "sort", sort++));
        }
        return Reply.ok(o("id", String.valueOf(key), "textBooks", list(tb), "versionName", s(version, "name")));
    }

    private int goldSubjects(JsonArray subjectIds) {
        int n = 0;
        for (JsonElement sid : subjectIds) {
            JsonObject sub = cat.getAsJsonObject("subjects").getAsJsonObject(sid.getAsString());
            if (GOLD_TYPES.contains(i(sub, "customsPassId"))) n++;
        }
        return n;
    }

    private int maxGold(int partId) {
        JsonObject p = parts.get(partId);
        if (!p.has("levels")) return 10 * goldSubjects(arr(p, "subjects"));
        int n = 0;
        for (JsonElement l : arr(p, "levels")) n += 10 * goldSubjects(arr(l.getAsJsonObject(), "subjects"));
        return n;
    }

    private Prog prog(User u, int partId) {
        Prog p = u == null ? null : u.progress.get(partId);
        return p != null ? p : new Prog();
    }

    private int learners(int partId) {
        int n = 0;
        for (User u : users.values()) if (u.progress.containsKey(partId)) n++;
        return n;
    }

    private JsonObject homePart(User u, int partId, int sort) {
        JsonObject p = parts.get(partId);
        Gate g = gate(u, partId);
        Prog pr = prog(u, partId);
        int bookId = partBook.get(partId);
        return o("beginDate", g.beginDate, "buyNum", learners(partId), "icon", s(p, "icon"), "canLock", g.canLock,
                "id", String.valueOf(partId), "itemId", String.valueOf(bookId), "type", "1",
                "positionId", String.valueOf(partUnit.get(partId)), "grade", s(books.get(bookId), "grade"),
                "sort", String.valueOf(sort), "useCondition", g.useCondition,
                "textBookName", s(p, "title") + " " + s(p, "tips"), "hasLevel", p.has("levels"),
                "maxAmount", maxGold(partId), "passAmount", pr.passAmount, "state", pr.state,
                "topScore", pr.topScore, "rateScale", RATE_SCALE);
    }

    synchronized Reply bookCourseList(User u, int bookId) {
        JsonObject b = books.get(bookId);
        if (b == null) return Reply.err("教材不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        int us = 1;
        for (JsonElement ue : arr(b, "units")) {
            JsonObject un = ue.getAsJsonObject();
            List<JsonObject> ps = new ArrayList<JsonObject>();
            int ps_ = 1;
            for (JsonElement pe : arr(un, "parts")) ps.add(homePart(u, i(pe, "id"), ps_++));
            out.add(o("icon", s(un, "icon"), "partList", list(ps), "sort", us++, "text", s(un, "text"), "unitId", i(un, "id")));
        }
        return Reply.ok(list(out));
    }

    private int partCount(List<Integer> bookIds) {
        int n = 0;
        for (int b : bookIds) n += bookParts.get(b).size();
        return n;
    }

    private static List<Integer> ints(JsonArray a) {
        List<Integer> l = new ArrayList<Integer>();
        for (JsonElement e : a) l.add(e.getAsInt());
        return l;
    }

    /** All sale items a buy page offers: its own items, its levels' packages and renewals. */
    private Set<Integer> pageItems(JsonObject page) {
        Set<Integer> all = new LinkedHashSet<Integer>(ints(arr(page, "items")));
        for (JsonElement l : arr(page, "levels")) all.addAll(ints(arr(l.getAsJsonObject(), "items")));
        all.addAll(ints(arr(page, "contItems")));
        return all;
    }

    private Set<Integer> pageBooks(JsonObject page) {
        Set<Integer> b = new LinkedHashSet<Integer>();
        for (int it : pageItems(page)) b.addAll(ints(arr(items.get(it), "books")));
        return b;
    }

    /** 0 owns none of the page's books, 1 some, 2 all. */
    private int sysCourseUser(User u, JsonObject page) {
        int have = 0;
        Set<Integer> b = pageBooks(page);
        for (int id : b) if (owned(u, id) != null) have++;
        return have == 0 ? 0 : have == b.size() ? 2 : 1;
    }

    /** Owned other than by a free claim, which orders no priced course of the book. */
    private boolean ordered(User u, int bookId) {
        Own o = owned(u, bookId);
        return o != null && !o.free;
    }

    /** Start a purchase of this book would get: today, or the end of the current ownership. */
    private long nextBegin(User u, int bookId) {
        Own o = owned(u, bookId);
        return o != null ? o.end : startOfDay(now());
    }

    private JsonObject itemCourse(User u, JsonObject item, int pageId) {
        List<Integer> bs = ints(arr(item, "books"));
        boolean all = true;
        for (int b : bs) all &= i(item, "salePrice") == 0 ? owned(u, b) != null : ordered(u, b);
        long begin = nextBegin(u, bs.get(0));
        int parts = partCount(bs);
        return o("id", i(item, "id"), "bookId", bs.get(0), "bookName", s(item, "name"), "icon", s(item, "icon"),
                "salePrice", i(item, "salePrice"), "originalPrice", i(item, "originalPrice"),
                "beginAt", fmt(begin), "endAt", fmt(begin + i(item, "days") * DAY), "buyPageId", pageId,
                "totalParts", parts, "pricePerPart", parts == 0 ? 0f : i(item, "salePrice") / 100f / parts,
                "hasOrdered", all, "type", 1, "copyWriter", s(item, "copyWriter"), "pkgDesc", s(item, "pkgDesc"),
                "pkgTips", s(item, "pkgTips"), "totalSaved", 0f, "specialTag", false, "isUnderline", false, "status", 1,
                "bookNum", bs.size());
    }

    private JsonObject bookCourse(User u, int bookId, int days, int pageId) {
        JsonObject b = books.get(bookId);
        long begin = nextBegin(u, bookId);
        return o("id", bookId, "bookId", bookId, "bookName", s(b, "name"), "icon", s(b, "icon"),
                "beginAt", fmt(begin), "endAt", fmt(begin + days * DAY), "hasOrdered", ordered(u, bookId),
                "buyPageId", pageId, "totalParts", bookParts.get(bookId).size(), "type", 1, "status", 1);
    }

    /** A buy page is asked for by its own id or by the id of a part sold on it. */
    private JsonObject resolvePage(String id) {
        int key = parseIntOr(id, -1);
        if (pages.containsKey(key)) return pages.get(key);
        if (parts.containsKey(key)) {
            JsonObject b = books.get(partBook.get(key));
            if (b.has("buyPageId")) return pages.get(i(b, "buyPageId"));
        }
        return null;
    }

    synchronized Reply buyPageDetail(User u, String id) {
        JsonObject page = resolvePage(id);
        if (page == null) return Reply.err("课程不存在");
        int pid = i(page, "id"), type = i(page, "type");
        List<JsonObject> courses = new ArrayList<JsonObject>();
        JsonObject cheapest = null;
        for (int it : pageItems(page)) {
            JsonObject item = items.get(it);
            if (cheapest == null || i(item, "salePrice") < i(cheapest, "salePrice")) cheapest = item;
        }
        if (type != 3) {
            for (int it : ints(arr(page, "items"))) courses.add(itemCourse(u, items.get(it), pid));
        } else {
            for (int b : pageBooks(page)) courses.add(bookCourse(u, b, i(cheapest, "days"), pid));
        }
        boolean anyOwned = false;
        for (JsonObject c : courses) anyOwned |= c.get("hasOrdered").getAsBoolean();
        List<JsonObject> lv = new ArrayList<JsonObject>();
        for (JsonElement l : arr(page, "levels")) {
            JsonObject x = l.getAsJsonObject();
            lv.add(o("beginLevel", i(x, "beginLevel"), "bookName", s(x, "bookName"), "buyPageId", pid,
                    "copyWriter", s(x, "copyWriter"), "id", i(x, "id")));
        }
        return Reply.ok(o("coursePages", list(courses), "pageLevels", list(lv), "guideLink", s(page, "guideLink"),
                "h5Page", "{base}/h5/buyPage", "id", pid, "isForPackage", type != 1, "type", type, "name", s(page, "name"),
                "finalPrice", i(cheapest, "salePrice") / 100f, "finalTotalParts", partCount(new ArrayList<Integer>(pageBooks(page))),
                "oriPrice", i(cheapest, "originalPrice"), "salePrice", i(cheapest, "salePrice"),
                "sysCourseUser", sysCourseUser(u, page), "buttonType", anyOwned ? 3 : i(cheapest, "salePrice") == 0 ? 2 : 1));
    }

    /** 免费领取: the books of a sale item that a buy page offers at no price, for the item's days. */
    synchronized Reply claimFree(User u, String itemId) {
        JsonObject item = items.get(parseIntOr(itemId, -1));
        boolean offered = false;
        for (JsonObject page : pages.values()) offered |= item != null && pageItems(page).contains(i(item, "id"));
        if (!offered || i(item, "salePrice") != 0) return Reply.err("该课程不能免费领取");
        long begin = startOfDay(now());
        for (int b : ints(arr(item, "books"))) {
            if (owned(u, b) != null) continue;
            Own o = new Own(begin, begin + i(item, "days") * DAY);
            o.free = true;
            u.books.put(b, o);
        }
        return Reply.ok("ok");
    }

    synchronized Reply packageCourseList(User u, String levelId) {
        JsonObject lv = pageLevels.get(parseIntOr(levelId, -1));
        if (lv == null) return Reply.err("级别不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int it : ints(arr(lv, "items"))) out.add(itemCourse(u, items.get(it), i(lv, "buyPageId")));
        return Reply.ok(list(out));
    }

    synchronized Reply packageContinueCourses(User u, String id) {
        JsonObject page = resolvePage(id);
        if (page == null) return Reply.err("课程不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int it : ints(arr(page, "contItems"))) out.add(itemCourse(u, items.get(it), i(page, "id")));
        return Reply.ok(list(out));
    }

    /** The order confirmation of one sale item of a page: one course per book of the item. */
    synchronized Reply confirmItem(User u, String pageId, String itemId) {
        JsonObject page = pages.get(parseIntOr(pageId, -1));
        int it = parseIntOr(itemId, -1);
        if (page == null || !pageItems(page).contains(it)) return Reply.err("套餐不存在");
        JsonObject item = items.get(it);
        List<JsonObject> courses = new ArrayList<JsonObject>();
        boolean anyNew = false;
        for (int b : ints(arr(item, "books"))) {
            JsonObject c = bookCourse(u, b, i(item, "days"), i(page, "id"));
            anyNew |= !c.get("hasOrdered").getAsBoolean();
            courses.add(c);
        }
        if (!anyNew) return Reply.err("您已拥有该套餐的全部课程");
        return Reply.ok(o("coursePages", list(courses), "pageLevels", new JsonArray(), "guideLink", s(page, "guideLink"),
                "h5Page", "{base}/h5/buyPage", "id", i(page, "id"), "isForPackage", courses.size() > 1,
                "type", i(page, "type"), "name", s(item, "name"), "finalPrice", i(item, "salePrice") / 100f,
                "finalTotalParts", partCount(ints(arr(item, "books"))), "oriPrice", i(item, "originalPrice"),
                "salePrice", i(item, "salePrice"), "sysCourseUser", sysCourseUser(u, page), "buttonType", 1));
    }

    private JsonObject purchaseJson(Purchase p) {
        List<JsonObject> pkg = new ArrayList<JsonObject>();
        long begin = Long.MAX_VALUE, end = 0;
        for (Grant g : p.grants) {
            JsonObject b = books.get(g.bookId);
            pkg.add(o("bookId", g.bookId, "bookName", s(b, "name"), "icon", s(b, "icon"), "beginAt", fmt(g.begin),
                    "endAt", fmt(g.end), "hasOrdered", g.outside));
            if (!g.outside) {
                begin = Math.min(begin, g.begin);
                end = Math.max(end, g.end);
            }
        }
        if (begin == Long.MAX_VALUE) begin = end = p.buyAt;
        JsonObject c = cat.getAsJsonObject("course");
        return o("id", p.id, "orderNo", p.orderNo, "buyType", p.buyType, "payType", p.payType, "bookName", p.name,
                "pkgDesc", p.pkgDesc, "icon", p.icon, "buyAt", String.valueOf(p.buyAt), "orderAmount", p.amount,
                "orgAmt", p.orgAmt, "priceOff", 0, "beginAt", String.valueOf(begin), "endAt", String.valueOf(end),
                "bookId", p.grants.isEmpty() ? null : p.grants.get(0).bookId,
                "pkgOrderCourse", list(pkg), "chatNo", s(c, "chatNo"), "linkClass", s(c, "linkClass"),
                "iconClass", s(c, "iconClass"), "hasOrdered", false, "status", 1);
    }

    synchronized Reply userCourses(User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int k = u.purchases.size() - 1; k >= 0; k--) out.add(purchaseJson(u.purchases.get(k)));
        return Reply.ok(list(out));
    }

    /** Gives the user these books for `days` from `begin` (or extends a running one); owned ones are skipped when skipOwned. */
    private Purchase grantBooks(User u, List<Integer> bookIds, long begin, int days, boolean skipOwned, String orderNo,
                                String buyType, int payType, String name, String pkgDesc, String icon, int amount, int orgAmt) {
        Purchase p = new Purchase();
        p.id = nextPurchaseId++;
        p.orderNo = orderNo;
        p.buyType = buyType;
        p.payType = payType;
        p.name = name;
        p.pkgDesc = pkgDesc;
        p.icon = icon;
        p.amount = amount;
        p.orgAmt = orgAmt;
        p.buyAt = now();
        for (int b : bookIds) {
            Grant g = new Grant();
            g.bookId = b;
            Own o = owned(u, b);
            if (o != null && skipOwned) {
                g.outside = true;
                g.begin = o.begin;
                g.end = o.end;
            } else if (o != null) {
                g.begin = o.end;
                o.end += days * DAY;
                o.free = false;
                g.end = o.end;
            } else {
                u.books.put(b, new Own(begin, begin + days * DAY));
                g.begin = begin;
                g.end = begin + days * DAY;
            }
            p.grants.add(g);
        }
        u.purchases.add(p);
        return p;
    }

    // ================================================================ textbooks, study center
    private JsonObject schoolBook(JsonObject b, int versionId) {
        int n = 0;
        List<String> icons = new ArrayList<String>();
        for (User u : users.values()) {
            JsonObject bb = books.get(u.boundBook);
            boolean match = b.has("versionId") ? u.boundBook == i(b, "id") : bb != null && i(bb, "versionId") == versionId;
            if (match) {
                n++;
                if (u.icon != null && icons.size() < 3) icons.add(u.icon);
            }
        }
        return o("id", i(b, "id"), "icon", s(b, "icon"), "name", s(b, "name"),
                "presentation", s(b, "presentation") != null ? s(b, "presentation") : s(b, "grade"),
                "randomUserIcons", icons, "totalUsers", n);
    }

    synchronized Reply bookVersions(User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject v : versions.values()) out.add(schoolBook(v, i(v, "id")));
        return Reply.ok(o("bookVersions", list(out), "hasBinding", u != null && u.boundBook != 0,
                "learningBookId", u == null ? 0 : u.boundBook));
    }

    synchronized Reply bookList(User u, int versionId) {
        if (!versions.containsKey(versionId)) return Reply.err("教材版本不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : books.values()) if (i(b, "versionId") == versionId) out.add(schoolBook(b, versionId));
        return Reply.ok(o("textBooks", list(out), "hasBinding", u != null && u.boundBook != 0,
                "learningBookId", u == null ? 0 : u.boundBook));
    }

    synchronized Reply updateLearningBook(User u, JsonObject req) {
        JsonObject b = books.get(num(req, "learningBookId", -1));
        if (b == null || (req.has("bookVersionId") && i(b, "versionId") != num(req, "bookVersionId", -1))) {
            return Reply.err("教材不存在");
        }
        u.boundBook = i(b, "id");
        return Reply.ok("ok");
    }

    synchronized Reply bindingStatus(User u) {
        JsonObject b = books.get(u.boundBook);
        return Reply.ok(o("learningBookId", String.valueOf(b == null ? 0 : u.boundBook), "learningBookName", b == null ? "" : s(b, "name")));
    }

    private int schedule(User u, int bookId) {
        List<Integer> ps = bookParts.get(bookId);
        int done = 0;
        for (int p : ps) if (prog(u, p).state == 2) done++;
        return ps.isEmpty() ? 0 : done * 100 / ps.size();
    }

    synchronized Reply studyCenterCourses(User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : books.values()) {
            int id = i(b, "id");
            Own o = owned(u, id);
            long begin, end;
            if (o != null) {
                begin = o.begin;
                end = o.end;
            } else if ("vip".equals(s(b, "access")) && isVip(u)) {
                begin = u.vipStart;
                end = u.vipEnd;
            } else {
                continue;
            }
            out.add(o("beginAt", fmt(begin), "endAt", fmt(end), "schedule", schedule(u, id), "mainCourse", id == u.boundBook,
                    "textBookIcon", s(b, "icon"), "textBookId", id, "textBookName", s(b, "name")));
        }
        return Reply.ok(o("hasExperienceCourse", false, "studyCourseVOS", list(out)));
    }

    synchronized Reply studyUnits(User u, int bookId) {
        JsonObject b = books.get(bookId);
        if (b == null) return Reply.err("教材不存在");
        Integer latest = u.latestPart.get(bookId);
        if (latest == null) latest = bookParts.get(bookId).get(0);
        List<JsonObject> us = new ArrayList<JsonObject>();
        int sortU = 1;
        for (JsonElement ue : arr(b, "units")) {
            JsonObject un = ue.getAsJsonObject();
            List<JsonObject> ps = new ArrayList<JsonObject>();
            int sortP = 1;
            for (JsonElement pe : arr(un, "parts")) {
                int pid = i(pe, "id");
                JsonObject p = pe.getAsJsonObject();
                Gate g = gate(u, pid);
                Prog pr = prog(u, pid);
                ps.add(o("beginDate", g.beginDate, "canLock", g.open() ? 1 : 2, "maxAmount", maxGold(pid), "icon", s(p, "icon"),
                        "passAmount", pr.passAmount, "topScore", pr.topScore, "state", pr.state, "isPass", pr.topScore >= 60,
                        "partId", String.valueOf(pid), "sort", sortP++, "tips", s(p, "tips"), "title", s(p, "title"),
                        "type", "1", "hasLevel", p.has("levels"), "rateScale", RATE_SCALE));
            }
            us.add(o("icon", s(un, "icon"), "partList", list(ps), "sort", sortU++, "text", s(un, "text"), "unitId", i(un, "id")));
        }
        return Reply.ok(o("textBookId", bookId, "latestUnit", partUnit.get(latest), "latestPart", latest,
                "textBookName", s(b, "name"), "unitList", list(us)));
    }

    Reply classBanner(int bookId) {
        JsonObject b = books.get(bookId);
        if (b == null) return Reply.err("教材不存在");
        return Reply.ok(b.has("banner") ? b.get("banner") : o("content", null, "jumpUrl", null));
    }

    // ================================================================ practice, levels, records
    private static final String[] SUBJECT_STRINGS = {"string", "translate", "sceneGraph", "sentenceAudio", "sourceIds",
            "typeOfJudge", "wordOrSentence", "startAudio", "endAudio", "soundRecordingSentenceAudio"};
    private static final String[] SOURCE_STRINGS = {"avatar", "audio", "explainsArray", "icon", "id", "phonetic", "text",
            "translation", "translate", "soundRecordingAudio"};

    /** A subject of the pool with every field the app's Kotlin classes expect non-null. */
    private JsonObject subject(String sid, int sort) {
        JsonObject sub = cat.getAsJsonObject("subjects").getAsJsonObject(sid).deepCopy();
        for (String k : SUBJECT_STRINGS) if (!sub.has(k)) sub.addProperty(k, "");
        for (String k : new String[]{"showIndex", "wordGroup", "showChooseItem", "sourceVOS"}) if (!sub.has(k)) sub.add(k, new JsonArray());
        if (!sub.has("answerOfCorrect")) sub.addProperty("answerOfCorrect", false);
        if (!sub.has("disPlay")) sub.addProperty("disPlay", false);
        sub.addProperty("soundRecordingFraction", 0);
        sub.addProperty("id", sid);
        sub.addProperty("sort", sort);
        for (JsonElement se : arr(sub, "sourceVOS")) {
            JsonObject src = se.getAsJsonObject();
            for (String k : SOURCE_STRINGS) if (!src.has(k)) src.addProperty(k, "");
            if (!src.has("roleId")) src.addProperty("roleId", "0");
            if (!src.has("disPlay")) src.addProperty("disPlay", false);
            src.addProperty("soundRecordingFraction", 0);
            src.addProperty("select", false);
        }
        return sub;
    }

    private JsonArray subjects(JsonArray ids) {
        JsonArray a = new JsonArray();
        int sort = 1;
        for (JsonElement e : ids) a.add(subject(e.getAsString(), sort++));
        return a;
    }

    private Integer partId(String id) {
        int p = parseIntOr(id, -1);
        return parts.containsKey(p) ? p : null;
    }

    synchronized Reply gameMessages(User u, String id) {
        Integer pid = partId(id);
        if (pid == null) return Reply.err("课程不存在");
        if (!gate(u, pid).open()) return Reply.err("该课程尚未解锁");
        JsonObject p = parts.get(pid);
        JsonArray ids = new JsonArray();
        if (p.has("levels")) {
            for (JsonElement l : arr(p, "levels")) ids.addAll(arr(l.getAsJsonObject(), "subjects"));
        } else {
            ids = arr(p, "subjects");
        }
        Reply r = Reply.ok(subjects(ids));
        r.partInfo = o("textbookId", partBook.get(pid), "unitId", partUnit.get(pid), "partId", pid);
        return r;
    }

    synchronized Reply savePartStatus(User u, JsonObject req) {
        Integer pid = partId(s(req, "partId"));
        if (pid == null) return Reply.err("课程不存在");
        if (!gate(u, pid).open()) return Reply.err("该课程尚未解锁");
        Prog p = u.progress.get(pid);
        if (p == null) u.progress.put(pid, p = new Prog());
        if (p.state == 0) p.state = 1;
        p.latestSubjectId = s(req, "latestSubjectId");
        u.latestPart.put(partBook.get(pid), pid);
        return Reply.ok("ok");
    }

    /** Counts a study day; true when this is the first of today. */
    private boolean study(User u, int minutes, double coins, int listen) {
        String d = today();
        boolean first = u.studyDays.add(d);
        minutes = Math.max(1, Math.min(60, minutes));
        u.minutes += minutes;
        Integer m = u.minutesByDay.get(d);
        u.minutesByDay.put(d, (m == null ? 0 : m) + minutes);
        u.coins += coins;
        Double c = u.coinsByDay.get(d);
        u.coinsByDay.put(d, (c == null ? 0 : c) + coins);
        u.listenTimes += Math.max(0, listen);
        return first;
    }

    private static int score(int coins, int gold) {
        return gold == 0 ? 100 : Math.min(100, Math.round(coins * 100f / gold));
    }

    private Record newRecord(User u, int partId, int score, int coins, int minutes) {
        Record r = new Record();
        r.id = String.valueOf(nextReportId++);
        r.userNo = u.no;
        r.partId = partId;
        r.score = score;
        r.coins = coins;
        r.minutes = minutes;
        r.createdAt = now();
        reports.put(r.id, r);
        u.records.add(r);
        Prog p = u.progress.get(partId);
        if (p == null) u.progress.put(partId, p = new Prog());
        p.state = 2;
        p.topScore = Math.max(p.topScore, score);
        p.passAmount = Math.max(p.passAmount, coins);
        u.latestPart.put(partBook.get(partId), partId);
        return r;
    }

    /** The next part of the same book, or 0. */
    int nextPart(int partId) {
        List<Integer> ps = bookParts.get(partBook.get(partId));
        int k = ps.indexOf(partId);
        return k + 1 < ps.size() ? ps.get(k + 1) : 0;
    }

    private JsonObject practiceComplete(User u, Record r, boolean signOfDay) {
        JsonObject p = parts.get(r.partId);
        JsonObject b = books.get(partBook.get(r.partId));
        int maxToday = 0;
        for (Record x : u.records) if (day(x.createdAt).equals(today())) maxToday = Math.max(maxToday, x.score);
        Integer mToday = u.minutesByDay.get(today());
        return o("maxScoreOfDay", maxToday, "nextPart", String.valueOf(nextPart(r.partId)),
                "partTitle", s(p, "title") + " " + s(p, "tips"), "scoreOfPart", r.score, "signCount", u.studyDays.size(),
                "signOfDay", signOfDay, "studyTimesOfDay", mToday == null ? 0 : mToday, "studyTimesOfSum", u.minutes,
                "textBookName", s(b, "name"), "unitText", s(units.get(partUnit.get(r.partId)), "text"), "reportId", r.id,
                "icon", s(p, "icon"), "bookIcon", s(b, "icon"));
    }

    synchronized Reply commitPractice(User u, JsonObject req) {
        Integer pid = partId(s(req, "partId"));
        if (pid == null) return Reply.err("课程不存在");
        if (!gate(u, pid).open()) return Reply.err("该课程尚未解锁");
        int gold = maxGold(pid);
        int coins = Math.max(0, Math.min(gold, num(req, "coinAmount", 0)));
        int minutes = Math.max(1, Math.min(60, num(req, "studyTimes", 1)));
        boolean first = study(u, minutes, coins, num(req, "listenCount", 0));
        Record r = newRecord(u, pid, score(coins, gold), coins, minutes);
        return Reply.ok(practiceComplete(u, r, first));
    }

    private JsonObject level(JsonObject part, int levelId) {
        for (JsonElement l : arr(part, "levels")) if (i(l, "levelId") == levelId) return l.getAsJsonObject();
        return null;
    }

    /** Levels unlock in order: the first always, each next one once the one before it has a pass. */
    private boolean levelUnlocked(User u, JsonObject part, int levelId) {
        Map<Integer, Pass> ps = u.passes.get(i(part, "id"));
        for (JsonElement l : arr(part, "levels")) {
            if (i(l, "levelId") == levelId) return true;
            if (ps == null || !ps.containsKey(i(l, "levelId"))) return false;
        }
        return false;
    }

    synchronized Reply bigCustoms(User u, String id) {
        Integer pid = partId(id);
        if (pid == null || !parts.get(pid).has("levels")) return Reply.err("课程不存在");
        if (!gate(u, pid).open()) return Reply.err("该课程尚未解锁");
        JsonObject part = parts.get(pid);
        Map<Integer, Pass> ps = u.passes.get(pid);
        List<JsonObject> lv = new ArrayList<JsonObject>();
        for (JsonElement le : arr(part, "levels")) {
            JsonObject l = le.getAsJsonObject();
            Pass pass = ps == null ? null : ps.get(i(l, "levelId"));
            lv.add(o("bgColor", s(l, "bgColor"), "levelId", i(l, "levelId"), "levelPassId", pass == null ? 0 : pass.id,
                    "img", s(l, "img"), "name", s(l, "name"), "passed", pass != null, "score", pass == null ? null : pass.score,
                    "unlocked", levelUnlocked(u, part, i(l, "levelId"))));
        }
        Record rep = u.levelReports.get(pid);
        JsonObject b = books.get(partBook.get(pid));
        return Reply.ok(o("level", list(lv),
                "part", o("icon", s(part, "icon"), "id", pid, "name", s(part, "title") + " " + s(part, "tips"),
                        "textbookName", s(b, "name"), "textbookId", i(b, "id"), "unitId", partUnit.get(pid)),
                "report", rep == null ? o() : o("levelPassIds", rep.passIds, "reportId", rep.id, "info", practiceComplete(u, rep, false)),
                "topScore", prog(u, pid).topScore));
    }

    synchronized Reply loadGame(User u, String partId, String levelId) {
        Integer pid = partId(partId);
        JsonObject l = pid == null ? null : level(parts.get(pid), parseIntOr(levelId, -1));
        if (l == null) return Reply.err("关卡不存在");
        if (!gate(u, pid).open() || !levelUnlocked(u, parts.get(pid), i(l, "levelId"))) return Reply.err("先完成前面环节才能解锁");
        return Reply.ok(subjects(arr(l, "subjects")));
    }

    synchronized Reply commitLevel(User u, JsonObject req) {
        Integer pid = partId(s(req, "partId"));
        JsonObject l = pid == null ? null : level(parts.get(pid), num(req, "levelId", -1));
        if (l == null) return Reply.err("关卡不存在");
        if (!gate(u, pid).open() || !levelUnlocked(u, parts.get(pid), i(l, "levelId"))) return Reply.err("先完成前面环节才能解锁");
        int gold = 10 * goldSubjects(arr(l, "subjects"));
        Pass p = new Pass();
        p.id = nextPassId++;
        p.coins = Math.max(0, Math.min(gold, num(req, "coins", 0)));
        p.score = score(p.coins, gold);
        study(u, num(req, "studyDuration", 1), p.coins, num(req, "listenTimes", 0));
        Map<Integer, Pass> ps = u.passes.get(pid);
        if (ps == null) u.passes.put(pid, ps = new HashMap<Integer, Pass>());
        ps.put(i(l, "levelId"), p);
        u.latestPart.put(partBook.get(pid), pid);
        return Reply.ok(o("passId", String.valueOf(p.id)));
    }

    synchronized Reply reportLevel(User u, String id) {
        Integer pid = partId(id);
        if (pid == null || !parts.get(pid).has("levels")) return Reply.err("课程不存在");
        if (!gate(u, pid).open()) return Reply.err("该课程尚未解锁");
        Map<Integer, Pass> ps = u.passes.get(pid);
        JsonArray levels = arr(parts.get(pid), "levels");
        if (ps == null || ps.size() < levels.size()) return Reply.err("请先完成全部关卡");
        int sum = 0, coins = 0;
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement l : levels) {
            Pass p = ps.get(i(l, "levelId"));
            sum += p.score;
            coins += p.coins;
            ids.add(p.id);
        }
        boolean first = !u.studyDays.contains(today());
        u.studyDays.add(today());
        Record r = newRecord(u, pid, Math.round(sum / (float) levels.size()), coins, 0);
        r.passIds = ids;
        u.levelReports.put(pid, r);
        return Reply.ok(practiceComplete(u, r, first));
    }

    synchronized Reply speakingRecords(User u, JsonObject req) {
        int times = num(req, "times", -1);
        if (times < 0 || times > 1000) return Reply.err("次数不正确");
        u.speakTimes += times;
        return Reply.ok("ok");
    }

    synchronized Reply punchCard(User u, JsonObject req) {
        Integer pid = partId(s(req, "partId"));
        int type = num(req, "type", -1);
        if (pid == null || type < 0 || type > 4) return Reply.err("参数错误");
        u.punches.add(pid + ":" + type + ":" + now());
        u.studyDays.add(today());
        return Reply.ok("ok");
    }

    synchronized Reply learnSummary(User u) {
        return Reply.ok(o("signDays", u.studyDays.size(), "totalSpeakTimes", u.speakTimes, "totalStudyDuration", u.minutes));
    }

    private static JsonObject page(List<JsonObject> all, int page, int size) {
        size = Math.max(1, Math.min(50, size));
        page = Math.max(0, page);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int k = page * size; k < Math.min(all.size(), (page + 1) * size); k++) out.add(all.get(k));
        return o("currentPage", page, "data", list(out), "pageSize", size, "totalCount", all.size(),
                "totalPage", (all.size() + size - 1) / size);
    }

    synchronized Reply learnRecords(User u, int pageNum, int pageSize) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (int k = u.records.size() - 1; k >= 0; k--) {
            Record r = u.records.get(k);
            JsonObject p = parts.get(r.partId), b = books.get(partBook.get(r.partId));
            all.add(o("id", r.id, "partsId", String.valueOf(r.partId), "icon", s(p, "icon"), "bookIcon", s(b, "icon"),
                    "partTitle", s(p, "title") + " " + s(p, "tips"), "unitName", s(units.get(partUnit.get(r.partId)), "text"),
                    "textbookName", s(b, "name"), "createdAt", r.createdAt, "score", r.score));
        }
        return Reply.ok(page(all, pageNum, pageSize));
    }

    synchronized Reply coinCount(User u) { return Reply.ok((float) u.coins); }

    synchronized Reply coinSummary(User u) {
        Double t = u.coinsByDay.get(today());
        return Reply.ok(s(cat, "coinSummaryText").replace("{total}", String.valueOf((int) u.coins))
                .replace("{today}", String.valueOf(t == null ? 0 : t.intValue())));
    }

    Reply uploadToken() { return Reply.ok(s(cat, "uploadToken")); }

    /** The report page: the record, its part and whether the next part is open to its owner. */
    synchronized JsonObject report(String reportId, String userNo) {
        Record r = reports.get(reportId);
        if (r == null || !String.valueOf(r.userNo).equals(userNo) || !users.containsKey(r.userNo)) return null;
        User u = users.get(r.userNo);
        JsonObject p = parts.get(r.partId), b = books.get(partBook.get(r.partId));
        int next = nextPart(r.partId);
        boolean nextOpen = next != 0 && gate(u, next).open();
        return o("title", s(p, "title") + " " + s(p, "tips"), "book", s(b, "name"), "unit", s(units.get(partUnit.get(r.partId)), "text"),
                "score", r.score, "coins", r.coins, "minutes", r.minutes, "date", fmt(r.createdAt), "partId", r.partId,
                "hasLevel", p.has("levels"), "nextPart", nextOpen ? next : 0,
                "nextHasLevel", next != 0 && parts.get(next).has("levels"), "rateScale", RATE_SCALE);
    }

    // ================================================================ orders, membership
    private JsonObject memberLevel(int level) {
        for (JsonElement l : arr(cat, "memberLevels")) if (i(l, "userLevel") == level && level != 1) return l.getAsJsonObject();
        return null;
    }

    Reply memberLevels() { return Reply.ok(cat.get("memberLevels")); }

    Reply memberActivities() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(cat, "memberActs")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("beginAt", parseTime(s(a, "beginAt")));
            a.addProperty("endAt", parseTime(s(a, "endAt")));
            a.addProperty("createdAt", parseTime(s(e.getAsJsonObject(), "beginAt")));
            out.add(a);
        }
        return Reply.ok(list(out));
    }

    synchronized Reply createOrder(User u, JsonObject req) {
        int payType = num(req, "payType", 0);
        if (payType != 1 && payType != 2 && payType != 5 && payType != 8 && payType != 9) return Reply.err("不支持的支付方式");
        Order ord = new Order();
        ord.userNo = u.no;
        ord.payType = payType;
        if ("buy_page".equals(s(req, "channelKey")) || req.has("buyPageId")) {
            JsonObject page = pages.get(num(req, "buyPageId", -1));
            if (page == null) return Reply.err("课程不存在");
            Set<Integer> offered = pageItems(page);
            JsonObject item = null;
            int pkg = num(req, "buyPagePkgId", num(req, "buyPagePkgContId", -1));
            if (pkg != -1) {
                item = offered.contains(pkg) ? items.get(pkg) : null;
            } else {
                int book = num(req, "textbookId", -1);
                for (int it : offered) {
                    List<Integer> bs = ints(arr(items.get(it), "books"));
                    if (bs.size() == 1 && bs.get(0) == book) item = items.get(it);
                }
            }
            if (item == null) return Reply.err("课程不存在");
            if (num(req, "finalPrice", -1) != i(item, "salePrice")) return Reply.err("订单金额有误，请刷新后重试");
            ord.course = true;
            ord.itemId = i(item, "id");
            ord.buyPageId = i(page, "id");
            ord.amount = i(item, "salePrice");
            ord.days = i(item, "days");
            ord.itemName = s(item, "name");
        } else {
            JsonObject act = null;
            if (req.has("activityId")) {
                for (JsonElement e : arr(cat, "memberActs")) {
                    JsonObject a = e.getAsJsonObject();
                    if (i(a, "id") == num(req, "activityId", -1) && num(a, "status", 0) == 1
                            && parseTime(s(a, "beginAt")) <= now() && now() < parseTime(s(a, "endAt"))) act = a;
                }
                if (act == null) return Reply.err("活动已结束");
                if (num(req, "itemId", -1) != i(act, "itemId")) return Reply.err("活动商品不正确");
            }
            JsonObject level = memberLevel(num(req, "itemId", -1));
            if (level == null) return Reply.err("会员类型不存在");
            ord.memberLevel = i(level, "userLevel");
            ord.amount = act != null ? i(act, "activeMoney") : i(level, "needMoney");
            ord.days = act != null ? i(act, "expireDays") : i(level, "exprieDays");
            ord.itemName = act != null ? s(act, "title") : s(level, "levelName");
        }
        ord.no = "SO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + (1000 + random.nextInt(9000));
        ord.createdAt = now();
        orders.put(ord.no, ord);
        String nonce = randomHex(8), sign = sha256(ord.no + nonce).substring(0, 32).toUpperCase(Locale.ROOT);
        switch (payType) {
            case 1:
                return Reply.ok(o("appid", "wx_stub_app", "partnerid", "stub_partner", "prepay_id", "wx_prepay_" + ord.no,
                        "nonce_str", nonce, "timestamp", String.valueOf(now() / 1000), "package", "Sign=WXPay", "sign", sign));
            case 2:
                return Reply.ok(o("payInfo", "app_id=stub_app&method=alipay.trade.app.pay&out_trade_no=" + ord.no
                        + "&total_amount=" + String.format(Locale.ROOT, "%.2f", ord.amount / 100.0) + "&sign=" + sign));
            case 5:
                return Reply.ok(o("orderNo", ord.no, "notifyUrl", ""));
            case 8:
                return Reply.ok(o("cpOrderNumber", ord.no, "notifyUrl", "", "orderAmount", ord.amount, "productName", ord.itemName,
                        "productDesc", ord.itemName, "sign", sign, "appId", "stub_app"));
            default:
                return Reply.ok(o("requestId", ord.no, "notifyUrl", "", "amount", ord.amount, "productName", ord.itemName,
                        "productDesc", ord.itemName, "cpId", "stub_cp", "devPubKey", ""));
        }
    }

    /** Test hook: the payment of this order arrived; grants what it was for. */
    synchronized void markPaid(String orderNo) {
        Order ord = orders.get(orderNo);
        if (ord == null) throw new IllegalArgumentException("unknown order " + orderNo);
        User u = users.get(ord.userNo);
        if (ord.paid || u == null) return;
        ord.paid = true;
        ord.paidAt = now();
        if (ord.course) {
            JsonObject item = items.get(ord.itemId);
            grantBooks(u, ints(arr(item, "books")), startOfDay(now()), ord.days, false, ord.no,
                    ord.payType == 2 ? "支付宝支付" : "微信支付", ord.payType, s(item, "name"), s(item, "pkgDesc"),
                    s(item, "icon"), ord.amount, i(item, "originalPrice"));
        } else {
            grantVip(u, ord.memberLevel, ord.days);
        }
    }

    private void grantVip(User u, int level, int days) {
        if (isVip(u)) {
            u.vipEnd += days * DAY;
        } else {
            u.vipStart = now();
            u.vipEnd = now() + days * DAY;
        }
        u.vipLevel = level;
    }

    synchronized Reply orderList(User u, JsonObject req) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        List<Order> mine = new ArrayList<Order>();
        for (Order ord : orders.values()) if (ord.userNo == u.no) mine.add(ord);
        for (int k = mine.size() - 1; k >= 0; k--) {
            Order ord = mine.get(k);
            all.add(o("createdAt", ord.createdAt, "id", k + 1, "itemName", ord.itemName, "orderAmount", ord.amount,
                    "orderNo", ord.no, "orderStatus", ord.paid ? 1 : 0, "payTime", ord.paidAt, "payType", ord.payType,
                    "payTypeDesc", ord.payType == 2 ? "支付宝" : ord.payType == 1 ? "微信" : "应用商店",
                    "statusDesc", ord.paid ? "已支付" : "待支付"));
        }
        return Reply.ok(page(all, num(req, "page", 0), num(req, "pageSize", 10)));
    }

    // ================================================================ redeem codes
    private JsonObject code(String c) { return c == null ? null : codes.get(c.trim().toUpperCase(Locale.ROOT)); }

    /** 0 usable, 1 used, -1 unknown, -2 expired, -3 disabled. */
    private int codeStatus(JsonObject c) {
        if (c == null) return -1;
        String st = codeState.get(s(c, "code").toUpperCase(Locale.ROOT));
        if ("disabled".equals(st)) return -3;
        if ("used".equals(st)) return 1;
        if (c.has("expiresAt") && parseTime(s(c, "expiresAt")) <= now()) return -2;
        return 0;
    }

    private void useCode(JsonObject c) { codeState.put(s(c, "code").toUpperCase(Locale.ROOT), "used"); }

    synchronized Reply verifyCode(User u, String codeText) {
        JsonObject c = code(codeText);
        int status = codeStatus(c);
        if (status != 0) return Reply.ok(o("type", c == null ? 0 : i(c, "type"), "code", codeText, "status", status, "isNew", false));
        int type = i(c, "type");
        long begin = startOfDay(now());
        List<JsonObject> bs = new ArrayList<JsonObject>();
        for (int b : ints(arr(c, "books"))) {
            JsonObject book = books.get(b);
            // a course code (types 0-2) extends an owned book from its end, as redeeming will
            long from = type <= 2 ? nextBegin(u, b) : begin;
            bs.add(o("name", s(book, "name"), "icon", s(book, "icon"), "id", b, "beginDate", from, "endDate", from + num(c, "days", 0) * DAY));
        }
        // type 4: each course of the code can start the set, which holds it and the courses after it
        List<JsonObject> begins = new ArrayList<JsonObject>();
        for (int k = 0; type == 4 && k < bs.size(); k++) begins.add(o("startBookId", bs.get(k).get("id").getAsInt(), "bookSets", list(bs.subList(k, bs.size()))));
        JsonObject tag = tags.get(num(c, "tagId", -1));
        JsonObject level = memberLevel(num(c, "userLevel", -1));
        return Reply.ok(o("type", type, "code", s(c, "code"), "status", 0, "isNew", u.books.isEmpty(), "icon", s(c, "icon"),
                "bindingBooks", bs.isEmpty() ? null : list(bs), "beginBooks", begins.isEmpty() ? null : list(begins),
                "bindingTags", tag == null ? null : Collections.singletonList(o("id", i(tag, "id"), "tagName", s(tag, "tagName"))),
                "levels", level == null ? null : Collections.singletonList(o("expireTime", num(c, "days", 0),
                        "levelName", s(level, "levelName"), "title", s(c, "title"), "userLevel", i(level, "userLevel"),
                        "localTime", String.valueOf(now())))));
    }

    private Reply usable(JsonObject c, int... types) {
        int st = codeStatus(c);
        if (st == -1) return Reply.err("该兑换码不存在");
        if (st == 1) return Reply.err("该兑换码已使用");
        if (st == -2) return Reply.err("该兑换码已过期");
        if (st == -3) return Reply.err("该兑换码已禁用");
        for (int t : types) if (i(c, "type") == t) return null;
        return Reply.err("兑换码类型不匹配");
    }

    private long redeemBegin(JsonObject req) {
        long t = parseTime(s(req, "courseBeginDate"));
        return t < 0 ? startOfDay(now()) : startOfDay(t);
    }

    private JsonObject redeemedCourse(Purchase p, Grant g) {
        JsonObject b = books.get(g.bookId);
        JsonObject c = cat.getAsJsonObject("course");
        return o("id", p.id, "orderNo", p.orderNo, "payType", 4, "buyType", p.buyType, "bookId", g.bookId,
                "bookName", s(b, "name"), "icon", s(b, "icon"), "buyAt", String.valueOf(p.buyAt),
                "beginAt", String.valueOf(g.begin), "endAt", String.valueOf(g.end), "hasOrdered", g.outside,
                "chatNo", s(c, "chatNo"), "linkClass", s(c, "linkClass"), "iconClass", s(c, "iconClass"));
    }

    synchronized Reply redeemCourse(User u, JsonObject req) {
        JsonObject c = code(s(req, "code"));
        Reply bad = usable(c, 0, 1, 2);
        if (bad != null) return bad;
        int book = num(req, "redeemBookId", -1);
        if (!ints(arr(c, "books")).contains(book)) return Reply.err("该兑换码不能兑换此课程");
        long begin = redeemBegin(req);
        if (begin < startOfDay(now())) return Reply.err("开课日期不能早于今天");
        Purchase p = grantBooks(u, Collections.singletonList(book), begin, num(c, "days", 365), false, s(c, "code"),
                "兑换码兑换", 4, s(books.get(book), "name"), null, s(books.get(book), "icon"), 0, 0);
        useCode(c);
        return Reply.ok(redeemedCourse(p, p.grants.get(0)));
    }

    synchronized Reply redeemPackage(User u, JsonObject req) {
        JsonObject c = code(s(req, "code"));
        Reply bad = usable(c, 3, 4);
        if (bad != null) return bad;
        List<Integer> bs = ints(arr(c, "books"));
        if (i(c, "type") == 4) {
            int start = bs.indexOf(num(req, "startBookId", -1));
            if (start < 0) return Reply.err("该兑换码不能兑换此课程");
            bs = bs.subList(start, bs.size());
        }
        List<String> ownedNames = new ArrayList<String>();
        for (int b : bs) if (owned(u, b) != null) ownedNames.add(s(books.get(b), "name"));
        if (ownedNames.size() == bs.size()) return Reply.err("套餐内的课程您均已开通");
        if (!ownedNames.isEmpty() && !bool(req, "confirmed")) return new Reply(-999, "部分课程已开通", ownedNames);
        long begin = redeemBegin(req);
        if (begin < startOfDay(now())) return Reply.err("开课日期不能早于今天");
        Purchase p = grantBooks(u, bs, begin, num(c, "days", 365), true, s(c, "code"), "兑换码兑换", 4,
                "兑换套餐", "兑换套餐", s(books.get(bs.get(0)), "icon"), 0, 0);
        useCode(c);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Grant g : p.grants) out.add(redeemedCourse(p, g));
        return Reply.ok(list(out));
    }

    synchronized Reply redeemTag(User u, JsonObject req) {
        JsonObject c = code(s(req, "code"));
        Reply bad = usable(c, 5);
        if (bad != null) return bad;
        if (num(req, "tagId", -1) != num(c, "tagId", -2)) return Reply.err("标签不正确");
        u.tags.add(num(c, "tagId", 0));
        useCode(c);
        return Reply.ok("ok");
    }

    synchronized Reply redeemVip(User u, JsonObject req) {
        JsonObject c = code(s(req, "code"));
        Reply bad = usable(c, 6);
        if (bad != null) return bad;
        if (num(req, "levelId", -1) != num(c, "userLevel", -2)) return Reply.err("会员等级不正确");
        grantVip(u, num(c, "userLevel", 2), num(c, "days", 0));
        useCode(c);
        return Reply.ok("ok");
    }

    // ================================================================ summer gift
    private JsonObject summerCourse(String textbookIds) {
        for (JsonElement e : arr(cat.getAsJsonObject("summerSpree"), "courses")) {
            if (s(e.getAsJsonObject(), "textbookIds").equals(textbookIds)) return e.getAsJsonObject();
        }
        return null;
    }

    synchronized Reply summerSpree(User u) {
        JsonObject ss = cat.getAsJsonObject("summerSpree");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement ce : arr(ss, "courses")) {
            JsonObject c = ce.getAsJsonObject();
            boolean unlocked = u.summerUnlocked.contains(s(c, "id"));
            List<JsonObject> ps = new ArrayList<JsonObject>();
            int sort = 1;
            for (int pid : ints(arr(c, "parts"))) {
                JsonObject p = parts.get(pid);
                Gate g = gate(u, pid);
                ps.add(o("beginDate", g.beginDate, "canLock", g.open() ? 1 : 2, "grade", s(books.get(partBook.get(pid)), "grade"),
                        "icon", s(p, "icon"), "id", String.valueOf(pid), "sort", sort++, "textBookName", s(p, "title") + " " + s(p, "tips"),
                        "useCondition", g.useCondition, "score", prog(u, pid).topScore, "hasLevel", p.has("levels"), "rateScale", RATE_SCALE));
            }
            out.add(o("partList", list(ps), "id", s(c, "id"), "itemId", s(c, "itemId"), "canLock", unlocked ? 1 : 0,
                    "lockPicUrl", s(c, "lockPicUrl"), "lockLink", s(c, "lockLink"), "giftLink", s(c, "giftLink"),
                    "boxIsOpen", u.summerOpened.contains(s(c, "id")) ? 1 : 0, "gift", s(c, "gift"), "title", s(c, "title"),
                    "rule", s(c, "rule"), "textbookIds", s(c, "textbookIds")));
        }
        return Reply.ok(o("bannerPicUrl", s(ss, "bannerPicUrl"), "rule", s(ss, "rule"), "courseList", list(out)));
    }

    synchronized Reply unlockSummer(User u, JsonObject req) {
        JsonObject c = summerCourse(s(req, "textbookId"));
        if (c == null) return Reply.err("活动课程不存在");
        u.summerUnlocked.add(s(c, "id"));
        return Reply.ok("ok");
    }

    synchronized Reply receiveSummer(User u, JsonObject req) {
        JsonObject c = summerCourse(s(req, "textbookId"));
        if (c == null) return Reply.err("活动课程不存在");
        if (!u.summerUnlocked.contains(s(c, "id"))) return Reply.err("请先解锁课程");
        if (u.summerOpened.contains(s(c, "id"))) return Reply.err("宝箱已领取");
        for (int pid : ints(arr(c, "parts"))) if (prog(u, pid).topScore < 80) return Reply.err("每节课都达到80分才能打开宝箱");
        u.summerOpened.add(s(c, "id"));
        return Reply.ok("ok");
    }

    // ================================================================ invite, feedback, music
    Reply inviteUrl() { return Reply.ok(cat.get("invite")); }

    synchronized Reply inviteUsers(User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (User x : users.values()) {
            if (x.invitedBy != null && x.invitedBy == u.no) {
                out.add(o("icon", x.icon, "inviteDate", String.valueOf(x.createdAt), "nickName", x.nick != null ? x.nick : "学员" + x.no,
                        "toTutuNumber", x.no));
            }
        }
        return Reply.ok(list(out));
    }

    synchronized Reply feedback(User u, JsonObject req) {
        String content = s(req, "content");
        if (content == null || content.trim().isEmpty()) return Reply.err("请输入反馈内容");
        if (content.length() > 500) return Reply.err("反馈内容不能超过500字");
        feedback.add(o("user", u.no, "content", content.trim(), "contact", s(req, "icon"), "time", now()));
        return Reply.ok("反馈成功");
    }

    private JsonObject album(JsonObject a, int count) {
        return o("id", i(a, "id"), "name", s(a, "name"), "imgUrl", s(a, "imgUrl"), "type", i(a, "type"), "count", count,
                "recommend", s(a, "recommend"));
    }

    synchronized Reply albums(User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        out.add(album(cat.getAsJsonObject("radioAlbum"), songs.size()));
        out.add(album(cat.getAsJsonObject("favouriteAlbum"), u == null ? 0 : u.favourites.size()));
        for (JsonElement a : arr(cat, "albums")) out.add(album(a.getAsJsonObject(), arr(a.getAsJsonObject(), "songs").size()));
        return Reply.ok(list(out));
    }

    synchronized Reply albumMusic(User u, JsonObject req) {
        int type = num(req, "type", -1), albumId = num(req, "albumId", -1);
        List<Integer> ids;
        if (type == 1) {
            ids = new ArrayList<Integer>(songs.keySet());
        } else if (type == 2) {
            if (u == null) return NO_LOGIN;
            ids = new ArrayList<Integer>(u.favourites);
            Collections.reverse(ids);
        } else {
            ids = null;
            for (JsonElement a : arr(cat, "albums")) if (i(a, "id") == albumId) ids = ints(arr(a.getAsJsonObject(), "songs"));
            if (ids == null) return Reply.err("专辑不存在");
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int id : ids) {
            JsonObject sg = songs.get(id).deepCopy();
            sg.addProperty("collect", u != null && u.favourites.contains(id));
            sg.addProperty("isPlay", false);
            out.add(sg);
        }
        return Reply.ok(list(out));
    }

    synchronized Reply collect(User u, JsonObject req, boolean add) {
        int id = num(req, "musicId", -1);
        if (!songs.containsKey(id)) return Reply.err("歌曲不存在");
        if (add) u.favourites.add(id); else u.favourites.remove(id);
        return Reply.ok("ok");
    }

    JsonObject catalog() { return cat; }

    synchronized JsonObject song(int id) { return songs.get(id); }

    synchronized JsonObject buyPageInfo(String id) { return resolvePage(id); }
}
