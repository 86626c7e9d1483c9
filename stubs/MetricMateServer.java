// MetricMateServer: a stand-in for the MetricMaster app's back end (the "metricmate" REST API),
// written from the app's own calls in src/main/java/com/valvazo/metricmaster/Activities/*.java and
// the contract in PROJECT.md. It is not the real server. JDK only (com.sun.net.httpserver,
// javax.crypto); everything lives in memory and is lost when it stops.
// Run: java stubs/MetricMateServer.java [port]   (default 3030; base URL http://127.0.0.1:<port>/metricmate)
// Demo account: demo@metricmaster.test / demo1234. Tests: start(0) returns the bound port, stop().

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.*;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class MetricMateServer {

    // Converter ids 1..8 and, per converter, its unit names in the order its *UnitsActivity
    // indexes them (getConversionFactor / the units table; Energy: its units table; Temperature:
    // convertTemperatureValue). Row ids (converterDataId) run on across converters.
    static final String[] CONVERTERS = {"Length", "Area", "Energy", "Volume", "Weight", "Time", "Speed", "Temperature"};
    static final String[][] UNITS = {
            {"Meter", "Kilometer", "Centimeter", "Millimeter", "Micrometer", "Nanometer", "Mile", "Yard", "Foot", "Inch", "Light Year"},
            {"Square Meter", "Square Kilometer", "Square Centimeter", "Square Millimeter", "Square Micrometer", "Hectare",
                    "Square Mile", "Square Yard", "Square Foot", "Square Inch", "Acre"},
            {"Joule [J]", "Kilojoule [kJ]", "Kilowatt-hour [kW*h]", "Watt-hour [W*h]", "Calorie (nutritional)",
                    "Horsepower (metric) hour", "Btu (IT) [Btu (IT), Btu]", "Btu (th) [Btu (th)]", "Gigajoule [GJ]",
                    "Megajoule [MJ]", "Millijoule [mJ]", "Microjoule [\u00b5J]", "Nanojoule [nJ]", "Attojoule [aJ]",
                    "Megaelectron-volt [MeV]"},
            {"Cubic Meter", "Cubic Kilometer", "Cubic Centimeter", "Cubic Millimeter", "Liter", "Milliliter",
                    "US Gallon", "US Quart", "US Pint", "US Cup", "US Fluid Ounce", "US Table Spoon", "US Tea Spoon",
                    "Imperial Gallon", "Imperial Quart", "Imperial Pint", "Imperial Fluid Ounce", "Imperial Table Spoon",
                    "Imperial Tea Spoon", "Cubic Mile", "Cubic Yard", "Cubic Foot", "Cubic Inch"},
            {"Kilogram", "Gram", "Milligram", "Metric Ton", "Long Ton", "Short Ton", "Pound", "Ounce", "Carat", "Atomic Mass Unit"},
            {"Second", "Millisecond", "Microsecond", "Nanosecond", "Picosecond", "Minute", "Hour", "Day", "Week", "Month", "Year"},
            {"Meter/second [m/s]", "Kilometer/hour [km/h]", "Mile/hour [mi/h]", "Meter/hour [m/h]", "Meter/minute [m/min]",
                    "Kilometer/minute [km/min]", "Kilometer/second [km/s]", "Centimeter/hour [cm/h]",
                    "Centimeter/minute [cm/min]", "Centimeter/second [cm/s]", "Millimeter/hour [mm/h]",
                    "Millimeter/minute [mm/min]", "Millimeter/second [mm/s]", "Foot/hour [ft/h]", "Foot/minute [ft/min]"},
            {"Celsius", "Kelvin", "Fahrenheit"},
    };
    static final String[] HISTORY_TEXTS = {"fromUnit", "fromValue", "toUnit", "toValue"};
    static final String[] PROFILE_FIELDS = {"username", "name", "dateOfBirth", "mobileNo", "gender", "profileImage"};
    static final long TOKEN_SECONDS = 3600;

    // All data below is guarded by LOCK; every request runs its route() under it.
    private static final Object LOCK = new Object();
    private static final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    private static final Map<Integer, String> passwords = new HashMap<>();
    private static final Set<String> revoked = new HashSet<>();
    private static final Map<Integer, Map<String, Object>> history = new LinkedHashMap<>();
    private static final Set<String> favourites = new HashSet<>(); // "userId/historyId"
    private static final List<Map<String, Object>> reports = new ArrayList<>();
    private static int nextHistoryId, nextReportId;
    private static byte[] key;

    private static HttpServer server;
    private static ServerSocket front;
    private static ExecutorService pool;

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 3030);
        System.out.println("MetricMate stand-in on http://127.0.0.1:" + port + "/metricmate"
                + " (demo@metricmaster.test / demo1234)");
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh seed data; returns the bound port. */
    public static synchronized int start(int port) {
        stop();
        seed();
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "metricmate-stub");
                t.setDaemon(true);
                return t;
            });
            server = HttpServer.create(new InetSocketAddress(local, 0), 0);
            server.createContext("/", MetricMateServer::handle);
            server.setExecutor(pool);
            server.start();
            // HttpServer cuts the request target at its first space, and the app sends some unit
            // names raw ("find?fromUnit=Square Meter&..."): a small front re-encodes the target.
            ServerSocket ss = new ServerSocket(port, 50, local);
            int back = server.getAddress().getPort();
            pool.execute(() -> {
                while (!ss.isClosed()) {
                    try {
                        Socket client = ss.accept();
                        pool.execute(() -> relay(client, local, back));
                    } catch (IOException closed) {
                        // stop() closed the socket
                    }
                }
            });
            front = ss;
            return ss.getLocalPort();
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        try {
            if (front != null) front.close();
        } catch (IOException ignored) {
            // already closed
        }
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        front = null;
        server = null;
        pool = null;
    }

    private static void seed() {
        synchronized (LOCK) {
            users.clear();
            passwords.clear();
            revoked.clear();
            history.clear();
            favourites.clear();
            reports.clear();
            nextHistoryId = 1;
            nextReportId = 1;
            Map<String, Object> demo = new LinkedHashMap<>();
            demo.put("userId", 1);
            demo.put("name", "Demo User");
            demo.put("username", "demo@metricmaster.test");
            demo.put("dateOfBirth", "15/08/1990");
            demo.put("mobileNo", "9876543210");
            demo.put("gender", "Male");
            users.put(1, demo);
            passwords.put(1, "demo1234");
            key = new byte[32];
            new SecureRandom().nextBytes(key);
        }
    }

    // ---- HTTP plumbing ----

    /** Copies one connection to the HttpServer, re-encoding the request target and asking for close. */
    private static void relay(Socket client, InetAddress local, int backPort) {
        try (client; Socket back = new Socket(local, backPort)) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1 && b != '\n'; ) line.write(b);
            String l = line.toString(ISO_8859_1).replaceAll("\r$", "");
            int a = l.indexOf(' '), z = l.lastIndexOf(' ');
            if (a > 0 && z > a) {
                StringBuilder t = new StringBuilder();
                for (char c : l.substring(a + 1, z).toCharArray()) {
                    if (c <= ' ' || c >= 0x7f || "\"<>[]{}|\\^`".indexOf(c) >= 0) t.append(String.format("%%%02X", (int) c));
                    else t.append(c);
                }
                l = l.substring(0, a + 1) + t + l.substring(z);
            }
            OutputStream out = back.getOutputStream();
            out.write((l + "\r\nConnection: close\r\n").getBytes(ISO_8859_1));
            pool.execute(() -> {
                try {
                    in.transferTo(out);
                    back.shutdownOutput();
                } catch (IOException ignored) {
                    // the other direction closes both sockets
                }
            });
            back.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException | RuntimeException ignored) {
            // client or server went away
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            synchronized (LOCK) {
                r = route(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (Fail f) {
            r = new Reply(f.status, Map.of("error", f.getMessage()));
        } catch (RuntimeException e) {
            r = new Reply(500, Map.of("error", String.valueOf(e)));
        }
        byte[] out = r.body() == null ? new byte[0] : write(r.body()).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(r.status(), out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + r.status());
    }

    record Reply(int status, Object body) {
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---- routes ----

    private static Reply route(String method, URI uri, String auth, String body) {
        String path = uri.getPath();
        if (!path.startsWith("/metricmate/api/")) throw new Fail(404, "Not found");
        String call = method + " " + path.substring("/metricmate/api".length());
        Map<String, String> q = query(uri.getRawQuery());
        if (call.equals("POST /users/login")) return login(Json.object(body));

        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        int me = authorise(token);
        String[] g;
        if (call.equals("POST /users/logout")) {
            revoked.add(token);
            return new Reply(200, Map.of("message", "Logged out"));
        }
        if ((g = match("GET /users/id/(-?\\d+)", call)) != null) return new Reply(200, profile(own(me, g[0])));
        if (call.equals("POST /update-profile")) return updateProfile(me, Json.object(body));
        if (call.equals("POST /content-use/add")) return report(me, Json.object(body));

        if ((g = match("GET /converters/(\\d+)", call)) != null) {
            int c = converter(g[0]);
            return new Reply(200, map("converterId", c, "converterName", CONVERTERS[c - 1]));
        }
        if ((g = match("GET /converterdata/converter/(\\d+)", call)) != null) {
            int c = converter(g[0]);
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < UNITS[c - 1].length; i++) {
                rows.add(map("converterDataId", rowId(c, i), "fromUnit", UNITS[c - 1][i], "toUnit", UNITS[c - 1][i]));
            }
            return new Reply(200, rows);
        }
        if (call.equals("GET /converterdata/find")) return find(q.get("fromUnit"), q.get("toUnit"));

        if ((g = match("GET /history/user/(-?\\d+)", call)) != null) return new Reply(200, records(own(me, g[0]), false));
        if ((g = match("GET /history/user/(-?\\d+)/history-with-likes", call)) != null) {
            return new Reply(200, records(own(me, g[0]), true));
        }
        if (call.equals("POST /history/add")) return addHistory(me, Json.object(body));
        if ((g = match("DELETE /history/delete/(-?\\d+)", call)) != null) {
            int h = ownRecord(me, g[0]);
            history.remove(h);
            favourites.remove(me + "/" + h);
            return new Reply(204, null);
        }
        if (call.equals("GET /history/search")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> rec : history.values()) {
                if (rec.get("userId").equals(me) && matches(rec, q)) out.add(rec);
            }
            return new Reply(200, out);
        }

        if ((g = match("GET /favourites/user/(-?\\d+)/history/(-?\\d+)", call)) != null) {
            int u = own(me, g[0]);
            if (!favourites.contains(u + "/" + g[1])) throw new Fail(404, "Favourite not found");
            return new Reply(200, map("userId", u, "historyId", Integer.parseInt(g[1])));
        }
        if (call.equals("POST /favourites/add")) {
            Map<String, Object> b = Json.object(body);
            int u = own(me, b.getOrDefault("userId", me));
            int h = ownRecord(me, b.get("historyId"));
            if (!favourites.add(u + "/" + h)) throw new Fail(409, "Already a favourite");
            return new Reply(201, map("userId", u, "historyId", h));
        }
        if ((g = match("DELETE /favourites/delete/user/(-?\\d+)/history/(-?\\d+)", call)) != null) {
            if (!favourites.remove(own(me, g[0]) + "/" + g[1])) throw new Fail(404, "Favourite not found");
            return new Reply(204, null);
        }
        if ((g = match("GET /favourites/liked/user/(-?\\d+)", call)) != null) return liked(own(me, g[0]), q);
        throw new Fail(404, "No such endpoint: " + call);
    }

    private static Reply login(Map<String, Object> b) {
        Object username = b.get("username"), password = b.get("password");
        for (Map<String, Object> user : users.values()) {
            int id = (Integer) user.get("userId");
            if (user.get("username").equals(username) && passwords.get(id).equals(password)) {
                return new Reply(200, map("userId", id, "username", username, "token", token(id, (String) username)));
            }
        }
        throw new Fail(401, "Invalid username or password");
    }

    private static Map<String, Object> profile(int userId) {
        Map<String, Object> out = new LinkedHashMap<>(users.get(userId));
        out.remove("profileImage"); // stored, but the app loads its picture from a local file
        return out;
    }

    private static Reply updateProfile(int me, Map<String, Object> b) {
        int id = own(me, b.getOrDefault("userid", me));
        Map<String, Object> user = users.get(id);
        for (String f : PROFILE_FIELDS) {
            if (b.containsKey(f)) user.put(f, b.get(f) == null ? "" : String.valueOf(b.get(f)));
        }
        return new Reply(200, profile(id));
    }

    private static Reply report(int me, Map<String, Object> b) {
        Map<String, Object> rep = map("contentUseId", nextReportId++, "userIdFk", own(me, b.getOrDefault("userIdFk", me)),
                "contentEmail", text(b, "contentEmail", ""), "description", text(b, "description", null));
        reports.add(rep);
        return new Reply(201, rep);
    }

    private static Reply find(String from, String to) {
        for (int c = 1; c <= UNITS.length && from != null && to != null; c++) {
            List<String> names = List.of(UNITS[c - 1]);
            if (names.contains(from) && names.contains(to)) return new Reply(200, rowId(c, names.indexOf(from)));
        }
        throw new Fail(404, "No converter lists both " + from + " and " + to);
    }

    private static Reply addHistory(int me, Map<String, Object> b) {
        int u = own(me, b.getOrDefault("userId", me));
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("historyId", nextHistoryId);
        rec.put("userId", u);
        for (String f : HISTORY_TEXTS) rec.put(f, text(b, f, null));
        rec.put("date", text(b, "date", LocalDate.now().toString()));
        rec.put("converterIdFk", converter(b.get("converterIdFk")));
        rec.put("converterDataIdFk", number(b.get("converterDataIdFk")));
        history.put(nextHistoryId++, rec);
        return new Reply(201, rec);
    }

    private static List<Object> records(int userId, boolean withLikes) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rec : history.values()) {
            if (!rec.get("userId").equals(userId)) continue;
            Map<String, Object> r = new LinkedHashMap<>(rec);
            if (withLikes) r.put("liked", favourites.contains(userId + "/" + rec.get("historyId")));
            out.add(r);
        }
        return out;
    }

    /** The user's liked records; searchText matches any text, fromUnit/toUnit/fromValue/toValue their own field. */
    private static Reply liked(int userId, Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        String search = q.getOrDefault("searchText", "").toLowerCase();
        for (Map<String, Object> rec : history.values()) {
            if (!favourites.contains(userId + "/" + rec.get("historyId"))) continue;
            Map<String, Object> r = new LinkedHashMap<>(rec);
            r.put("converterName", CONVERTERS[(Integer) rec.get("converterIdFk") - 1]);
            r.put("liked", true);
            boolean hit = search.isEmpty();
            for (String f : new String[]{"fromUnit", "fromValue", "toUnit", "toValue", "converterName"}) {
                hit |= String.valueOf(r.get(f)).toLowerCase().contains(search);
            }
            if (hit && matches(rec, q)) out.add(r);
        }
        return new Reply(200, out);
    }

    /** True when every non-empty fromUnit/fromValue/toUnit/toValue parameter is contained in its field, ignoring case. */
    private static boolean matches(Map<String, Object> rec, Map<String, String> q) {
        for (String f : HISTORY_TEXTS) {
            String want = q.getOrDefault(f, "").toLowerCase();
            if (!String.valueOf(rec.get(f)).toLowerCase().contains(want)) return false;
        }
        return true;
    }

    // ---- checks and helpers ----

    /** The token's user id; 401 unless signature, expiry, revocation and user all check out. */
    private static int authorise(String token) {
        try {
            String[] p = token.split("\\.");
            if (p.length == 3 && !revoked.contains(token)
                    && MessageDigest.isEqual(sign(p[0] + "." + p[1]), Base64.getUrlDecoder().decode(p[2]))) {
                Map<String, Object> claims = Json.object(new String(Base64.getUrlDecoder().decode(p[1]), UTF_8));
                int id = number(claims.get("userId"));
                if (((Number) claims.get("exp")).longValue() > System.currentTimeMillis() / 1000 && users.containsKey(id)) return id;
            }
        } catch (RuntimeException bad) {
            // falls through to 401
        }
        throw new Fail(401, "Unauthorized");
    }

    private static String token(int userId, String username) {
        long now = System.currentTimeMillis() / 1000;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString(write(map("alg", "HS256", "typ", "JWT")).getBytes(UTF_8));
        String body = b64.encodeToString(write(map("sub", username, "userId", userId, "iat", now,
                "exp", now + TOKEN_SECONDS, "jti", UUID.randomUUID().toString())).getBytes(UTF_8));
        return head + "." + body + "." + b64.encodeToString(sign(head + "." + body));
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user id named by a path or body, which must be the caller's own (else 403). */
    private static int own(int me, Object userId) {
        if (number(userId) != me) throw new Fail(403, "Forbidden");
        return me;
    }

    /** A history id that exists (else 404) and belongs to the caller (else 403). */
    private static int ownRecord(int me, Object historyId) {
        int h = number(historyId);
        Map<String, Object> rec = history.get(h);
        if (rec == null) throw new Fail(404, "History " + h + " not found");
        if (!rec.get("userId").equals(me)) throw new Fail(403, "Forbidden");
        return h;
    }

    private static int converter(Object id) {
        int c = number(id);
        if (c < 1 || c > CONVERTERS.length) throw new Fail(404, "Converter " + c + " not found");
        return c;
    }

    private static int rowId(int converter, int index) {
        int id = index + 1;
        for (int c = 0; c < converter - 1; c++) id += UNITS[c].length;
        return id;
    }

    /** An int sent as a JSON number or a string ("userId" arrives as a string); 400 otherwise. */
    private static int number(Object v) {
        try {
            if (v instanceof Number) return ((Number) v).intValue();
            if (v instanceof String) return Integer.parseInt(((String) v).trim());
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail(400, "Expected a number, got " + v);
    }

    /** A field stored as a JSON string; a missing one takes the fallback, or is a 400 when there is none. */
    private static String text(Map<String, Object> b, String field, String fallback) {
        Object v = b.get(field);
        if (v != null) return String.valueOf(v);
        if (fallback == null) throw new Fail(400, "Missing " + field);
        return fallback;
    }

    private static String[] match(String regex, String call) {
        Matcher m = Pattern.compile(regex).matcher(call);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount()];
        for (int i = 0; i < g.length; i++) g[i] = m.group(i + 1);
        return g;
    }

    /** Form-decodes a query ('+' and %XX); the first value of a name wins. */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        try {
            for (String pair : raw.split("&")) {
                int e = pair.indexOf('=');
                m.putIfAbsent(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), UTF_8),
                        e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Bad query");
        }
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- minimal JSON: flat objects in, objects/arrays/scalars out ----

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) b.append(b.length() == 0 ? "[" : ",").append(write(o));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c)); // ASCII-only body
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s == null ? "" : s;
        }

        /** Parses one flat object (string, number, true/false/null values); 400 on anything else. */
        static Map<String, Object> object(String text) {
            Json j = new Json(text);
            Map<String, Object> m = new LinkedHashMap<>();
            try {
                j.expect('{');
                if (!j.skip('}')) {
                    do {
                        j.ws();
                        String k = j.string();
                        j.expect(':');
                        m.put(k, j.value());
                    } while (j.skip(','));
                    j.expect('}');
                }
                j.ws();
                if (j.i == j.s.length()) return m;
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                // falls through
            }
            throw new Fail(400, "Bad JSON body");
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean skip(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!skip(c)) throw new Fail(400, "Bad JSON body");
        }

        private Object value() {
            ws();
            if (s.charAt(i) == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            if (s.charAt(i++) != '"') throw new Fail(400, "Bad JSON body");
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            return b.toString();
        }
    }
}
