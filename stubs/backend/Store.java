/* Part of the STAND-IN for the app's backend (see Backend.java): the in-memory state and the operations. */
package backend;

import static backend.Json.obj;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Part of the backend replacement (see Backend.java): the in-memory state (users and their keys,
 * metrics and their values over time, shares, subscriptions, notifications, merges, markers,
 * categories, templates, settings, queued pushes) and every operation of server-spec.md section 1.
 * Replies are built from this state on each call, in the shapes of server-spec.md sections 2 to 5.
 * Callers hold the Store's lock.
 */
final class Store {

    /** An error reply: HTTP code and a JSON body carrying the code under every key the client reads. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Map<String, Object> body;

        Fail(int code, List<String> errors) {
            super(String.join(",", errors));
            this.code = code;
            this.body = obj("status", "error", "msg", errors.get(0), "message", errors.get(0), "errors", errors);
        }
    }

    static Fail fail(int code, String error) {
        return new Fail(code, List.of(error));
    }

    static final class User {
        final int id;
        String email, password, name, description, avatar, background, token, deviceId;
        final String publicKey = hex(16), privateKey = hex(20), goPremiumKey = hex(8);
        boolean banned;
        int publicToHave, maxMetrics;
        final Map<Integer, Integer> sort = new HashMap<>();
        final Set<Metric> subs = new LinkedHashSet<>();

        User(int id) {
            this.id = id;
        }
    }

    static final class Metric {
        final int id;
        final User owner;
        final String socialKey = hex(6);
        String name, description = "", value = "", backgroundColor, textColor, emailLink = "", apiKey, supportEmail = "";
        int type, inputType, size = 1, frequencyLink, reverseReference;
        Integer marker, publicCategory;
        Double baseValue;
        boolean isPublic, social, deleted;
        final List<Object[]> values = new ArrayList<>(); // {Long seconds, String value}

        Metric(int id, User owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    static final class Share {
        final int id;
        final Metric metric;
        final User user;
        int status = 1;
        boolean accepted;

        Share(int id, Metric metric, User user) {
            this.id = id;
            this.metric = metric;
            this.user = user;
        }
    }

    /** A notification for {@code to}; {@code about} is what the reply names "user". */
    static final class Note {
        final int id;
        final User to, about, sender;
        final Metric metric;
        final String content, date;
        boolean viewed;

        Note(int id, User to, String content, Metric metric, User about, User sender) {
            this.id = id;
            this.to = to;
            this.content = content;
            this.metric = metric;
            this.about = about;
            this.sender = sender;
            this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    static final class Merge {
        final int id;
        final User user;
        String name, description;
        int type;
        final List<Metric> members = new ArrayList<>(); // the first one is the base tile

        Merge(int id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    static final class Template {
        int id, categoryId, type, size;
        String name, description, backgroundColor, textColor, value;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern COLOR = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");
    static final int PAGE = 10;

    final String baseUrl; // http://127.0.0.1:PORT/
    int defaultMaxMetrics = 10;
    private int nextId = 1;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Metric> metrics = new LinkedHashMap<>();
    final List<Share> shares = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Merge> merges = new ArrayList<>();
    final Map<Integer, String> markers = new LinkedHashMap<>();
    final Map<Integer, String> categories = new LinkedHashMap<>();
    final Map<Integer, String> templateCategories = new LinkedHashMap<>();
    final List<Template> templates = new ArrayList<>();
    final Map<String, String[]> settings = new LinkedHashMap<>(); // key -> {value, pl, en}
    final Map<String, List<String>> pushes = new HashMap<>();
    final Map<String, String> resetTokens = new LinkedHashMap<>(); // token -> email

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private int id() {
        return nextId++;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String sha1(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- users and sign-in

    static <T> T first(Collection<T> items, Predicate<T> test) {
        return items.stream().filter(test).findFirst().orElse(null);
    }

    static <T> List<T> all(Collection<T> items, Predicate<T> test) {
        return items.stream().filter(test).collect(Collectors.toList());
    }

    User userByEmail(String email) {
        return first(users.values(), u -> u.email.equalsIgnoreCase(email == null ? "" : email.trim()));
    }

    User userByPublicKey(String key) {
        return first(users.values(), u -> u.publicKey.equals(key));
    }

    User createUser(String email, String password, String name) {
        User u = new User(id());
        u.email = email.trim();
        u.password = password;
        u.name = name;
        u.avatar = baseUrl + "api/avatar/default.png";
        u.maxMetrics = defaultMaxMetrics;
        users.put(u.id, u);
        return u;
    }

    Map<String, Object> register(Params p) {
        String email = p.get("email", "").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw fail(400, "emailNotValid");
        }
        if (userByEmail(email) != null) {
            throw fail(409, "emailExist");
        }
        if (p.get("password", "").length() < 6) {
            throw fail(400, "passwordTooShort");
        }
        createUser(email, p.get("password"), null);
        return obj("status", "ok");
    }

    Map<String, Object> login(Params p) {
        String email = p.get("email", "").trim();
        User u = userByEmail(email);
        String external = p.get("externalKey");
        if (external != null) {
            // External sign-in (Google, LinkedIn): the key is sha1(email + deviceId), as the client
            // builds it; an unknown email gets an account.
            if (!EMAIL.matcher(email).matches() || !external.equalsIgnoreCase(sha1(email + p.get("deviceId", "")))) {
                throw fail(401, "wrongLogin");
            }
            if (u == null) {
                u = createUser(email, hex(8), null);
            }
        } else if (u == null || !u.password.equals(p.get("password"))) {
            throw fail(401, "wrongLogin");
        }
        if (u.banned) {
            Fail f = fail(403, "banned");
            f.body.put("banned", 1);
            throw f;
        }
        u.deviceId = p.get("deviceId", u.deviceId);
        u.token = p.get("token", u.token);
        Map<String, Object> user = obj("id", u.id, "email", u.email, "name", u.name, "avatar", u.avatar,
                "goPremiumKey", u.goPremiumKey, "background", u.background, "description", u.description,
                "publicToHave", u.publicToHave);
        return obj("status", "ok", "publicKey", u.publicKey, "privateKey", u.privateKey,
                "maxMetrics", u.maxMetrics, "user", user);
    }

    Map<String, Object> logout(User v) {
        v.token = null;
        return obj("status", "ok");
    }

    Map<String, Object> resetPassword(Params p) {
        User u = userByEmail(p.get("email", ""));
        if (u == null) {
            throw fail(404, "userNotExist");
        }
        resetTokens.put(hex(8), u.email);
        return obj("status", "ok");
    }

    Map<String, Object> resetConfirm(Params p) {
        String email = resetTokens.get(p.get("token", ""));
        if (email == null) {
            throw fail(404, "tokenNotValid");
        }
        if (p.get("password", "").length() < 6) {
            throw fail(400, "passwordTooShort");
        }
        resetTokens.remove(p.get("token"));
        userByEmail(email).password = p.get("password");
        return obj("status", "ok");
    }

    Map<String, Object> updateProfile(User v, Params p) {
        String email = p.get("email");
        if (email != null && !email.equalsIgnoreCase(v.email)) {
            if (!EMAIL.matcher(email.trim()).matches()) {
                throw fail(400, "emailNotValid");
            }
            if (userByEmail(email) != null) {
                throw fail(409, "emailExist");
            }
            v.email = email.trim();
        }
        if (p.get("password") != null) {
            if (p.get("password").length() < 6) {
                throw fail(400, "passwordTooShort");
            }
            v.password = p.get("password");
        }
        v.name = p.get("name", v.name);
        v.description = p.get("description", v.description);
        return obj("status", "ok", "user", userJson(v));
    }

    Map<String, Object> updateAvatar(User v, Params p) {
        String name = p.get("avatarName", "");
        if (name.isEmpty()) {
            throw fail(400, "avatarNameEmpty");
        }
        v.avatar = System.getProperty("brinono.blob", "http://127.0.0.1:10000/devstoreaccount1/avatars/") + name;
        return obj("status", "ok", "avatarLink", v.avatar);
    }

    Map<String, Object> settingsReply() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String[]> e : settings.entrySet()) {
            list.add(obj("key", e.getKey(), "value", e.getValue()[0], "pl", e.getValue()[1], "en", e.getValue()[2]));
        }
        return obj("status", "ok", "settings", list);
    }

    // ---------------------------------------------------------------- views of the state

    static Map<String, Object> userJson(User u) {
        return obj("id", u.id, "email", u.email, "name", u.name, "avatar", u.avatar, "description", u.description);
    }

    Share shareOf(Metric m, User u) {
        return first(shares, s -> s.metric == m && s.user == u);
    }

    List<Share> sharesOf(Metric m) {
        return all(shares, s -> s.metric == m);
    }

    Merge mergeOf(User u, Metric m) {
        return first(merges, g -> g.user == u && g.members.contains(m));
    }

    List<User> subscribers(Metric m) {
        return all(users.values(), u -> u.subs.contains(m));
    }

    int sortOf(User v, Metric m) {
        Integer s = v.sort.get(m.id);
        return s != null ? s : 100000 + m.id;
    }

    private void appendToBoard(User v, Metric m) {
        v.sort.put(m.id, v.sort.values().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
    }

    /** 1 for a light background (the client then draws a black watermark), else 0. */
    static int watermark(String color) {
        try {
            int rgb = Integer.parseInt(color.substring(color.length() - 6), 16);
            double lum = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
            return lum > 160 ? 1 : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    int accepted(User v, Metric m) {
        if (m.owner == v || v.subs.contains(m)) {
            return 1;
        }
        Share s = shareOf(m, v);
        return s != null && s.accepted ? 1 : 0;
    }

    Map<String, Object> metricJson(Metric m, User v) {
        Share mine = shareOf(m, v);
        Merge g = mergeOf(v, m);
        Object last = m.values.isEmpty() ? null : m.values.get(m.values.size() - 1)[0];
        int shareCount = 0;
        List<Object> shareList = new ArrayList<>();
        for (Share s : sharesOf(m)) {
            shareCount += s.accepted ? 1 : 0;
            if (m.owner == v) {
                shareList.add(obj("shareId", s.id, "userId", s.user.id, "status", s.status, "user", userJson(s.user)));
            }
        }
        Map<String, Object> j = obj("id", m.id, "idOwner", m.owner.id, "name", m.name, "description", m.description,
                "type", m.type, "inputType", m.inputType, "value", m.value,
                "backgroundColor", m.backgroundColor, "textColor", m.textColor, "size", m.size,
                "marker", m.marker, "emailLink", m.emailLink, "frequencyLink", m.frequencyLink,
                "sort", sortOf(v, m), "valueInTime", m.type == 5 ? m.value : null,
                "shareStatus", mine == null ? null : String.valueOf(mine.status),
                "public", m.isPublic ? 1 : 0, "isSocial", m.social ? 1 : 0,
                "socialKey", m.socialKey, "socialLink", baseUrl + "social/" + m.socialKey,
                "lastValueTime", last, "shareCount", shareCount, "accepted", accepted(v, m));
        if (m.owner == v && m.apiKey != null) {
            j.put("apiKey", m.apiKey);
        }
        j.putAll(obj("baseValue", m.baseValue, "watermarkType", watermark(m.backgroundColor),
                "publicCategory", m.publicCategory, "reverseReference", m.reverseReference,
                "mergeId", g == null ? null : g.id, "deleted", m.deleted ? 1 : 0,
                "share", shareList, "owner", userJson(m.owner)));
        return j;
    }

    Map<String, Object> publicJson(Metric m) {
        return obj("id", m.id, "idOwner", m.owner.id, "name", m.name, "value", m.value, "type", m.type,
                "backgroundColor", m.backgroundColor, "textColor", m.textColor, "marker", m.marker,
                "valueInTime", m.type == 5 ? m.value : null, "subscriptionCount", subscribers(m).size(),
                "description", m.description, "baseValue", m.baseValue,
                "watermarkType", watermark(m.backgroundColor), "reverseReference", m.reverseReference,
                "publicCategory", m.publicCategory, "owner", userJson(m.owner));
    }

    Map<String, Object> noteJson(Note n) {
        Map<String, Object> j = obj("id", n.id, "user", userJson(n.about));
        if (n.metric != null) {
            j.put("metrics", n.metric.id);
        }
        if (n.sender != null) {
            j.put("sender", userJson(n.sender));
        }
        j.putAll(obj("content", n.content, "date", n.date, "viewed", n.viewed ? "1" : "0"));
        return j;
    }

    static String number(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return String.valueOf((long) d);
        }
        return String.valueOf(Math.round(d * 100) / 100.0);
    }

    static Double parse(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Type 1 sum, 2 mun (the product), 3 avg, over the members whose value is a number. */
    static String mergeValue(Merge g) {
        double acc = g.type == 2 ? 1 : 0;
        int n = 0;
        for (Metric m : g.members) {
            Double d = parse(m.value);
            if (d != null) {
                acc = g.type == 2 ? acc * d : acc + d;
                n++;
            }
        }
        if (n == 0) {
            return "0";
        }
        return number(g.type == 3 ? acc / n : acc);
    }

    static Map<String, Object> mergeJson(Merge g) {
        return obj("id", g.id, "name", g.name, "description", g.description, "type", g.type,
                "value", mergeValue(g), "baseMetricId", g.members.isEmpty() ? null : g.members.get(0).id);
    }

    /** Every metric the user's app has to know: own, shared with them, subscribed, named by a notification. */
    List<Metric> board(User v) {
        Set<Metric> set = new LinkedHashSet<>();
        for (Metric m : metrics.values()) {
            if (m.owner == v && !m.deleted) {
                set.add(m);
            }
        }
        for (Share s : shares) {
            if (s.user == v && !s.metric.deleted) {
                set.add(s.metric);
            }
        }
        for (Metric m : v.subs) {
            if (!m.deleted) {
                set.add(m);
            }
        }
        for (Note n : notes) {
            if (n.to == v && n.metric != null) {
                set.add(n.metric);
            }
        }
        List<Metric> list = new ArrayList<>(set);
        list.sort(Comparator.comparingInt(m -> sortOf(v, m)));
        return list;
    }

    /** The count the limit applies to: tiles the user has on the board. */
    int count(User v) {
        int n = 0;
        for (Metric m : board(v)) {
            n += !m.deleted && accepted(v, m) == 1 && (m.owner == v || shareOf(m, v) != null || m.isPublic) ? 1 : 0;
        }
        return n;
    }

    void checkLimit(User v, int adding) {
        if (count(v) + adding > v.maxMetrics) {
            Fail f = fail(403, "maxMetrics");
            f.body.put("maxMetrics", v.maxMetrics);
            throw f;
        }
    }

    List<Note> notesOf(User v) {
        return all(notes, n -> n.to == v);
    }

    private List<Object> usersFor(User v, List<Metric> board, List<Note> ns) {
        Map<Integer, User> set = new LinkedHashMap<>();
        set.put(v.id, v);
        for (Metric m : board) {
            set.put(m.owner.id, m.owner);
            if (m.owner == v) {
                for (Share s : sharesOf(m)) {
                    set.put(s.user.id, s.user);
                }
            }
        }
        for (Note n : ns) {
            set.put(n.about.id, n.about);
            if (n.sender != null) {
                set.put(n.sender.id, n.sender);
            }
        }
        List<Object> out = new ArrayList<>();
        for (User u : set.values()) {
            out.add(userJson(u));
        }
        return out;
    }

    private static List<Object> idNames(Map<Integer, String> map, String valueKey) {
        return map.entrySet().stream().map(e -> obj("id", e.getKey(), valueKey, e.getValue())).collect(Collectors.toList());
    }

    private List<Object> metricList(List<Metric> list, User v) {
        return list.stream().map(m -> metricJson(m, v)).collect(Collectors.toList());
    }

    private List<Object> noteList(User v) {
        return notesOf(v).stream().map(this::noteJson).collect(Collectors.toList());
    }

    Map<String, Object> simple(User v) {
        List<Metric> board = board(v);
        List<Object> mergeList = all(merges, g -> g.user == v).stream().map(Store::mergeJson).collect(Collectors.toList());
        return obj("status", "ok", "maxMetrics", v.maxMetrics, "publicToHave", v.publicToHave,
                "markers", idNames(markers, "value"), "users", usersFor(v, board, notesOf(v)),
                "categories", idNames(categories, "name"), "metrics", metricList(board, v),
                "notifications", noteList(v), "merges", mergeList);
    }

    Map<String, Object> getMetrics(User v) {
        List<Metric> board = board(v);
        return obj("status", "ok", "maxMetrics", v.maxMetrics, "users", usersFor(v, board, notesOf(v)),
                "metrics", metricList(board, v));
    }

    Map<String, Object> getNotifications(User v) {
        return obj("status", "ok", "notifications", noteList(v));
    }

    Map<String, Object> getMarkers() {
        return obj("status", "ok", "markers", idNames(markers, "value"));
    }

    // ---------------------------------------------------------------- pushes and notifications

    void push(User to, Map<String, Object> payload) {
        pushes.computeIfAbsent(to.email.toLowerCase(), k -> new ArrayList<>()).add(Json.write(payload));
    }

    /** Creates a notification for {@code to} and queues the push that tells the app to fetch it. */
    Note notify(User to, String content, Metric m, User about, User sender, Map<String, Object> push) {
        Note n = new Note(id(), to, content, m, about == null ? to : about, sender);
        notes.add(n);
        if (push != null) {
            push.put("notificationId", n.id);
            push(to, push);
        }
        return n;
    }

    /** Users other than the actor who follow the metric through an accepted, active share, plus its owner. */
    List<User> participants(Metric m, User actor) {
        List<User> out = new ArrayList<>();
        if (m.owner != actor) {
            out.add(m.owner);
        }
        for (Share s : sharesOf(m)) {
            if (s.accepted && s.status == 1 && s.user != actor) {
                out.add(s.user);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- metrics

    Metric metric(int id) {
        Metric m = metrics.get(id);
        if (m == null || m.deleted) {
            throw fail(404, "metricNotExist");
        }
        return m;
    }

    Metric own(User v, int id) {
        Metric m = metric(id);
        if (m.owner != v) {
            throw fail(403, "notOwner");
        }
        return m;
    }

    Metric visible(User v, int id) {
        Metric m = metrics.get(id);
        if (m == null || !board(v).contains(m)) {
            throw fail(404, "metricNotExist");
        }
        return m;
    }

    private static String color(String c, String fallback) {
        return c != null && COLOR.matcher(c.trim()).matches() ? c.trim() : fallback;
    }

    /** Reads and checks the fields of add (#5) and edit (#6) into m. */
    private void readFields(Metric m, Params p, boolean adding, User v) {
        List<String> errors = new ArrayList<>();
        String name = p.get("name", "").trim();
        int type = p.getInt("type", 0), inputType = p.getInt("inputType", 0);
        String emailLink = p.get("emailLink", "").trim();
        int frequency = p.getInt("frequencyLink", 0);
        if (name.isEmpty()) {
            errors.add("nameEmpty");
        }
        if (type < 1 || type > 5) {
            errors.add("typeInvalid");
        }
        if (inputType < 1 || inputType > 3) {
            errors.add("inputTypeInvalid");
        }
        if (inputType == 3 && !EMAIL.matcher(emailLink).matches()) {
            errors.add("emailLinkInvalid");
        }
        if (inputType == 3 && frequency < 1) {
            errors.add("frequencyLinkInvalid");
        }
        if (adding && count(v) >= v.maxMetrics) {
            errors.add("maxMetrics");
        }
        if (!errors.isEmpty()) {
            throw new Fail(400, errors);
        }
        m.name = name;
        m.description = p.get("description", "");
        m.type = type;
        m.inputType = inputType;
        m.backgroundColor = color(p.get("backgroundColor"), "#2c3e50");
        m.textColor = color(p.get("textColor"), "#ffffff");
        m.size = p.getInt("size", 1) == 2 ? 2 : 1;
        m.emailLink = emailLink;
        m.frequencyLink = frequency;
        m.supportEmail = p.get("supportEmail", m.supportEmail);
        int marker = p.getInt("marker", 0);
        if (adding || marker > 0) {
            m.marker = markers.containsKey(marker) ? marker : null;
        }
        m.baseValue = parse(p.get("baseValue"));
        m.reverseReference = p.getInt("reverseReference", 0) == 1 ? 1 : 0;
        if (inputType == 2 && m.apiKey == null) {
            m.apiKey = p.get("apiKey") != null && !p.get("apiKey").isEmpty() ? p.get("apiKey") : hex(12);
        }
    }

    Metric newMetric(User owner) {
        Metric m = new Metric(id(), owner);
        metrics.put(m.id, m);
        appendToBoard(owner, m);
        return m;
    }

    Map<String, Object> addMetrics(User v, Params p) {
        readFields(new Metric(0, v), p, true, v); // checks before anything is stored
        Metric m = newMetric(v);
        readFields(m, p, false, v);
        String start = p.get("value", "");
        if (m.type == 2) {
            start = "1".equals(start.trim()) ? "1" : "0";
        } else if (m.type == 4) {
            Double d = parse(start);
            start = number(d == null ? 0 : Math.floor(d));
        } else if (m.type != 3) {
            Double d = parse(start);
            start = d == null ? "" : number(d);
        }
        m.value = start;
        if (!start.isEmpty()) {
            m.values.add(new Object[]{now(), start});
        }
        return obj("status", "ok", "maxMetrics", v.maxMetrics, "metrics", metricJson(m, v));
    }

    Map<String, Object> editMetrics(User v, int id, Params p) {
        Metric m = own(v, id);
        readFields(m, p, false, v);
        for (User u : participants(m, v)) {
            notify(u, "metricUpdated", m, null, v, obj("action", "metricsItem", "metricsId", m.id));
        }
        for (User u : subscribers(m)) {
            push(u, obj("action", "metricsItem", "metricsId", m.id));
        }
        return obj("status", "ok", "metrics", metricJson(m, v));
    }

    Map<String, Object> deleteMetrics(User v, int id) {
        Metric m = own(v, id);
        for (User u : participants(m, v)) {
            notify(u, "metricRemoved", m, null, v, obj("action", "deleteMetrics", "metricsId", m.id));
        }
        for (User u : subscribers(m)) {
            push(u, obj("action", "deleteMetrics", "metricsId", m.id));
        }
        m.deleted = true;
        return obj("status", "ok", "id", m.id);
    }

    Map<String, Object> sortMetrics(User v, Params p) {
        List<Integer> ids = Json.intArray(p.get("metricsSort"));
        for (int i = 0; i < ids.size(); i++) {
            v.sort.put(ids.get(i), i + 1);
        }
        return obj("status", "ok", "sort", ids);
    }

    Map<String, Object> setValue(User v, int id, Params p) {
        Metric m = metric(id);
        Share s = shareOf(m, v);
        if (m.owner != v && !(s != null && s.accepted && s.status == 1)) {
            throw fail(403, "notAllowed");
        }
        String value = p.get("metricsValue", "");
        if (m.type == 4) {
            Double d = parse(m.value);
            value = number((d == null ? 0 : d) + 1);
        } else if (m.type == 2) {
            if (!value.equals("0") && !value.equals("1")) {
                throw fail(400, "valueInvalid");
            }
        } else if (m.type != 3) {
            Double d = parse(value);
            if (d == null) {
                throw fail(400, "valueInvalid");
            }
            value = number(d);
        }
        m.value = value;
        m.values.add(new Object[]{now(), value});
        for (User u : participants(m, v)) {
            notify(u, "metricNewValue", m, null, v, obj("action", "setMetricsValue", "metricsId", m.id));
        }
        for (User u : subscribers(m)) {
            push(u, obj("action", "setMetricsValue", "metricsId", m.id));
        }
        return obj("status", "ok", "metrics", metricJson(m, v));
    }

    Map<String, Object> fill(String apiKey, Params p) {
        for (Metric m : metrics.values()) {
            if (!m.deleted && apiKey.equals(m.apiKey)) {
                return setValue(m.owner, m.id, new Params(Collections.singletonList(new String[]{"metricsValue", p.get("value", "")})));
            }
        }
        throw fail(404, "metricNotExist");
    }

    Map<String, Object> values(User v, int id) {
        Metric m = visible(v, id);
        return obj("status", "ok", "values", m.values.stream().map(val -> obj("timestamp", val[0], "value", val[1]))
                .collect(Collectors.toList()));
    }

    Map<String, Object> metricItem(User v, int id) {
        return obj("status", "ok", "metrics", metricJson(visible(v, id), v));
    }

    Map<String, Object> setPublic(User v, int id, Params p) {
        Metric m = own(v, id);
        boolean on = p.getInt("status", 0) == 1;
        if (on != m.isPublic) {
            m.isPublic = on;
            for (User u : subscribers(m)) {
                notify(u, on ? "publicStatusOn" : "publicStatusOff", m, null, v,
                        obj("action", on ? "metricsItem" : "deleteMetrics", "metricsId", m.id));
            }
        }
        return obj("status", "ok", "metrics", metricJson(m, v));
    }

    Map<String, Object> setSocial(User v, int id, Params p) {
        Metric m = own(v, id);
        m.social = p.getInt("status", 0) == 1;
        return obj("status", "ok", "metrics", metricJson(m, v));
    }

    Map<String, Object> setPublicCategory(User v, int id, int category) {
        Metric m = own(v, id);
        if (category != 0 && !categories.containsKey(category)) {
            throw fail(404, "categoryNotExist");
        }
        m.publicCategory = category == 0 ? null : category;
        return obj("status", "ok", "metrics", metricJson(m, v));
    }

    // ---------------------------------------------------------------- shares

    Share share(int id) {
        Share s = first(shares, x -> x.id == id);
        if (s == null) {
            throw fail(404, "shareNotExist");
        }
        return s;
    }

    Map<String, Object> shareJson(Share s) {
        return obj("shareId", s.id, "metricsId", s.metric.id, "userId", s.user.id, "status", s.status);
    }

    Map<String, Object> addShare(User v, int id, Params p) {
        Metric m = own(v, id);
        String email = p.get("email", "").trim();
        User to = p.getInt("userId", 0) > 0 ? users.get(p.getInt("userId", 0)) : null;
        if (to == null) {
            if (!EMAIL.matcher(email).matches()) {
                throw fail(400, "emailNotValid");
            }
            to = userByEmail(email);
        }
        if (to == null) {
            throw fail(404, "userNotExist");
        }
        if (to == v) {
            throw fail(400, "emailNotValid");
        }
        if (shareOf(m, to) != null) {
            throw fail(409, "shareExist");
        }
        Share s = new Share(id(), m, to);
        shares.add(s);
        appendToBoard(to, m);
        notify(to, "metricAccept", m, null, v, obj("action", "createShare", "metricsId", m.id));
        Map<String, Object> user = userJson(to);
        user.put("publicToHave", to.publicToHave);
        return obj("status", "ok", "share", shareJson(s), "user", user);
    }

    Map<String, Object> editShare(User v, int shareId, int status) {
        Share s = share(shareId);
        if (s.metric.owner != v) {
            throw fail(403, "notOwner");
        }
        int st = status == 1 ? 1 : 0;
        if (s.status != st) {
            s.status = st;
            Map<String, Object> push = obj("action", "shareStatus", "metricsId", s.metric.id, "shareId", s.id,
                    "status", String.valueOf(st));
            if (s.accepted) {
                notify(s.user, st == 1 ? "shareStatusOn" : "shareStatusOff", s.metric, null, v, push);
            } else {
                push(s.user, push);
            }
        }
        return obj("status", "ok", "share", shareJson(s), "user", userJson(s.user));
    }

    /** The owner takes a share back (#17). */
    Map<String, Object> deleteShare(User v, int shareId) {
        Share s = share(shareId);
        if (s.metric.owner != v) {
            throw fail(403, "notOwner");
        }
        shares.remove(s);
        dropNotes(s.user, s.metric, "metricAccept");
        push(s.user, obj("action", "deleteMetrics", "metricsId", s.metric.id));
        return obj("status", "ok", "id", s.id, "shareId", s.id);
    }

    /** The receiver stops following a shared metric (#18). */
    Map<String, Object> removeShare(User v, int metricId) {
        Metric m = metric(metricId);
        Share s = shareOf(m, v);
        if (s == null) {
            throw fail(404, "shareNotExist");
        }
        shares.remove(s);
        dropNotes(v, m, "metricAccept");
        notify(m.owner, "metricEndFollow", m, null, v, obj("action", "removeShare", "shareId", s.id));
        return obj("status", "ok", "id", m.id);
    }

    private void dropNotes(User to, Metric m, String content) {
        notes.removeIf(n -> n.to == to && n.metric == m && n.content.equals(content));
    }

    Note note(User v, int id) {
        Note n = first(notes, x -> x.id == id && x.to == v);
        if (n == null) {
            throw fail(404, "notificationNotExist");
        }
        return n;
    }

    private Share pendingShare(User v, Note n) {
        Share s = n.metric == null ? null : shareOf(n.metric, v);
        if (!"metricAccept".equals(n.content) || s == null || n.metric.deleted) {
            notes.remove(n);
            throw fail(404, "shareNotExist");
        }
        return s;
    }

    private void accept(User v, Share s) {
        s.accepted = true;
        s.status = 1;
        dropNotes(v, s.metric, "metricAccept");
        notify(s.metric.owner, "metricAccepted", s.metric, null, v, obj("action", "metricsItem", "metricsId", s.metric.id));
    }

    Map<String, Object> acceptMetrics(User v, int noteId) {
        Share s = pendingShare(v, note(v, noteId));
        if (!s.accepted) {
            checkLimit(v, 1);
            accept(v, s);
        }
        return obj("status", "ok", "metrics", metricJson(s.metric, v));
    }

    Map<String, Object> cancelMetrics(User v, int noteId) {
        Share s = pendingShare(v, note(v, noteId));
        shares.remove(s);
        dropNotes(v, s.metric, "metricAccept");
        notify(s.metric.owner, "metricRejected", s.metric, null, v, obj("action", "removeShare", "shareId", s.id));
        return obj("status", "ok");
    }

    Map<String, Object> acceptAll(User v) {
        List<Share> pending = new ArrayList<>();
        for (Note n : notesOf(v)) {
            Share s = n.metric == null ? null : shareOf(n.metric, v);
            if ("metricAccept".equals(n.content) && s != null && !s.accepted && !n.metric.deleted && !pending.contains(s)) {
                pending.add(s);
            }
        }
        checkLimit(v, pending.size());
        List<Object> list = new ArrayList<>();
        for (Share s : pending) {
            accept(v, s);
            list.add(metricJson(s.metric, v));
        }
        return obj("status", "ok", "metrics", list);
    }

    Map<String, Object> removeNotification(User v, int id) {
        notes.remove(note(v, id));
        push(v, obj("action", "removeNotification", "notificationId", id)); // the user's other devices
        return obj("status", "ok", "id", id);
    }

    Map<String, Object> viewNotifications(User v) {
        notesOf(v).forEach(n -> n.viewed = true);
        return obj("status", "ok");
    }

    Map<String, Object> notification(User v, int id) {
        Note n = note(v, id);
        Map<String, Object> reply = obj("status", "ok", "notification", noteJson(n));
        if (n.metric != null) {
            reply.put("metrics", metricJson(n.metric, v));
        }
        return reply;
    }

    // ---------------------------------------------------------------- public metrics

    private List<Metric> publicFor(User v, String phrase, int category) {
        List<Metric> list = new ArrayList<>();
        String ph = phrase == null ? "" : phrase.trim().toLowerCase();
        for (Metric m : metrics.values()) {
            if (m.isPublic && !m.deleted && m.owner != v && !v.subs.contains(m)
                    && (ph.isEmpty() || (m.name + " " + m.description).toLowerCase().contains(ph))
                    && (category == 0 || Integer.valueOf(category).equals(m.publicCategory))) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt((Metric m) -> -subscribers(m).size()).thenComparingInt(m -> m.id));
        return list;
    }

    Map<String, Object> getPublic(User v, Params p) {
        List<Metric> all = publicFor(v, p.get("phrase"), p.getInt("category", 0));
        int pages = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        int page = Math.max(1, p.getInt("page", 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            list.add(publicJson(all.get(i)));
        }
        return obj("status", "ok", "totalPages", pages, "page", page, "categories", idNames(categories, "name"),
                "metrics", list);
    }

    Map<String, Object> topPublic(User v) {
        List<Metric> top = publicFor(v, null, 0);
        return obj("status", "ok", "metrics", top.subList(0, Math.min(8, top.size())).stream().map(this::publicJson)
                .collect(Collectors.toList()));
    }

    Map<String, Object> publicSave(User v, Params p) {
        List<Metric> found = new ArrayList<>();
        int adding = 0;
        for (int id : Json.intArray(p.get("metrics"))) {
            Metric m = metrics.get(id);
            if (m != null && m.isPublic && !m.deleted && m.owner != v && !found.contains(m)) {
                found.add(m);
                adding += v.subs.contains(m) ? 0 : 1;
            }
        }
        if (found.isEmpty()) {
            throw fail(404, "metricNotExist");
        }
        checkLimit(v, adding);
        List<Object> list = new ArrayList<>();
        for (Metric m : found) {
            if (v.subs.add(m)) {
                v.publicToHave++;
                appendToBoard(v, m);
                notify(m.owner, "publicSubscribed", m, v, null, obj("action", "metricsItem", "metricsId", m.id));
            }
            list.add(metricJson(m, v));
        }
        return obj("status", "ok", "maxMetrics", v.maxMetrics, "metrics", list);
    }

    Map<String, Object> removePublic(User v, int id) {
        Metric m = metrics.get(id);
        if (m == null || !v.subs.remove(m)) {
            throw fail(404, "metricNotExist");
        }
        return obj("status", "ok", "id", id);
    }

    // ---------------------------------------------------------------- templates

    Map<String, Object> templates() {
        List<Object> list = new ArrayList<>();
        for (Template t : templates) {
            list.add(obj("id", t.id, "name", t.name, "description", t.description, "type", t.type,
                    "backgroundColor", t.backgroundColor, "textColor", t.textColor, "size", t.size,
                    "value", t.value, "categoryId", t.categoryId));
        }
        return obj("status", "ok", "metrics", list, "categories", idNames(templateCategories, "name"));
    }

    Map<String, Object> templateSave(User v, Params p) {
        List<Template> chosen = new ArrayList<>();
        for (int id : Json.intArray(p.get("metrics"))) {
            for (Template t : templates) {
                if (t.id == id) {
                    chosen.add(t);
                }
            }
        }
        checkLimit(v, chosen.size());
        List<Object> list = new ArrayList<>();
        for (Template t : chosen) {
            Metric m = newMetric(v);
            m.name = t.name;
            m.description = t.description;
            m.type = t.type;
            m.inputType = 1;
            m.backgroundColor = t.backgroundColor;
            m.textColor = t.textColor;
            m.size = t.size;
            m.value = t.value;
            if (!t.value.isEmpty()) {
                m.values.add(new Object[]{now(), t.value});
            }
            list.add(metricJson(m, v));
        }
        return obj("status", "ok", "maxMetrics", v.maxMetrics, "metrics", list);
    }

    // ---------------------------------------------------------------- merges

    Merge merge(User v, int id) {
        Merge g = first(merges, x -> x.id == id && x.user == v);
        if (g == null) {
            throw fail(404, "mergeNotExist");
        }
        return g;
    }

    private void readMerge(Merge g, Params p) {
        String name = p.get("name", "").trim();
        int type = p.getInt("type", 0);
        if (name.isEmpty()) {
            throw fail(400, "nameEmpty");
        }
        if (type < 1 || type > 3) {
            throw fail(400, "typeInvalid");
        }
        g.name = name;
        g.description = p.get("description", "");
        g.type = type;
    }

    private Metric mergeable(User v, int id) {
        Metric m = metrics.get(id);
        if (m == null || m.deleted || accepted(v, m) != 1 || !board(v).contains(m)) {
            throw fail(404, "metricNotExist");
        }
        Merge old = mergeOf(v, m);
        if (old != null) {
            throw fail(409, "metricMerged");
        }
        return m;
    }

    Map<String, Object> createMerge(User v, Params p) {
        List<Integer> ids = Json.intArray(p.get("metrics"));
        if (ids.size() < 2 || ids.get(0).equals(ids.get(1))) {
            throw fail(400, "metricsInvalid");
        }
        Merge g = new Merge(id(), v);
        readMerge(g, p);
        for (int id : ids) {
            g.members.add(mergeable(v, id));
        }
        merges.add(g);
        return obj("status", "ok", "merge", mergeJson(g));
    }

    Map<String, Object> setMerge(User v, Params p) {
        Merge g = merge(v, p.getInt("mergeId", 0));
        g.members.add(mergeable(v, p.getInt("metricsId", 0)));
        return obj("status", "ok", "merge", mergeJson(g));
    }

    Map<String, Object> updateMerge(User v, Params p) {
        Merge g = merge(v, p.getInt("mergeId", 0));
        readMerge(g, p);
        return obj("status", "ok", "merge", mergeJson(g));
    }

    Map<String, Object> removeMerge(User v, Params p) {
        merges.remove(merge(v, p.getInt("mergeId", 0)));
        return obj("status", "ok", "id", p.getInt("mergeId", 0));
    }

    Map<String, Object> unMerge(User v, Params p) {
        Metric m = metrics.get(p.getInt("metricsId", 0));
        Merge g = m == null ? null : mergeOf(v, m);
        if (g == null) {
            throw fail(404, "mergeNotExist");
        }
        g.members.remove(m);
        Map<String, Object> reply = obj("status", "ok", "merge", mergeJson(g));
        if (g.members.size() < 2) {
            merges.remove(g); // the client dissolves a merge left with one member
        }
        return reply;
    }

    /** Drops merge members the user can no longer see, and merges left with fewer than two. */
    void prune() {
        for (Iterator<Merge> it = merges.iterator(); it.hasNext(); ) {
            Merge g = it.next();
            g.members.removeIf(m -> m.deleted || accepted(g.user, m) != 1);
            if (g.members.size() < 2) {
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- seed data

    void seed() {
        String[] marks = {"$", "€", "zł", "%", "kg", "km", "h", "°C"};
        for (String mk : marks) {
            markers.put(id(), mk);
        }
        Map<String, Integer> cat = new HashMap<>();
        for (String c : new String[]{"Business", "Finance", "Sport", "Technology", "Health", "Weather"}) {
            int id = id();
            categories.put(id, c);
            cat.put(c, id);
        }
        Map<String, Integer> tcat = new HashMap<>();
        for (String c : new String[]{"Sales", "Personal", "Web"}) {
            int id = id();
            templateCategories.put(id, c);
            tcat.put(c, id);
        }
        template(tcat.get("Sales"), "Monthly revenue", "Revenue of the current month", 1, "#27ae60", "#ffffff", 2, "0");
        template(tcat.get("Sales"), "New customers", "Customers won this week", 4, "#2980b9", "#ffffff", 1, "0");
        template(tcat.get("Sales"), "Shop open", "Is the shop open now?", 2, "#f1c40f", "#000000", 1, "1");
        template(tcat.get("Personal"), "Weight", "Body weight over time", 5, "#8e44ad", "#ffffff", 2, "");
        template(tcat.get("Personal"), "Coffees today", "Cups of coffee", 4, "#6d4c41", "#ffffff", 1, "0");
        template(tcat.get("Personal"), "Current goal", "What I am working on", 3, "#ecf0f1", "#2c3e50", 2, "Read a book");
        template(tcat.get("Web"), "Website visits", "Unique visits a day", 5, "#e67e22", "#ffffff", 2, "");
        template(tcat.get("Web"), "Server up", "Is the main server up?", 2, "#16a085", "#ffffff", 1, "1");
        settings.put("background", new String[]{"backgrounds/login.jpg", "Tło ekranu logowania", "Login screen background"});

        User team = createUser("team@metricsapp.example", "team-password", "Metrics Team");
        team.description = "Sample public metrics";
        long day = 24 * 3600;
        seedPublic(team, "Bitcoin price", "Closing price in USD", 5, "#f39c12", "#ffffff", cat.get("Finance"), 1,
                day, 27000, 27350, 26800, 27900, 28400, 28100, 29050);
        seedPublic(team, "Warsaw temperature", "Noon temperature", 5, "#3498db", "#ffffff", cat.get("Weather"), 8,
                day, 14, 16, 15, 19, 21, 18, 17);
        seedPublic(team, "Marathon runners", "Registered for the city marathon", 1, "#c0392b", "#ffffff",
                cat.get("Sport"), null, day, 5400, 6100, 7250);
        seedPublic(team, "Open issues", "Open issues in the tracker", 1, "#ecf0f1", "#2c3e50", cat.get("Technology"),
                null, day, 42, 38, 35);
        seedPublic(team, "Build status", "Is the main build green?", 2, "#2ecc71", "#ffffff", cat.get("Technology"),
                null, day, 0, 1);
        seedPublic(team, "Steps today", "Team average of steps", 4, "#9b59b6", "#ffffff", cat.get("Health"), null,
                3600, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        Metric quote = seedPublic(team, "Quote of the day", "Something to think about", 3, "#34495e", "#ffffff",
                cat.get("Business"), null, day);
        quote.value = "Measure what matters.";
        quote.values.add(new Object[]{now(), quote.value});
    }

    private void template(int category, String name, String description, int type, String bg, String text,
                          int size, String value) {
        Template t = new Template();
        t.id = id();
        t.categoryId = category;
        t.name = name;
        t.description = description;
        t.type = type;
        t.backgroundColor = bg;
        t.textColor = text;
        t.size = size;
        t.value = value;
        templates.add(t);
    }

    private Metric seedPublic(User owner, String name, String description, int type, String bg, String text,
                              Integer category, Integer marker, long step, double... history) {
        Metric m = newMetric(owner);
        m.name = name;
        m.description = description;
        m.type = type;
        m.inputType = 1;
        m.backgroundColor = bg;
        m.textColor = text;
        m.size = type == 5 ? 2 : 1;
        m.publicCategory = category;
        m.marker = marker == null ? null : new ArrayList<>(markers.keySet()).get(marker - 1);
        m.isPublic = true;
        long t = now() - step * history.length;
        for (double h : history) {
            t += step;
            m.value = number(h);
            m.values.add(new Object[]{t, m.value});
        }
        return m;
    }

    /** Pushes queued for the user (by email), oldest first; the queue is emptied. */
    List<String> takePushes(String email) {
        List<String> list = pushes.remove(email.toLowerCase());
        return list == null ? Collections.emptyList() : list;
    }
}
