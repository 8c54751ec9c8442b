// Stand-in for the app's backend (not available here): a small working HTTP server on loopback.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The app's backend as a real HTTP server on 127.0.0.1 (port: system property {@code wts.api.port}, default 18089).
 * Data comes from {@code backend/seed.json}; everything the app posts is kept in memory until {@link #reset()}.
 * Answers use the app's envelope {httpCode, msg, data, timestamp} with HTTP status 200; unknown paths give HTTP 404.
 */
public final class StandInBackend {
    static final String COOKIE = "WTS_SID";
    private static final String SEED = "seed.json";
    private static final long CODE_TTL = 10 * 60_000L;
    private static StandInBackend running;

    /** A business failure: answered as the envelope with this httpCode and message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    private interface Handler { JsonElement handle(Req r); }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stand-in-backend");
        t.setDaemon(true);
        return t;
    });
    private final int port;
    private final String base;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    // state, reset by reset()
    private JsonObject db;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();          // phone -> {code, sentAt}
    private final Map<String, Object[]> wxByDevice = new HashMap<>();        // deviceId -> {account, at}
    private final Map<String, JsonObject> wxCodes = new HashMap<>();         // WeChat code -> account
    private final Set<String> likes = new HashSet<>();                       // account|targetId
    private final Map<String, Set<String>> readMarks = new HashMap<>();      // account -> message ids
    private final Map<String, Object[]> uploads = new HashMap<>();           // id -> {contentType, bytes}
    private final Map<String, Integer> searchCounts = new HashMap<>();
    private int seq;
    private String pendingCookie;

    private StandInBackend(int port) throws IOException {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        registerRoutes();
        reset();
    }

    // ------------------------------------------------------------------ public API

    /** Starts the server once per JVM (later calls return the running one). */
    public static synchronized StandInBackend start() {
        if (running != null) return running;
        try {
            StandInBackend b = new StandInBackend(Integer.getInteger("wts.api.port", 18089));
            b.server.start();
            b.note("started on " + b.base);
            running = b;
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in backend cannot listen on 127.0.0.1:" + Integer.getInteger("wts.api.port", 18089), e);
        }
    }

    public void stop() {
        synchronized (StandInBackend.class) {
            server.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
        }
    }

    /** Reloads the seed and forgets sessions, SMS codes, likes, read marks, uploads and the log. */
    public synchronized void reset() {
        db = JsonParser.parseString(loadSeed().replace("{BASE}", base)).getAsJsonObject();
        resolveTimes(db);
        for (Map<?, ?> m : List.of(sessions, smsCodes, wxByDevice, wxCodes, readMarks, uploads, searchCounts)) m.clear();
        likes.clear();
        log.clear();
        seq = 5000;
        for (JsonObject w : objs("wechat")) {
            JsonObject acc = null;
            for (JsonObject u : objs("users")) if (s(u, "unionid").equals(s(w, "unionid"))) acc = u;
            if (acc == null) {
                acc = obj("id", "", "unionid", s(w, "unionid"), "openid", s(w, "openid"), "nickname", s(w, "nickname"), "headimgurl", s(w, "headimgurl"));
                arr("users").add(acc);
            }
            wxCodes.put(s(w, "code"), acc);
        }
    }

    /** The server's log lines (requests and the SMS sent), oldest first. */
    public List<String> log() {
        synchronized (log) { return new ArrayList<>(log); }
    }

    /** The last SMS code sent to this phone, read from the log line "SMS to <phone>: <code>"; null if none. */
    public String lastSmsCode(String phone) {
        String prefix = "SMS to " + phone + ": ";
        List<String> lines = log();
        for (int i = lines.size() - 1; i >= 0; i--) if (lines.get(i).startsWith(prefix)) return lines.get(i).substring(prefix.length());
        return null;
    }

    public int port() { return port; }
    /** http://127.0.0.1:PORT, the value for the app's wts.api.baseUrl. */
    public String baseUrl() { return base; }
    /** The live data (mutable; lock on this backend while changing it). */
    public synchronized JsonObject store() { return db; }

    // ------------------------------------------------------------------ HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (r.method.equals("GET") && serveStatic(ex, r.path)) return;
            JsonElement out;
            String cookie;
            synchronized (this) {
                pendingCookie = null;
                Handler h = routes.get(r.method + " " + r.path);
                if (h == null && r.path.startsWith("/app/article/api/read/") && r.method.equals("GET")) h = this::readArticle;
                if (h == null) {
                    boolean other = routes.containsKey("GET " + r.path) || routes.containsKey("POST " + r.path);
                    note(r.method + " " + r.path + " -> HTTP " + (other ? 405 : 404));
                    send(ex, other ? 405 : 404, "text/plain", (other ? "method not allowed" : "not found").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                try {
                    if (r.bodyError != null) throw new ApiError(500, r.bodyError);
                    out = h.handle(r);
                } catch (ApiError e) {
                    out = fail(e.code, e.getMessage());
                } catch (RuntimeException e) {
                    out = fail(500, "服务器内部错误: " + e);
                }
                cookie = pendingCookie;
                JsonElement code = out.isJsonObject() ? out.getAsJsonObject().get("httpCode") : null;
                String msg = code != null && code.getAsInt() != 200 ? " " + s(out.getAsJsonObject(), "msg") : "";
                note(r.method + " " + r.path + " -> " + (code == null ? "200" : code.getAsString()) + msg);
            }
            if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + cookie + "; Path=/; Max-Age=2592000; HttpOnly");
            send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            note("ERROR " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Pictures, uploaded files, H5 pages, media and downloads that the seed's URLs point at. */
    private boolean serveStatic(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", png(name));
        } else if (path.startsWith("/files/")) {
            Object[] f;
            synchronized (this) { f = uploads.get(name); }
            if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, (String) f[0], (byte[]) f[1]);
        } else if (path.startsWith("/h5/")) {
            // Each H5 page here is only a placeholder that shows its file name as title and
            // heading, whereas the real backend serves the page's actual content.
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name + "</h3><p>本页由本地替身服务提供。</p></body></html>";
            send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/") || path.startsWith("/download/")) {
            String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            // Media and download paths answer with a few bytes of text under a type guessed from
            // the extension, so an .apk or .mp4 fetched here is not an installable package or a
            // playable video, as the real backend's files are.
            send(ex, 200, type, ("stand-in file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            return false;
        }
        note("GET " + path + " -> HTTP 200");
        return true;
    }

    private void note(String line) { log.add(line); }

    /** A 32x32 picture whose colour follows from the name, so different pictures look different. */
    private static byte[] png(String name) throws IOException {
        // Every picture is a solid 32x32 square whose colour comes from the name's hash, in place
        // of the actual image that the real backend returns for that path.
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(0x40 | (name.hashCode() & 0xBF), 0x40 | ((name.hashCode() >> 8) & 0xBF), 0x40 | ((name.hashCode() >> 16) & 0xBF)).getRGB();
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    /** backend/seed.json from the class path, else the file named by -Dwts.api.seed or the one in the source tree. */
    private String loadSeed() {
        try (InputStream in = StandInBackend.class.getResourceAsStream(SEED)) {
            if (in != null) return new String(Req.readAll(in), StandardCharsets.UTF_8);
            for (String p : new String[]{System.getProperty("wts.api.seed", ""), "stubs/backend/resources/backend/seed.json"})
                if (!p.isEmpty() && Files.isRegularFile(Paths.get(p))) return new String(Files.readAllBytes(Paths.get(p)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("backend/seed.json not found on the class path");
    }

    private static final Pattern NOW = Pattern.compile("@now([+-]\\d+)([dhm])");

    /** Turns "@now+3d" / "@now-2h" / "@now+30m" strings of the seed into "yyyy-MM-dd HH:mm:ss" times (relative to the load). */
    private static JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (!m.matches()) return e;
            long unit = m.group(2).equals("d") ? 86_400_000L : m.group(2).equals("h") ? 3_600_000L : 60_000L;
            return new JsonPrimitive(now(System.currentTimeMillis() + Long.parseLong(m.group(1)) * unit));
        }
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolveTimes(en.getValue()));
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolveTimes(e.getAsJsonArray().get(i)));
        return e;
    }

    private static String now(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis)); }

    // ------------------------------------------------------------------ JSON helpers

    private static JsonObject ok(Object data) { return env(200, "ok", json(data)); }
    private static JsonElement json(Object v) { return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v); }

    private static JsonObject env(int code, String msg, JsonElement data) { return obj("httpCode", code, "msg", msg, "data", data, "timestamp", System.currentTimeMillis()); }

    /** A failure; data.errorMsg carries the text too, as the app's converter and User readers look there. */
    private static JsonObject fail(int code, String msg) { return env(code, msg, obj("errorMsg", msg)); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    /** Copies the named keys ("out=in" renames) that exist in src. */
    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            String[] io = k.split("=");
            JsonElement v = src.get(io.length > 1 ? io[1] : io[0]);
            if (v != null) o.add(io[0], v.deepCopy());
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double dbl(String v) { return v.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(v) : 0; }
    private static int num(JsonObject o, String k) { return (int) dbl(s(o, k)); }

    private JsonArray arr(String key) {
        JsonArray a = db.getAsJsonArray(key);
        if (a == null) db.add(key, a = new JsonArray());
        return a;
    }

    private JsonObject objOf(String key) {
        JsonObject o = db.getAsJsonObject(key);
        if (o == null) db.add(key, o = new JsonObject());
        return o;
    }

    private List<JsonObject> objs(String key) { return objs(arr(key)); }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) if (!value.isEmpty() && s(o, key).equals(value)) return o;
        return null;
    }

    private static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        if (pageSize <= 0) return all;
        int from = Math.max(0, (Math.max(pageNum, 1) - 1) * pageSize);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static JsonArray toArray(List<? extends JsonElement> l) { return GSON.toJsonTree(l).getAsJsonArray(); }

    /** Every space-separated word of the keyword occurs in one of the fields (case-insensitive); an empty keyword matches. */
    private static boolean matches(String keyword, JsonObject o, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        StringBuilder hay = new StringBuilder();
        for (String f : fields) hay.append(s(o, f).replaceAll("<[^>]*>", "")).append('\n');
        String h = hay.toString().toLowerCase(Locale.ROOT);
        for (String w : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+")) if (!h.contains(w)) return false;
        return true;
    }

    private static Comparator<JsonObject> newestFirst(String field) { return (a, b) -> s(b, field).compareTo(s(a, field)); }
    private String nextId(String prefix) { return prefix + (++seq); }

    // ------------------------------------------------------------------ accounts, tokens, SMS

    private static String key(JsonObject acc) { return s(acc, "id").isEmpty() ? "wx:" + s(acc, "unionid") : s(acc, "id"); }

    /** The account of the request's token (header WTS_TOKEN_A, else the session cookie); null when none or unknown. */
    private JsonObject account(Req r) {
        String t = r.headerToken != null && !r.headerToken.isEmpty() ? r.headerToken : r.cookieToken;
        return t == null ? null : sessions.get(t);
    }

    private JsonObject needLogin(Req r) {
        JsonObject acc = account(r);
        if (acc == null) throw new ApiError(403, "登录已失效，请重新登录");
        return acc;
    }

    /** A logged-in account that has a phone (WeChat-only accounts must bind one first). */
    private JsonObject needUser(Req r) {
        JsonObject acc = needLogin(r);
        if (s(acc, "id").isEmpty()) throw new ApiError(500, "当前账号需先绑定手机号");
        return acc;
    }

    /** A new random token for the account; it is also sent back as the session cookie. */
    private String newSession(JsonObject acc) {
        String t = "T" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, acc);
        return pendingCookie = t;
    }

    private JsonObject userJson(String token, JsonObject acc, boolean isNew) {
        JsonObject data = pick(acc, "id", "mobile", "mobile1", "mobile2", "nickname", "headimgurl", "province", "city", "openid", "unionid");
        data.addProperty("ifRegister", isNew ? "true" : "false");
        data.add("errorMsg", JsonNull.INSTANCE);
        JsonObject o = ok(data);
        o.addProperty("token", token);
        return o;
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new ApiError(500, "请输入正确的手机号");
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        String line = "SMS to " + phone + ": " + code;
        note(line);
        System.out.println("[stand-in backend] " + line);
    }

    private void checkCode(String phone, String code) {
        if (code == null || code.isEmpty()) throw new ApiError(500, "请输入验证码");
        String[] c = smsCodes.get(phone);
        if (c == null || !c[0].equals(code)) throw new ApiError(500, "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) throw new ApiError(500, "验证码已失效，请重新获取");
        smsCodes.remove(phone);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : objs("users")) if (!s(u, "id").isEmpty() && s(u, "mobile").equals(phone)) return u;
        return null;
    }

    private String newUserId() {
        int max = 10000;
        for (JsonObject u : objs("users")) if (s(u, "id").matches("U\\d+")) max = Math.max(max, Integer.parseInt(s(u, "id").substring(1)));
        return "U" + (max + 1);
    }

    private JsonElement captext(Req r) {
        String phone = r.p("phone");
        checkPhone(phone);
        sendSms(phone);
        return ok("验证码已发送");
    }

    /** Phone + SMS login; with a WeChat-only account in the session it binds the phone to that account. */
    private JsonElement phoneRegister(Req r) {
        String phone = r.p("phone");
        checkPhone(phone);
        checkCode(phone, r.p("captch"));
        JsonObject wx = account(r);
        if (wx != null && !s(wx, "id").isEmpty()) wx = null;
        if (wx == null && r.p("deviceId") != null) {
            Object[] d = wxByDevice.get(r.p("deviceId"));
            if (d != null && System.currentTimeMillis() - (Long) d[1] < 30 * 60_000L && s((JsonObject) d[0], "id").isEmpty()) wx = (JsonObject) d[0];
        }
        JsonObject u = userByPhone(phone);
        boolean isNew = u == null;
        if (u == null) {
            u = wx != null ? wx : new JsonObject();
            u.addProperty("id", newUserId());
            u.addProperty("mobile", phone);
            if (s(u, "nickname").isEmpty()) u.addProperty("nickname", "用户" + phone.substring(7));
            if (s(u, "headimgurl").isEmpty()) u.addProperty("headimgurl", base + "/img/avatar_default.png");
            u.addProperty("createTime", now(System.currentTimeMillis()));
            if (wx == null) arr("users").add(u);
        } else if (wx != null) {
            if (!s(u, "unionid").isEmpty() && !s(u, "unionid").equals(s(wx, "unionid"))) throw new ApiError(500, "该手机号已绑定其他微信账号");
            for (String k : new String[]{"unionid", "openid"}) u.add(k, wx.get(k));
            arr("users").remove(wx);
            for (Map.Entry<String, JsonObject> e : sessions.entrySet()) if (e.getValue() == wx) e.setValue(u);
            for (Map.Entry<String, JsonObject> e : wxCodes.entrySet()) if (e.getValue() == wx) e.setValue(u);
        }
        if (wx != null) note("bound phone " + phone + " to WeChat " + s(u, "unionid"));
        return userJson(newSession(u), u, isNew);
    }

    /** WeChat login with the code the WeChat side handed back; a new code makes a WeChat account without a phone. */
    private JsonElement wxLogin(Req r) {
        String code = r.p("code");
        if (code == null || code.isEmpty()) throw new ApiError(500, "微信授权失败：缺少code");
        JsonObject acc = wxCodes.get(code);
        boolean isNew = acc == null;
        if (acc == null) {
            String h = Integer.toHexString(code.hashCode() & 0x7fffffff);
            acc = obj("id", "", "unionid", "wxu_" + h + "_" + (++seq), "openid", "wxo_" + h + "_" + seq, "nickname", "微信用户" + h.substring(0, Math.min(4, h.length())),
                    "headimgurl", base + "/img/avatar_wx.png");
            arr("users").add(acc);
            wxCodes.put(code, acc);
        }
        if (r.p("deviceId") != null && s(acc, "id").isEmpty()) wxByDevice.put(r.p("deviceId"), new Object[]{acc, System.currentTimeMillis()});
        return userJson(newSession(acc), acc, isNew);
    }

    private JsonElement changePhoneSms(Req r) {
        JsonObject u = needUser(r);
        String phone = r.p("phone");
        checkPhone(phone);
        if (phone.equals(s(u, "mobile"))) throw new ApiError(500, "新手机号不能与当前手机号相同");
        if (userByPhone(phone) != null) throw new ApiError(500, "该手机号已被其他账号使用");
        sendSms(phone);
        return env(200, "ok", obj("errorMsg", ""));
    }

    private JsonElement changePhone(Req r) {
        JsonObject u = needUser(r);
        String phone = r.p("phone");
        checkPhone(phone);
        if (userByPhone(phone) != null && userByPhone(phone) != u) throw new ApiError(500, "该手机号已被其他账号使用");
        checkCode(phone, r.p("captch"));
        u.addProperty("mobile", phone);
        String token = r.headerToken != null && sessions.get(r.headerToken) == u ? r.headerToken : newSession(u);
        return userJson(token, u, false);
    }

    private JsonElement aliyunLogin(Req r) { throw new ApiError(500, "一键登录暂不可用，请使用短信验证码登录"); }

    // ------------------------------------------------------------------ user centre

    private JsonObject counters(JsonObject u) {
        JsonObject c = u.getAsJsonObject("counters");
        if (c == null) u.add("counters", c = objOf("userCounterDefaults").deepCopy());
        return c;
    }

    private JsonElement policyCount(Req r) {
        JsonObject u = needUser(r);
        String asked = r.p("userId");
        if (asked != null && !asked.isEmpty() && !asked.equals(s(u, "id"))) throw new ApiError(403, "无权查看其他用户的信息");
        return ok(counters(u).deepCopy());
    }

    private JsonElement inviteCount(Req r) {
        JsonObject u = needUser(r);
        int mine = 0, all = 0;
        for (JsonObject o : objs("users")) {
            if (!s(o, "invitedBy").isEmpty()) all++;
            if (s(o, "invitedBy").equals(s(u, "id"))) mine++;
        }
        int reward = db.has("inviteReward") ? db.get("inviteReward").getAsInt() : 0;
        return ok(obj("allNum", all, "inviteNum", mine, "inviteCount", mine * reward));
    }

    // ------------------------------------------------------------------ configuration pages

    private JsonElement infoByPrefix(Req r) {
        String code = r.p("code", "");
        JsonObject page = objOf("pages").getAsJsonObject(code);
        JsonObject out = page == null ? new JsonObject() : page.deepCopy();
        if (code.equals("page_pd")) {
            for (String who : new String[]{"he", "she", "child", "parent"}) {
                JsonArray list = new JsonArray();
                for (JsonObject p : objs("products")) if (p.has("for") && p.get("for").toString().contains("\"" + who + "\"")) list.add(pdItem(p, "page_pd-" + who));
                out.add("page_pd-" + who, list);
            }
        }
        fillArticleInfo(out);
        return ok(out);
    }

    /** Items that name an articleId get the article's current summary as articleInfo. */
    private void fillArticleInfo(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) fillArticleInfo(x);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        JsonObject a = o.has("articleId") ? find(objs("articles"), "id", s(o, "articleId")) : null;
        if (a != null) o.add("articleInfo", articleSummary(a));
        for (Map.Entry<String, JsonElement> en : o.entrySet()) if (!en.getKey().equals("articleInfo")) fillArticleInfo(en.getValue());
    }

    private JsonElement infoByCode(Req r) {
        String code = r.p("code", "");
        if (code.equals("claimField")) {
            List<JsonObject> cases = objs("claimCases");
            double sum = 0;
            String last = "";
            for (JsonObject c : cases) {
                sum += dbl(s(c, "settleAmount"));
                if (s(c, "acceptTime").compareTo(last) > 0) last = s(c, "acceptTime");
            }
            String date = last.length() >= 10 ? Integer.parseInt(last.substring(0, 4)) + "年" + Integer.parseInt(last.substring(5, 7)) + "月" + Integer.parseInt(last.substring(8, 10)) + "日" : "";
            JsonArray a = new JsonArray();
            a.add(obj("date", date, "num", String.valueOf(cases.size()), "amount", String.format(Locale.ROOT, "%.2f万元", sum / 10000)));
            return ok(a);
        }
        if (code.equals("agentArticle")) {
            List<JsonObject> items = objs("agentArticles");
            items.sort(Comparator.comparingInt(o -> num(o, "orderIndex")));
            JsonArray a = new JsonArray();
            for (JsonObject it : items) {
                JsonObject art = find(objs("articles"), "id", s(it, "articleId"));
                if (art == null || !s(it, "isUse").equals("1")) continue;
                JsonObject o = it.deepCopy();
                o.addProperty("articleTitle", s(art, "articleTitle"));
                o.addProperty("articleType", s(art, "articleType"));
                o.add("articleInfo", articleSummary(art));
                a.add(o);
            }
            return ok(a);
        }
        JsonElement v = objOf("infoByCode").get(code);
        return ok(v == null ? new JsonArray() : v.deepCopy());
    }

    private JsonElement themes(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject sct : objs("homeSections")) if (!s(sct, "enable").equals("0")) a.add(sct.deepCopy());
        return ok(a);
    }

    private JsonElement themeCfg(Req r) {
        JsonObject sct = find(objs("homeSections"), "code", r.p("code", ""));
        return ok(sct == null || s(sct, "enable").equals("0") || !sct.has("themesItemList") ? new JsonArray() : sct.get("themesItemList").deepCopy());
    }

    private JsonElement splashAds(Req r) {
        String client = "", size = "";
        if (r.json.has("filters") && r.json.get("filters").isJsonArray()) {
            for (JsonObject f : objs(r.json.getAsJsonArray("filters"))) {
                if (s(f, "field").equals("client")) client = s(f, "value");
                if (s(f, "field").equals("size")) size = s(f, "value");
            }
        }
        List<JsonObject> hit = new ArrayList<>();
        for (JsonObject ad : objs("splashAds")) {
            if (!s(ad, "client").isEmpty() && !client.isEmpty() && !s(ad, "client").equals(client)) continue;
            if (!s(ad, "size").isEmpty() && !s(ad, "size").equals(size)) continue;
            hit.add(ad);
        }
        hit.sort(Comparator.comparing(ad -> s(ad, "size").isEmpty())); // ads made for this screen size first
        JsonArray out = new JsonArray();
        for (JsonObject ad : hit) out.add(pick(ad, "isUse", "image", "url", "validTime"));
        return ok(out);
    }

    private static int cmpVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? (int) dbl(x[i].replaceAll("\\D", "")) : 0, q = i < y.length ? (int) dbl(y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /**
     * Versions newer than the caller's, newest first; a caller below the newest supportVersion is told to update ("1").
     * A caller that has the newest release gets that release, advising no update ("0").
     */
    private JsonElement appVersion(Req r) {
        String system = r.p("system", "0"), mine = r.p("version", "0");
        List<JsonObject> releases = new ArrayList<>();
        for (JsonObject v : objs("appVersions")) if (s(v, "system").equals(system)) releases.add(v);
        releases.sort((a, b) -> cmpVersion(s(b, "version"), s(a, "version")));
        JsonArray out = new JsonArray();
        for (JsonObject v : releases) {
            boolean had = cmpVersion(s(v, "version"), mine) <= 0; // the caller has this release already
            if (had && out.size() > 0) break;
            JsonObject o = pick(v, "bigPackage", "content", "size", "supportVersion", "updateAdvise", "version");
            if (cmpVersion(mine, s(v, "supportVersion")) < 0) o.addProperty("updateAdvise", "1");
            else if (had) o.addProperty("updateAdvise", "0");
            out.add(o);
            if (had) break;
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ products and search

    private JsonObject marketItem(JsonObject p) {
        JsonObject o = pick(p, "id", "code", "name", "insuranceTitle", "designIdea", "productCharactor", "productPrice", "priceUnit", "smallImage", "newsImg", "source", "tags", "sellingPoint", "mobileImageUrl", "onSale");
        if (!o.has("onSale")) o.addProperty("onSale", true);
        return o;
    }

    private JsonObject pdItem(JsonObject p, String module) {
        JsonObject o = pick(p, "smallImage", "insuranceTitle", "priceUnit", "productCode=code", "productId=id", "productName=name", "productPrice", "productSource=source",
                "imgUrl=mobileImageUrl", "sellingPoint", "tags", "productCharactor", "appStatus=onSale");
        o.addProperty("moduleCode", module);
        return o;
    }

    /** Every category with its children; the requested one ("cat" or "cat,sub", empty = all) carries the page of products. */
    private JsonElement productList(Req r) {
        String[] code = r.p("code", "").split(",");
        String cat = code[0].trim(), sub = code.length > 1 ? code[1].trim() : "";
        int pageNum = r.n("pageNum", 1), pageSize = r.n("pageSize", 20);
        JsonArray out = new JsonArray();
        for (JsonObject c : objs("productCategories")) {
            boolean chosen = cat.isEmpty() || cat.equals(s(c, "code"));
            List<JsonObject> inCat = new ArrayList<>();
            for (JsonObject p : objs("products")) if (s(p, "category").equals(s(c, "code"))) inCat.add(p);
            JsonObject o = pick(c, "code", "name");
            o.add("productList", chosen && sub.isEmpty() ? items(page(inCat, pageNum, pageSize)) : new JsonArray());
            JsonArray children = new JsonArray();
            for (JsonObject ch : objs(c.getAsJsonArray("children"))) {
                JsonObject co = pick(ch, "code", "name");
                List<JsonObject> inSub = new ArrayList<>();
                for (JsonObject p : inCat) if (s(p, "sub").equals(s(ch, "code"))) inSub.add(p);
                co.add("productList", chosen && (sub.isEmpty() || sub.equals(s(ch, "code"))) ? items(page(inSub, pageNum, pageSize)) : new JsonArray());
                children.add(co);
            }
            o.add("children", children);
            out.add(o);
        }
        return ok(out);
    }

    private JsonArray items(List<JsonObject> products) {
        JsonArray a = new JsonArray();
        for (JsonObject p : products) a.add(marketItem(p));
        return a;
    }

    private JsonElement bannerQuery(Req r) {
        JsonElement v = objOf("marketBanners").get(r.p("type", ""));
        return ok(v == null ? new JsonObject() : v.deepCopy());
    }

    private JsonElement companies(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : objs("companies")) a.add(pick(c, "shortName"));
        return ok(a);
    }

    /** Hot words ranked by searches: the seed's counts plus every first-page search made here. */
    private JsonElement topSearch(Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject h : objs("hotSearches")) counts.put(s(h, "word"), num(h, "count"));
        for (Map.Entry<String, Integer> e : searchCounts.entrySet()) counts.merge(e.getKey(), e.getValue(), Integer::sum);
        List<String> ranked = new ArrayList<>(counts.keySet());
        ranked.sort((a, b) -> Integer.compare(counts.get(b), counts.get(a)));
        return ok(GSON.toJsonTree(ranked.subList(0, Math.min(10, ranked.size()))));
    }

    /**
     * type 1 products (optionally by company), 2 articles, 3 Q&A posts. The search screen sends the page size under
     * pageNum and the page number under pageSize, so when pageNum &gt; pageSize the two are read the other way round.
     */
    private JsonElement search(Req r) {
        int pn = r.n("pageNum", 1), ps = r.n("pageSize", 20);
        if (pn > ps) {
            int t = pn;
            pn = ps;
            ps = t;
        }
        String q = r.p("query", "").trim(), company = r.p("company", "").trim();
        int type = r.n("type", 1);
        if (pn == 1 && !q.isEmpty()) searchCounts.merge(q, 1, Integer::sum);
        JsonObject out = obj("total", 0, "procucts", new JsonArray(), "articles", new JsonArray(), "posts", new JsonArray());
        List<JsonObject> hits = new ArrayList<>();
        JsonArray list = new JsonArray();
        JsonObject me = account(r);
        if (type == 1) {
            for (JsonObject p : objs("products"))
                if (matches(q, p, "name", "insuranceTitle", "designIdea", "productCharactor", "tags", "company") && (company.isEmpty() || s(p, "company").contains(company))) hits.add(p);
            for (JsonObject p : page(hits, pn, ps)) list.add(pick(p, "id", "name", "code", "source", "productPrice", "designIdea", "priceUnit", "onSale", "insuranceTitle"));
            out.add("procucts", list);
        } else if (type == 2) {
            for (JsonObject a : sortedArticles()) if (matches(q, a, "articleTitle", "articleDesc", "tag", "content")) hits.add(a);
            for (JsonObject a : page(hits, pn, ps)) {
                JsonObject o = pick(a, "id", "articleTitle", "articleDesc", "publishTime", "tag", "articleTime=videoTime", "videoImg", "imgUrl");
                o.addProperty("articleType", num(a, "articleType"));
                list.add(o);
            }
            out.add("articles", list);
        } else if (type == 3) {
            List<JsonObject> posts = objs("posts");
            posts.sort(newestFirst("createTime"));
            for (JsonObject p : posts) if (matches(q, p, "content", "nickname")) hits.add(p);
            for (JsonObject p : page(hits, pn, ps)) {
                JsonObject o = pick(p, "id", "userId", "nickname", "headimgurl", "imgUrls", "content");
                o.addProperty("commentNum", p.getAsJsonArray("replys") == null ? 0 : p.getAsJsonArray("replys").size());
                o.addProperty("ups", num(p, "ups"));
                o.addProperty("likeFlag", me != null && likes.contains(key(me) + "|" + s(p, "id")) ? 1 : 0);
                list.add(o);
            }
            out.add("posts", list);
        } else {
            throw new ApiError(500, "不支持的搜索类型: " + type);
        }
        out.addProperty("total", hits.size());
        return ok(out);
    }

    // ------------------------------------------------------------------ articles

    private List<JsonObject> sortedArticles() {
        List<JsonObject> l = objs("articles");
        l.sort(newestFirst("publishTime"));
        return l;
    }

    private int commentCount(String articleId) {
        int n = 0;
        for (JsonObject c : objs("articleComments")) if (s(c, "articleId").equals(articleId)) n++;
        return n;
    }

    /** The fields the list beans read (ClaimArticle, ArticleListBean.ListBean, GongYi/Agent article info). */
    private JsonObject articleSummary(JsonObject a) {
        JsonObject o = pick(a, "id", "articleTitle", "shortTitle", "articleDesc", "articleType", "tag", "videoImg", "videoTime", "imgUrl", "content", "publishTime", "updateTime", "readTimes", "laudTimes", "videoUrl");
        if (!s(a, "articleType").equals("5")) o.addProperty("content", s(a, "articleDesc"));
        o.addProperty("commentCount", String.valueOf(commentCount(s(a, "id"))));
        return o;
    }

    private boolean inColumn(JsonObject a, String code) {
        String col = s(a, "column");
        if (col.equals(code)) return true;
        JsonObject parent = find(objs("columns"), "code", code);
        return parent != null && find(objs(parent.getAsJsonArray("children")), "code", col) != null;
    }

    /** /app/api/column/articleList: a column's articles as PageResult {total, data}. */
    private JsonElement columnArticles(Req r) {
        String code = r.p("code", "");
        if (code.isEmpty()) throw new ApiError(500, "缺少栏目code");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : sortedArticles()) if (inColumn(a, code)) hits.add(a);
        JsonArray data = new JsonArray();
        for (JsonObject a : page(hits, r.n("pageNum", 1), r.n("pageSize", 20))) data.add(articleSummary(a));
        return ok(obj("total", hits.size(), "data", data));
    }

    /** /app/articleCategory/api/article/list: a category's articles as {type, list} (ArticleListBean and ClaimList2). */
    private JsonElement categoryArticles(Req r) {
        String code = r.p("code", "");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : sortedArticles()) if (s(a, "category").equals(code)) hits.add(a);
        JsonArray list = new JsonArray();
        for (JsonObject a : page(hits, r.n("pageNum", 1), r.n("pageSize", 0))) list.add(articleSummary(a));
        return ok(obj("type", r.n("type", 0), "list", list));
    }

    private JsonObject article(String id) {
        JsonObject a = id == null ? null : find(objs("articles"), "id", id);
        if (a == null) throw new ApiError(500, "文章不存在");
        return a;
    }

    private JsonElement articleDetail(Req r) {
        JsonObject a = article(r.any("articleId", "id"));
        JsonObject o = pick(a, "id", "onlyArticle", "articleTitle", "articleType", "author", "content", "laudTimes", "readTimes", "publishTime", "updateTime", "videoImg", "videoUrl", "tag");
        JsonArray prods = new JsonArray();
        if (a.has("productIds")) for (JsonElement id : a.getAsJsonArray("productIds")) {
            JsonObject p = find(objs("products"), "id", id.getAsString());
            if (p != null) prods.add(pick(p, "designIdea", "imageUrl=newsImg", "insuranceShort=insuranceTitle", "productCharactor", "productCode=code", "productId=id", "productName=name", "productPrice", "productSource=source", "tag=tags"));
        }
        o.add("articleProductList", prods);
        o.addProperty("commentCount", commentCount(s(a, "id")));
        return ok(o);
    }

    private JsonElement readArticle(Req r) {
        JsonObject a = article(r.path.substring("/app/article/api/read/".length()));
        a.addProperty("readTimes", num(a, "readTimes") + 1);
        return ok(obj("readTimes", num(a, "readTimes")));
    }

    private JsonElement commentQuery(Req r) {
        String id = s(article(r.any("articleId", "id")), "id");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objs("articleComments")) if (s(c, "articleId").equals(id)) l.add(c);
        l.sort(newestFirst("createTime"));
        return ok(toArray(page(l, r.n("pageNum", 1), r.n("pageSize", 8))));
    }

    private JsonElement commentAdd(Req r) {
        JsonObject u = needUser(r);
        JsonObject a = article(r.any("articleId", "id"));
        String content = r.any("content", "commentContent");
        if (content == null || content.trim().isEmpty()) throw new ApiError(500, "评论内容不能为空");
        JsonObject c = obj("id", nextId("C"), "articleId", s(a, "id"), "userId", s(u, "id"), "nickname", s(u, "nickname"), "headimgurl", s(u, "headimgurl"),
                "content", content.trim(), "createTime", now(System.currentTimeMillis()));
        arr("articleComments").add(c);
        return ok(c.deepCopy());
    }

    private JsonElement columnList(Req r) { return ok(arr("columns").deepCopy()); }

    private JsonElement baikeTypes(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject g : objs("baike")) a.add(pick(g, "text", "keyWords"));
        return ok(a);
    }

    private JsonElement baikeDetail(Req r) {
        String kw = r.any("keyWord", "keyword");
        if (kw == null) throw new ApiError(500, "请提供词条");
        JsonElement html = objOf("baikePages").get(kw.trim());
        if (html == null) throw new ApiError(500, "未找到词条：" + kw);
        return ok(html);
    }

    private JsonElement claimCases(Req r) {
        List<JsonObject> l = objs("claimCases");
        l.sort(newestFirst("acceptTime"));
        return ok(toArray(page(l, r.n("pageNum", 1), r.n("pageSize", 10))));
    }

    private JsonElement addTrace(Req r) {
        JsonObject t = new JsonObject();
        for (String k : r.json.keySet()) t.add(k, r.json.get(k));
        for (Map.Entry<String, String> e : r.form.entrySet()) t.addProperty(e.getKey(), e.getValue());
        JsonObject me = account(r);
        t.addProperty("account", me == null ? "" : key(me));
        t.addProperty("at", now(System.currentTimeMillis()));
        arr("traces").add(t);
        return ok(JsonNull.INSTANCE);
    }

    // ------------------------------------------------------------------ messages

    private boolean isMine(JsonObject m, JsonObject me) {
        String to = s(m, "toUser");
        return to.isEmpty() || (me != null && to.equals(s(me, "id")));
    }

    private JsonElement messages(String kind, Req r) {
        JsonObject me = account(r);
        Set<String> read = me == null ? Collections.emptySet() : readMarks.getOrDefault(key(me), Collections.emptySet());
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : objs(objOf("messages").getAsJsonArray(kind))) if (isMine(m, me)) l.add(m);
        l.sort(newestFirst("createTime"));
        JsonArray data = new JsonArray();
        for (JsonObject m : page(l, r.n("pageNum", 1), r.n("pageSize", 20))) {
            JsonObject o = pick(m, "aliMsgId", "title", "body", "createTime", "type", "extParameters");
            boolean isRead = read.contains(s(m, "aliMsgId"));
            o.addProperty("isRead", isRead);
            o.addProperty("readed", isRead);
            data.add(o);
        }
        return ok(obj("total", l.size(), "data", data));
    }

    private JsonElement hasUnread(Req r) {
        JsonObject me = account(r);
        if (me == null) return ok(false);
        Set<String> read = readMarks.getOrDefault(key(me), Collections.emptySet());
        for (JsonObject m : objs(objOf("messages").getAsJsonArray("my"))) if (isMine(m, me) && !read.contains(s(m, "aliMsgId"))) return ok(true);
        return ok(false);
    }

    /** Marks one message read, or with an empty id all of the account's messages. */
    private JsonElement read(Req r) {
        JsonObject me = needLogin(r);
        Set<String> read = readMarks.computeIfAbsent(key(me), k -> new HashSet<>());
        String id = r.p("id", "").trim();
        if (id.isEmpty()) {
            for (String kind : new String[]{"my", "activity"}) for (JsonObject m : objs(objOf("messages").getAsJsonArray(kind))) if (isMine(m, me)) read.add(s(m, "aliMsgId"));
        } else {
            read.add(id);
        }
        return ok(obj("read", read.size()));
    }

    // ------------------------------------------------------------------ consultants

    private JsonObject person(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("level");
        int n = 0;
        for (JsonObject c : objs("agentComments")) if (s(c, "qywxId").equals(s(p, "qywxId"))) n++;
        o.addProperty("commentNum", String.valueOf(n));
        return o;
    }

    private JsonObject agent(String qywxId) {
        JsonObject p = qywxId == null ? null : find(objs("agents"), "qywxId", qywxId);
        if (p == null) throw new ApiError(500, "顾问不存在");
        return p;
    }

    private JsonElement appAgent(Req r) {
        JsonArray jp = new JsonArray(), zs = new JsonArray();
        for (JsonObject p : objs("agents")) (s(p, "level").equals("jp") ? jp : zs).add(person(p));
        return ok(obj("jpList", jp, "zsList", zs));
    }

    private JsonElement currAgent(Req r) {
        JsonObject me = account(r);
        JsonObject p = me == null ? null : find(objs("agents"), "qywxId", s(me, "agent"));
        return ok(p == null ? JsonNull.INSTANCE : person(p));
    }

    private JsonElement bindAgent(Req r) {
        JsonObject u = needUser(r);
        JsonObject p = agent(r.p("qywxId"));
        if (!s(u, "agent").isEmpty() && !s(u, "agent").equals(s(p, "qywxId"))) throw new ApiError(500, "您已绑定顾问，无需再次绑定");
        u.addProperty("agent", s(p, "qywxId"));
        return ok(person(p));
    }

    /** The detail screen sends the consultant's qywxId under an empty key; qywxId and the agent's name are read too. */
    private JsonObject agentOf(Req r) {
        String id = r.any("qywxId", "");
        if (id == null && r.p("agentName") != null) {
            JsonObject p = find(objs("agents"), "staffName", r.p("agentName"));
            if (p != null) id = s(p, "qywxId");
        }
        return agent(id);
    }

    private JsonElement reserveAgent(Req r) {
        JsonObject u = needUser(r);
        JsonObject p = agentOf(r);
        String time = r.p("reserveTime", "").trim();
        if (time.isEmpty()) throw new ApiError(500, "请选择预约时间");
        JsonObject res = obj("id", nextId("B"), "userId", s(u, "id"), "mobile", s(u, "mobile"), "qywxId", s(p, "qywxId"), "reserveTime", time, "createTime", now(System.currentTimeMillis()));
        arr("reservations").add(res);
        return ok(res.deepCopy());
    }

    private JsonElement agentList(Req r) {
        String q = r.any("queryStr", "keyword");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : objs("agents")) if (matches(q, p, "staffName", "workNo", "greatStaffDesc", "certificationNo")) hits.add(p);
        JsonArray a = new JsonArray();
        for (JsonObject p : page(hits, r.n("pageNo", r.n("pageNum", 1)), r.n("pageSize", 20))) a.add(person(p));
        return ok(a);
    }

    private JsonElement agentCommentAdd(Req r) {
        JsonObject u = needUser(r);
        JsonObject p = agentOf(r);
        String content = r.any("commentContent", "content");
        if (content == null || content.trim().isEmpty()) throw new ApiError(500, "评论内容不能为空");
        JsonObject c = obj("qywxId", s(p, "qywxId"), "agentName", s(p, "staffName"), "avatar", s(u, "headimgurl"), "nickname", s(u, "nickname"),
                "commentContent", content.trim(), "userId", s(u, "id"), "createTime", now(System.currentTimeMillis()));
        arr("agentComments").add(c);
        return ok(c.deepCopy());
    }

    private JsonElement agentComments(Req r) {
        String id = s(agent(r.p("qywxId")), "qywxId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objs("agentComments")) if (s(c, "qywxId").equals(id)) l.add(c);
        l.sort(newestFirst("createTime"));
        JsonArray a = new JsonArray();
        for (JsonObject c : page(l, r.n("pageNum", 1), r.n("pageSize", 20))) a.add(pick(c, "avatar", "nickname", "agentName", "commentContent", "createTime"));
        return ok(a);
    }

    // ------------------------------------------------------------------ Q&A

    private JsonElement dic(Req r) {
        String type = r.p("type", "");
        JsonElement v = objOf("dictionaries").get(type);
        return ok(v == null ? new JsonArray() : v.deepCopy());
    }

    private static JsonObject replyOut(JsonObject x) {
        JsonObject o = pick(x, "id", "userId", "nickname", "headimgurl", "content", "createTime");
        o.addProperty("ups", String.valueOf(num(x, "ups")));
        return o;
    }

    private static JsonObject answerOut(JsonObject p, List<JsonObject> replys) {
        JsonObject o = pick(p, "id", "postType", "userId", "nickname", "headimgurl", "content", "imgUrls", "createTime");
        o.addProperty("ups", String.valueOf(num(p, "ups")));
        o.addProperty("commentNum", String.valueOf(objs(p.getAsJsonArray("replys")).size()));
        JsonArray a = new JsonArray();
        for (JsonObject x : replys) a.add(replyOut(x));
        o.add("replys", a);
        return o;
    }

    private static JsonObject answerOut(JsonObject p) { return answerOut(p, objs(p.getAsJsonArray("replys"))); }

    private JsonObject post(String id) {
        JsonObject p = id == null ? null : find(objs("posts"), "id", id);
        if (p == null) throw new ApiError(500, "问题不存在");
        return p;
    }

    private JsonArray postPage(List<JsonObject> l, Req r) {
        l.sort(newestFirst("createTime"));
        JsonArray a = new JsonArray();
        for (JsonObject p : page(l, r.n("pageNum", 1), r.n("pageSize", 20))) a.add(answerOut(p));
        return a;
    }

    private JsonElement postsByType(Req r) {
        String type = r.p("postType", "");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : objs("posts")) if (type.isEmpty() || s(p, "postType").equals(type)) l.add(p);
        return ok(postPage(l, r));
    }

    private JsonElement postDetail(Req r) {
        JsonObject p = post(r.any("id", "postId"));
        return ok(answerOut(p, page(objs(p.getAsJsonArray("replys")), r.n("pageNum", 1), r.n("pageSize", 20))));
    }

    /** One like per account; answers the new count (an account liking again gets the count unchanged). */
    private int like(JsonObject me, JsonObject target) {
        if (likes.add(key(me) + "|" + s(target, "id"))) target.addProperty("ups", num(target, "ups") + 1);
        return num(target, "ups");
    }

    private JsonElement likePost(Req r) {
        JsonObject me = needUser(r);
        return ok(like(me, post(r.any("postId", "id"))));
    }

    private JsonElement likeReply(Req r) {
        JsonObject me = needUser(r);
        String id = r.any("replyId", "id");
        for (JsonObject p : objs("posts")) {
            JsonObject x = id == null ? null : find(objs(p.getAsJsonArray("replys")), "id", id);
            if (x != null) return ok(like(me, x));
        }
        throw new ApiError(500, "回复不存在");
    }

    private JsonElement pub(Req r) {
        JsonObject u = needUser(r);
        String content = r.p("content", "").trim();
        if (content.isEmpty()) throw new ApiError(500, "问题内容不能为空");
        if (content.length() > 360) throw new ApiError(500, "问题内容不能超过360字");
        String type = r.p("postType", "");
        JsonArray types = objOf("dictionaries").getAsJsonArray("sqPostType");
        if (type.isEmpty() && types != null && types.size() > 0) type = s(types.get(0).getAsJsonObject(), "code");
        JsonObject p = obj("id", nextId("Q"), "postType", type, "userId", s(u, "id"), "nickname", s(u, "nickname"), "headimgurl", s(u, "headimgurl"),
                "content", content, "imgUrls", r.p("imgUrls", ""), "createTime", now(System.currentTimeMillis()), "ups", 0, "replys", new JsonArray());
        arr("posts").add(p);
        return ok(answerOut(p));
    }

    private JsonElement reply(Req r) {
        JsonObject u = needUser(r);
        JsonObject p = post(r.any("postId", "mainPostId", "id"));
        String content = r.p("content", "").trim();
        if (content.isEmpty()) throw new ApiError(500, "回复内容不能为空");
        JsonObject x = obj("id", nextId("R"), "userId", s(u, "id"), "nickname", s(u, "nickname"), "headimgurl", s(u, "headimgurl"), "content", content,
                "ups", 0, "createTime", now(System.currentTimeMillis()));
        if (!p.has("replys")) p.add("replys", new JsonArray());
        p.getAsJsonArray("replys").add(x);
        return ok(replyOut(x));
    }

    private JsonElement myPosts(Req r, boolean replies) {
        JsonObject u = needUser(r);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : objs("posts")) {
            boolean mine = replies ? find(objs(p.getAsJsonArray("replys")), "userId", s(u, "id")) != null : s(p, "userId").equals(s(u, "id"));
            if (mine) l.add(p);
        }
        return ok(postPage(l, r));
    }

    // ------------------------------------------------------------------ uploads

    private JsonArray store(Req r) {
        JsonArray a = new JsonArray();
        for (Req.Part f : r.files) {
            if (f.bytes.length > 10 * 1024 * 1024) throw new ApiError(500, "文件过大");
            String ext = f.fileName.contains(".") ? f.fileName.substring(f.fileName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
            String id = nextId("F") + ext;
            uploads.put(id, new Object[]{f.contentType, f.bytes});
            a.add(obj("wwwurl", base + "/files/" + id, "name", f.fileName, "size", f.bytes.length));
        }
        if (a.size() == 0) throw new ApiError(500, "没有上传文件");
        return a;
    }

    private JsonElement upload(Req r) {
        needLogin(r);
        return ok(store(r));
    }

    private JsonElement ocrUpload(Req r) {
        needLogin(r);
        return ok(store(r).get(0));
    }

    // ------------------------------------------------------------------ routes

    private void on(String method, String path, Handler h) { routes.put(method + " " + path, h); }

    private void registerRoutes() {
        on("POST", "/captcha/send/captext", this::captext);                                   // getCaptext
        on("POST", "/uc/login/phoneRegister", this::phoneRegister);                           // phoneRegister
        on("POST", "/uc/login/wxauthorizeappuser", this::wxLogin);                            // loginWithWechat
        on("POST", "/uc/ucUser/api/sendSms", this::changePhoneSms);                           // changePhoneSendMessage
        on("POST", "/uc/ucUser/api/updateUserMobile", this::changePhone);                     // changePhone
        on("POST", "/policy/login/aliyun/login", this::aliyunLogin);                          // aliyunLogin
        on("POST", "/policy/V4_4/api/policyCount", this::policyCount);                        // getPolicyCount
        on("GET", "/jdweigo/inviteDl/api/count", this::inviteCount);                          // getInviteNum
        on("POST", "/app/infoConfig/api/getInfoByCode", this::infoByCode);                    // getInfoByCode, getInfo, InfoByCode
        on("POST", "/app/infoConfig/api/getInfoByPrefix", this::infoByPrefix);                // getWebJson, getWebUserInfoJson, getGongyiJson, confirmCompany, fenXiang
        on("POST", "/app/themes/allThemes/api/1_8", this::themes);                            // themes1_8
        on("POST", "/app/themes/api/themeCfg", this::themeCfg);                               // themeCfg
        on("POST", "/app/infoConfig/api/turnonAdvertise", this::splashAds);                   // turnonAdvertise
        on("POST", "/app/appVersion/api/getAppVersion", this::appVersion);                    // getAppVersion
        on("GET", "/app/infoConfig/api/getInfo/jsVersion", r -> ok(arr("jsVersions").deepCopy())); // getJsVersion
        on("POST", "/policy/productRelationType/api/product/list", this::productList);        // productList
        on("POST", "/policy/productRelationType/api/app/product/list", this::productList);    // listProductRelation
        on("POST", "/app/banner/api/query", this::bannerQuery);                               // bannerQuery
        on("GET", "/policy/company/all", this::companies);                                    // getAllCompany
        on("POST", "/policy/solr/topSearch", this::topSearch);                                // topSearch
        on("POST", "/policy/solr/search", this::search);                                      // search
        on("GET", "/app/api/columnList", this::columnList);                                   // columnList
        on("POST", "/app/api/column/articleList", this::columnArticles);                      // claimArticle
        on("POST", "/app/articleCategory/api/article/list", this::categoryArticles);          // articleList, claimList2
        on("POST", "/app/article/api/detail", this::articleDetail);                           // articleDetail
        // GET /app/article/api/read/{articleId}                                               // readArticle (prefix, see exchange)
        on("POST", "/app/articlecomment/api/query/1_8", this::commentQuery);                  // articleCommentQuery
        on("POST", "/app/articlecomment/api/addComment", this::commentAdd);                   // articleCommentAddComment
        on("GET", "/app/insuranceBaike/api/typeList", this::baikeTypes);                      // getInsuranceBaike
        on("POST", "/app/insuranceBaike/api/getInfoByKeyword", this::baikeDetail);            // getKnowcledgerDetail
        on("POST", "/policy/claimSettle/api/claimCase", this::claimCases);                    // claimCase
        on("POST", "/policy/userTrace/api/addTrace", this::addTrace);                         // addTrace
        on("POST", "/app/appMessage/api/messagev5/my", r -> messages("my", r));               // messagev5My
        on("POST", "/app/appMessage/api/messagev5/activity", r -> messages("activity", r));   // messagev5Activity
        on("GET", "/app/appMessage/api/notread", this::hasUnread);                            // hasUnreadMessage
        on("GET", "/app/appMessage/api/read", this::read);                                    // read
        on("GET", "/app/agent/api/appAgent", this::appAgent);                                 // appAgent
        on("GET", "/app/agent/api/currAgent", this::currAgent);                               // currAgent
        on("POST", "/app/agent/api/bindAgent", this::bindAgent);                              // bindAgent
        on("POST", "/app/agent/api/reserveAgent", this::reserveAgent);                        // reserveAgent
        on("POST", "/app/agent/api/queryList", this::agentList);                              // queryAgentList
        on("POST", "/app/agent/api/comment/add", this::agentCommentAdd);                      // agentCommentAdd
        on("POST", "/app/agent/api/comment/list", this::agentComments);                       // agentCommentList
        on("GET", "/app/common/api/dic", this::dic);                                          // getSqPostTypeDicList
        on("GET", "/app/sq/mainpost/api/type", this::postsByType);                            // postType
        on("GET", "/app/sq/mainpost/api/detail", this::postDetail);                           // getSqPostDetail
        on("GET", "/app/sq/mainpost/api/postUp", this::likePost);                             // likePost
        on("GET", "/app/sq/mainpost/api/replyUp", this::likeReply);                           // likeReplyPost
        on("POST", "/app/sq/mainpost/api/pub", this::pub);                                    // sqPost
        on("POST", "/app/sq/mainpost/api/reply", this::reply);                                // sqPostReply
        on("POST", "/app/sq/mainpost/api/myPub", r -> myPosts(r, false));                     // getSqMypubDetail
        on("POST", "/app/sq/mainpost/api/myReply", r -> myPosts(r, true));                    // getSqMyreplyDetail
        on("POST", "/app/resmgr/upload", this::upload);                                       // uploadImage
        on("POST", "/bus/core/tongfang/uploadOCR4App", this::ocrUpload);                      // uploadFile (GeneralPlugin's default path)
    }
}
