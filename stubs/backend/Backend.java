/*
 * STAND-IN for the app's own backend (API.API_URL, https://cloud.metricsapp.example/api/), which
 * can't be had here: a small working replacement that follows the backend contract the project
 * keeps (server-spec.md), not the real service. It listens on loopback, keeps all state in memory
 * (Store.java), checks the HMAC-MD5 signature of every signed route and computes every reply from
 * that state. It also serves plain stand-in routes for the outside services the app calls:
 * LinkedIn's OAuth token and profile calls (/linkedin/...) and the Slack webhook (/slack/...,
 * recorded). Pure JDK, no Android classes: it runs standalone (main) or inside the Robolectric test
 * JVM (start). The app is pointed at it by the system properties brinono.api, brinono.slack,
 * brinono.linkedin and brinono.linkedin.auth (setSystemProperties()); avatar links are built from
 * brinono.blob. useStorage starts the blob storage (Storage.java) and sends its credentials with
 * the settings.
 */
package backend;

import static backend.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in: HTTP server, routes, signature check, outside-service stand-ins and the
 * hooks tests and the start runner use (takePushes, slackMessages, ban, ...).
 */
public final class Backend {

    private interface Op {
        Map<String, Object> run(Store.User v, Params p, Matcher m);
    }

    private record Route(String method, Pattern path, boolean signed, Op op) {
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final String root;
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
    private final List<Route> routes = new ArrayList<>();
    private final List<String> slack = new ArrayList<>();
    private final List<String> malformed = new ArrayList<>();
    private final Map<String, String> linkedInCodes = new HashMap<>();
    private final Map<String, String> linkedInTokens = new LinkedHashMap<>();
    private String linkedInMember;

    private Backend(HttpServer server) {
        this.server = server;
        this.root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        this.store = new Store(root);
        store.seed();
        routes();
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static Backend start(int port) throws IOException {
        return new Backend(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println(b.url());
        System.out.println("-Dbrinono.api=" + b.url() + " -Dbrinono.slack=" + b.slackUrl()
                + " -Dbrinono.linkedin=" + b.linkedInApiUrl() + " -Dbrinono.linkedin.auth=" + b.linkedInAuthUrl()
                + " -Dbrinono.upload=" + b.root + "upload/");
        Thread.currentThread().join();
    }

    /** The API base, e.g. http://127.0.0.1:8088/api/ (what API.API_URL should be). */
    public String url() {
        return root + "api/";
    }

    public String slackUrl() {
        return root + "slack/services/hook";
    }

    /** Base of the LinkedIn profile call (API.LINKEDIN_API_URL). */
    public String linkedInApiUrl() {
        return root + "linkedin/";
    }

    /** Base of LinkedIn's OAuth2 pages: "authorization" and "accessToken" (API.LINKEDIN_AUTH_URL). */
    public String linkedInAuthUrl() {
        return root + "linkedin/oauth2/";
    }

    /** Points the app at this server; call before com.brinono.API is loaded. */
    public Backend setSystemProperties() {
        System.setProperty("brinono.api", url());
        System.setProperty("brinono.slack", slackUrl());
        System.setProperty("brinono.linkedin", linkedInApiUrl());
        System.setProperty("brinono.linkedin.auth", linkedInAuthUrl());
        System.setProperty("brinono.upload", root + "upload/");
        return this;
    }

    /** How many requests have come in. */
    public int requests() {
        return requests.get();
    }

    /** Waits (up to 10 s) until no request is being answered. */
    public void awaitIdle() throws InterruptedException {
        for (int i = 0; i < 1000 && inFlight.get() > 0; i++) {
            Thread.sleep(10);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The push payloads ({"action":...}) queued for the user since the last call, oldest first. */
    public List<String> takePushes(String email) {
        synchronized (store) {
            return store.takePushes(email);
        }
    }

    /** The payloads posted to the Slack webhook, oldest first. */
    public List<String> slackMessages() {
        synchronized (store) {
            return new ArrayList<>(slack);
        }
    }

    /** Creates an account directly, as register would (name may be null). */
    public void addUser(String email, String password, String name) {
        synchronized (store) {
            if (store.userByEmail(email) == null) {
                store.createUser(email, password, name);
            }
        }
    }

    /** The next reply on this API path (e.g. "v3/user/update") is cut short: malformed JSON. */
    public void malform(String path) {
        synchronized (store) {
            malformed.add(path);
        }
    }

    /** The user's profile as the server keeps it: id, email, name, avatar, description. */
    public Map<String, Object> profile(String email) {
        synchronized (store) {
            return Store.userJson(user(email));
        }
    }

    public void ban(String email) {
        synchronized (store) {
            user(email).banned = true;
        }
    }

    public void setMaxMetrics(String email, int max) {
        synchronized (store) {
            user(email).maxMetrics = max;
        }
    }

    /** Sets the user's background and queues the userBackground push. */
    public void setBackground(String email, String background) {
        synchronized (store) {
            Store.User u = user(email);
            u.background = background;
            store.push(u, obj("action", "userBackground", "background", String.valueOf(background)));
        }
    }

    /** Sets a value of GET v1/settings, e.g. "background". */
    public void setSetting(String key, String value) {
        synchronized (store) {
            String[] old = store.settings.get(key);
            store.settings.put(key, new String[]{value, old == null ? key : old[1], old == null ? key : old[2]});
        }
    }

    /**
     * Starts the blob storage (Storage) and hands its account in GET v1/settings under "azure":
     * {"name","key"} encrypted with AES under the app's own configured key, base64, as
     * Azure.decodeCredentials reads it.
     */
    public Backend useStorage(String appKey) throws Exception {
        String[] account = Storage.start();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] secret = cipher.doFinal(Json.write(obj("name", account[0], "key", account[1])).getBytes(StandardCharsets.UTF_8));
        setSetting("azure", Base64.getEncoder().encodeToString(secret));
        return this;
    }

    /** The member the LinkedIn authorization page signs in without asking (null: it asks). */
    public void setLinkedInMember(String email) {
        synchronized (store) {
            linkedInMember = email;
        }
    }

    /** Issues a LinkedIn access token for the member, as the token call would. */
    public String linkedInToken(String email) {
        synchronized (store) {
            String token = Store.hex(16);
            linkedInTokens.put(token, email);
            return token;
        }
    }

    /** The emails of the members LinkedIn tokens were issued for, in order. */
    public List<String> linkedInMembers() {
        synchronized (store) {
            return new ArrayList<>(linkedInTokens.values());
        }
    }

    /** The push registration token the user's last login sent, or null. */
    public String pushToken(String email) {
        synchronized (store) {
            return user(email).token;
        }
    }

    /** The token of the user's last reset-password request, or null. */
    public String resetToken(String email) {
        synchronized (store) {
            String token = null;
            for (Map.Entry<String, String> e : store.resetTokens.entrySet()) {
                token = e.getValue().equalsIgnoreCase(email) ? e.getKey() : token;
            }
            return token;
        }
    }

    /**
     * Runs a route of server-spec.md section 1 as the user would from another device (no
     * signature), e.g. what another user does while the app is open. Returns the reply, an error
     * reply too. Example: as("a@b.c", "POST", "v1/metrics/7/share/add", "email=d@e.f&userId=0").
     */
    public String as(String email, String method, String path, String form) {
        synchronized (store) {
            for (Route r : routes) {
                Matcher m = r.path.matcher("/api/" + path);
                if (m.matches() && r.method.equals(method)) {
                    try {
                        Map<String, Object> reply = r.op.run(r.signed ? user(email) : null, new Params(Json.form(form)), m);
                        store.prune();
                        return Json.write(reply);
                    } catch (Store.Fail f) {
                        return Json.write(f.body);
                    }
                }
            }
            throw new IllegalArgumentException("no route " + method + " " + path);
        }
    }

    private Store.User user(String email) {
        Store.User u = store.userByEmail(email);
        if (u == null) {
            throw new IllegalArgumentException("no user " + email);
        }
        return u;
    }

    /** hex(HMAC-MD5(key = privateKey, publicKey + data)), as API.calcHmac computes it. */
    public static String sign(String privateKey, String publicKey, String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            byte[] h = mac.doFinal((publicKey + data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- routes of server-spec.md section 1

    private void on(String method, String path, boolean signed, Op op) {
        routes.add(new Route(method, Pattern.compile("/api/" + path), signed, op));
    }

    private static int n(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }

    private void routes() {
        Store s = store;
        on("POST", "v1/login", false, (v, p, m) -> s.login(p));
        on("POST", "v1/logout", true, (v, p, m) -> s.logout(v));
        on("POST", "v1/register", false, (v, p, m) -> s.register(p));
        on("GET", "v1/metrics", true, (v, p, m) -> s.getMetrics(v));
        on("POST", "v3/metrics/add", true, (v, p, m) -> s.addMetrics(v, p));
        on("POST", "v1/metrics/edit/(\\d+)", true, (v, p, m) -> s.editMetrics(v, n(m, 1), p));
        on("DELETE", "v1/metrics/delete/(\\d+)", true, (v, p, m) -> s.deleteMetrics(v, n(m, 1)));
        on("POST", "v1/metrics/sort", true, (v, p, m) -> s.sortMetrics(v, p));
        on("POST", "v1/metrics/(\\d+)/share/add", true, (v, p, m) -> s.addShare(v, n(m, 1), p));
        on("POST", "v1/share/(\\d+)/edit/(\\d+)", true, (v, p, m) -> s.editShare(v, n(m, 1), n(m, 2)));
        on("POST", "v1/metrics/public", true, (v, p, m) -> s.getPublic(v, p));
        on("GET", "v3/slide/public", true, (v, p, m) -> s.topPublic(v));
        on("POST", "v1/metrics/public/save", true, (v, p, m) -> s.publicSave(v, p));
        on("DELETE", "v1/metrics/(\\d+)/public/remove", true, (v, p, m) -> s.removePublic(v, n(m, 1)));
        on("GET", "v1/metrics/(\\d+)/values", true, (v, p, m) -> s.values(v, n(m, 1)));
        on("POST", "v3/user/update", true, (v, p, m) -> s.updateProfile(v, p));
        on("DELETE", "v1/share/(\\d+)/delete", true, (v, p, m) -> s.deleteShare(v, n(m, 1)));
        on("DELETE", "v1/share/delete/metrics/(\\d+)", true, (v, p, m) -> s.removeShare(v, n(m, 1)));
        on("POST", "v1/metrics/(\\d+)/value", true, (v, p, m) -> s.setValue(v, n(m, 1), p));
        on("GET", "v1/settings", false, (v, p, m) -> s.settingsReply());
        on("GET", "v1/notifications", true, (v, p, m) -> s.getNotifications(v));
        on("GET", "v1/markers", true, (v, p, m) -> s.getMarkers());
        on("POST", "v1/resetPassword", false, (v, p, m) -> s.resetPassword(p));
        on("POST", "v1/resetPassword/confirm", false, (v, p, m) -> s.resetConfirm(p));
        on("GET", "v1/metrics/(\\d+)", true, (v, p, m) -> s.metricItem(v, n(m, 1)));
        on("GET", "v3/notifications/(\\d+)", true, (v, p, m) -> s.notification(v, n(m, 1)));
        on("GET", "v1/metrics/accept/(\\d+)", true, (v, p, m) -> s.acceptMetrics(v, n(m, 1)));
        on("GET", "v1/metrics/cancel/(\\d+)", true, (v, p, m) -> s.cancelMetrics(v, n(m, 1)));
        on("DELETE", "v1/notifications/delete/(\\d+)", true, (v, p, m) -> s.removeNotification(v, n(m, 1)));
        on("POST", "v1/metrics/(\\d+)/public", true, (v, p, m) -> s.setPublic(v, n(m, 1), p));
        on("POST", "v1/notifications/view", true, (v, p, m) -> s.viewNotifications(v));
        on("POST", "v1/metrics/(\\d+)/social", true, (v, p, m) -> s.setSocial(v, n(m, 1), p));
        on("POST", "v1/metrics/accept/all", true, (v, p, m) -> s.acceptAll(v));
        on("POST", "v3/avatar/update", true, (v, p, m) -> s.updateAvatar(v, p));
        on("GET", "v3/simple", true, (v, p, m) -> s.simple(v));
        on("POST", "v3/metrics/(\\d+)/update/public/(\\d+)", true, (v, p, m) -> s.setPublicCategory(v, n(m, 1), n(m, 2)));
        on("POST", "v3/metrics/merge/create", true, (v, p, m) -> s.createMerge(v, p));
        on("POST", "v3/metrics/merge/remove", true, (v, p, m) -> s.removeMerge(v, p));
        on("POST", "v3/metrics/merge/set", true, (v, p, m) -> s.setMerge(v, p));
        on("POST", "v3/metrics/merge/update", true, (v, p, m) -> s.updateMerge(v, p));
        on("POST", "v3/metrics/unmerge", true, (v, p, m) -> s.unMerge(v, p));
        on("GET", "v3/metrics/templates", true, (v, p, m) -> s.templates());
        on("POST", "v3/metrics/templates/save", true, (v, p, m) -> s.templateSave(v, p));
        // The "API link" EditMetrics shows for input way 2: .../api/fill/<apiKey> with "value".
        on("GET", "fill/([^/]+)", false, (v, p, m) -> s.fill(m.group(1), p));
        on("POST", "fill/([^/]+)", false, (v, p, m) -> s.fill(m.group(1), p));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        requests.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            Params body = new Params(Json.form(new String(raw, StandardCharsets.UTF_8)));
            List<String[]> query = Json.form(ex.getRequestURI().getRawQuery());
            synchronized (store) {
                if (path.equals("/api/avatar/default.png") || path.startsWith("/upload/")) {
                    send(ex, 200, "image/png", avatarPng(path.startsWith("/upload/backgrounds/")));
                } else if (path.startsWith("/api/")) {
                    api(ex, path, body, query);
                } else if (path.startsWith("/slack/")) {
                    String payload = body.get("payload");
                    slack.add(payload != null ? payload : new String(raw, StandardCharsets.UTF_8));
                    send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/linkedin/")) {
                    body.pairs.addAll(query);
                    linkedIn(ex, path, body);
                } else if (path.startsWith("/social/")) {
                    social(ex, path.substring("/social/".length()));
                } else {
                    json(ex, 404, Store.fail(404, "notFound").body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, obj("status", "error", "msg", "serverError", "errors", List.of("serverError")));
        } finally {
            ex.close();
            inFlight.decrementAndGet();
        }
    }

    private void api(HttpExchange ex, String path, Params body, List<String[]> query) throws IOException {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!r.method.equals(ex.getRequestMethod())) {
                continue;
            }
            try {
                Store.User v = r.signed ? verify(ex, path, body) : null;
                body.pairs.addAll(query);
                Map<String, Object> reply = r.op.run(v, body, m);
                store.prune();
                if (malformed.remove(path.substring("/api/".length()))) {
                    String cut = Json.write(reply);
                    send(ex, 200, "application/json; charset=utf-8", cut.substring(0, cut.length() / 2).getBytes(StandardCharsets.UTF_8));
                } else {
                    json(ex, 200, reply);
                }
            } catch (Store.Fail f) {
                json(ex, f.code, f.body);
            }
            return;
        }
        Store.Fail f = Store.fail(pathKnown ? 405 : 404, pathKnown ? "methodNotAllowed" : "notFound");
        json(ex, f.code, f.body);
    }

    /** The signature check of section 0: X-public names the user, X-hmac signs path + params. */
    private Store.User verify(HttpExchange ex, String path, Params body) {
        String pub = ex.getRequestHeaders().getFirst("X-public");
        String mac = ex.getRequestHeaders().getFirst("X-hmac");
        if (pub == null || mac == null || mac.equals("null")) {
            throw Store.fail(401, "notSigned");
        }
        Store.User u = store.userByPublicKey(pub);
        String expected = u == null ? "" : sign(u.privateKey, u.publicKey, path + body.signed());
        if (u == null || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                mac.trim().toLowerCase().getBytes(StandardCharsets.UTF_8))) {
            throw Store.fail(401, "badSignature");
        }
        if (u.banned) {
            throw Store.fail(403, "userBanned");
        }
        return u;
    }

    private void linkedIn(HttpExchange ex, String path, Params p) throws IOException {
        if (path.equals("/linkedin/oauth2/authorization")) {
            String email = p.get("email", linkedInMember);
            String redirect = p.get("redirect_uri", "");
            if (email == null || email.isEmpty()) {
                StringBuilder html = new StringBuilder("<html><body><h3>LinkedIn (stand-in): sign in</h3>"
                        + "<form method=\"get\" action=\"/linkedin/oauth2/authorization\">");
                for (String[] kv : p.pairs) {
                    html.append("<input type=\"hidden\" name=\"").append(esc(kv[0])).append("\" value=\"")
                            .append(esc(kv[1])).append("\">");
                }
                html.append("Email: <input name=\"email\" type=\"email\"> <button>Allow</button></form></body></html>");
                send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String code = Store.hex(12);
            linkedInCodes.put(code, email.trim());
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + "&state=" + URLEncoder.encode(p.get("state", ""), StandardCharsets.UTF_8));
            send(ex, 302, "text/plain", new byte[0]);
        } else if (path.equals("/linkedin/oauth2/accessToken")) {
            String email = linkedInCodes.remove(p.get("code", ""));
            if (email == null) {
                json(ex, 400, obj("error", "invalid_grant", "error_description", "authorization code not valid"));
                return;
            }
            String token = Store.hex(16);
            linkedInTokens.put(token, email);
            json(ex, 200, obj("access_token", token, "expires_in", 5184000));
        } else if (path.startsWith("/linkedin/v1/people/")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String email = auth == null ? null : linkedInTokens.get(auth.replaceFirst("(?i)^Bearer\\s+", "").trim());
            if (email == null) {
                json(ex, 401, obj("errorCode", 0, "message", "Invalid access token.", "status", 401));
                return;
            }
            Store.User u = store.userByEmail(email);
            String name = u != null && u.name != null ? u.name : email.replaceFirst("@.*$", "");
            int space = name.indexOf(' ');
            json(ex, 200, obj("emailAddress", email, "firstName", space < 0 ? name : name.substring(0, space),
                    "headline", "", "id", Store.sha1(email).substring(0, 10),
                    "lastName", space < 0 ? "" : name.substring(space + 1)));
        } else {
            json(ex, 404, obj("errorCode", 0, "message", "Not found", "status", 404));
        }
    }

    /** The page a metric's socialLink opens, while the owner has made it social or public. */
    private void social(HttpExchange ex, String key) throws IOException {
        for (Store.Metric m : store.metrics.values()) {
            if (m.socialKey.equals(key) && !m.deleted && (m.social || m.isPublic)) {
                String html = "<html><head><title>" + esc(m.name) + "</title></head><body style=\"background:"
                        + esc(m.backgroundColor) + ";color:" + esc(m.textColor) + "\"><h1>" + esc(m.name) + "</h1><h2>"
                        + esc(m.value) + "</h2><p>" + esc(m.description) + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange ex, int code, Map<String, Object> body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    /**
     * The default avatar: a 64x64 PNG of a light figure on a blue-grey square, encoded by hand. For
     * a login background (the setting "background") a plain placeholder: a pale grey band across the
     * middle on light grey, under which the login screen's dark texts stay readable.
     */
    private static byte[] avatarPng(boolean background) throws IOException {
        int size = 64;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0); // no filter
            for (int x = 0; x < size; x++) {
                double head = Math.hypot(x - 32, y - 24), body = Math.hypot((x - 32) / 1.4, y - 64);
                boolean shape = background ? y >= 22 && y < 42 : head < 12 || (body < 22 && y > 40);
                int rgb = shape ? (background ? 0xdde4e6 : 0xecf0f1) : (background ? 0xecf0f1 : 0x5d6d7e);
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8 & 0xff);
                pixels.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
