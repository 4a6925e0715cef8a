/*
 * Stand-in for the parking server the app talks to (its R.string.api, http://localhost:18080/),
 * which can't be had here. It serves every path of the API the app's code reads (login,
 * park-vehicle, upload-photo, get-vehicle, exit-vehicle, history-*, admin-*, sync), keeps what the
 * app sends in memory and computes every answer from that state and parking-data.json beside it.
 * JDK only (com.sun.net.httpserver). Start it from the project folder:
 *   java stubs/server/ParkingServer.java [port, default 18080] [data file]
 * Tests start it in their own JVM: ParkingServer.start(18080) ... stop(); its state is public.
 */
package server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

@SuppressWarnings("unchecked")
public class ParkingServer {
    static final String[] TEXTS = {"entry_header_line1", "entry_footer", "exit_header_line1", "exit_header_line2",
            "exit_header_line3", "exit_footer", "feedback"};
    /** The data file as read: company_code, company_id, types, update_title and the TEXTS lines. */
    public final Map<String, Object> data;
    /** Rows keyed as the login reply's rate / rate_setting items (numbers are Long when read). */
    public final List<Map<String, Object>> rates = new ArrayList<>(), rateSettings = new ArrayList<>();
    /** Users (user, pass MD5, user_id, real_name, location_id, role_id, take_photo, print_photo, last_id). */
    public final List<Map<String, Object>> users, locations;
    public final Set<String> passHolders = new HashSet<>();
    public String appVersion, updateUrl;
    public boolean updateRequired;
    /** SK to the user's map. */
    public final Map<String, Map<String, Object>> sessions = new HashMap<>();
    /** Tickets: token, number, type_id, point_id, advance_payment, pass, photo, user_id, receipt_by,
     *  in_time_millis; once out also out_time_millis, head, amount, amount_paid, exit_user_id. */
    public final List<Map<String, Object>> tickets = new ArrayList<>();
    /** Image token to its Base64 PNG. */
    public final Map<String, String> photos = new HashMap<>();
    HttpServer http;

    public ParkingServer(Path dataFile) throws IOException {
        data = (Map<String, Object>) new Json(Files.readString(dataFile)).value();
        users = (List<Map<String, Object>>) data.get("users");
        locations = (List<Map<String, Object>>) data.get("locations");
        rows(rates, "rate");
        rows(rateSettings, "rate_setting");
        passHolders.addAll((List<String>) data.get("pass_holders"));
        appVersion = (String) data.get("app_version");
        updateUrl = (String) data.get("update_url");
        updateRequired = Boolean.TRUE.equals(data.get("update_required"));
    }

    void rows(List<Map<String, Object>> to, String name) {
        List<Object> keys = (List<Object>) data.get(name + "_keys");
        for (Object row : (List<Object>) data.get(name)) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k < keys.size(); k++) m.put((String) keys.get(k), ((List<Object>) row).get(k));
            to.add(m);
        }
    }

    /** Starts on the port with stubs/server/parking-data.json of the working directory. */
    public static ParkingServer start(int port) throws IOException {
        return start(port, Paths.get("stubs/server/parking-data.json"));
    }

    public static ParkingServer start(int port, Path dataFile) throws IOException {
        ParkingServer s = new ParkingServer(dataFile);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path file = Paths.get("stubs/server/parking-data.json");
        String source = System.getProperty("jdk.launcher.sourcefile");
        if (args.length > 1) file = Paths.get(args[1]);
        else if (!Files.exists(file) && source != null) file = Paths.get(source).toAbsolutePath().resolveSibling("parking-data.json");
        start(port, file);
        System.out.println("Parking server stand-in on http://localhost:" + port + "/ with " + file);
    }

    synchronized void handle(HttpExchange x) throws IOException {
        Map<String, Object> out;
        try {
            String path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> in = body.isBlank() ? new HashMap<>() : (Map<String, Object>) new Json(body).value();
            out = answer(path, x.getRequestHeaders().getFirst("SK"), in);
        } catch (RuntimeException e) {
            out = fail(new LinkedHashMap<>(), "Bad request: " + e);
        }
        byte[] b = Json.write(out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    /** The reply to one request: path without slashes, the SK header, the body's JSON object. */
    public synchronized Map<String, Object> answer(String path, String sk, Map<String, Object> in) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", true);
        if (path.equals("login")) return login(in, r);
        Map<String, Object> u = sessions.get(sk == null ? "" : sk);
        if (u == null) return fail(r, "Session expired");
        if (in.get("tickets") instanceof List) {
            for (Object t : (List<Object>) in.get("tickets")) offline(u, (Map<String, Object>) t);
            r.put("delete", true);
        }
        switch (path) {
            case "park-vehicle": return park(u, in, r);
            case "upload-photo":
                photos.put(s(in, "token"), s(in, "photo"));
                return put(r, "token", s(in, "token"));
            case "get-vehicle": return vehicle(u, in, r, false);
            case "exit-vehicle": return vehicle(u, in, r, true);
            case "history-count": return count(u, r);
            case "history-by-page": return page(u, in, r);
            case "history-collection": return collection(u, r);
            case "admin-dashboard": return dashboard(r);
            case "admin-collection": return adminCollection(in, r);
            case "sync":
                put(r, "rate", rates, "rate_setting", rateSettings);
                return appVersion.equals(s(in, "version")) ? r : put(r, "update_title", data.get("update_title"), "update_message",
                        "Version " + appVersion + " is available (you have " + s(in, "version") + ").", "update_required", updateRequired, "update_url", updateUrl);
            default: return fail(r, "Unknown path: " + path);
        }
    }

    Map<String, Object> login(Map<String, Object> in, Map<String, Object> r) {
        if (!String.valueOf(data.get("company_code")).equalsIgnoreCase(s(in, "code"))) return fail(r, "Invalid company code");
        for (Map<String, Object> u : users) {
            if (!u.get("user").equals(s(in, "user")) || !((String) u.get("pass")).equalsIgnoreCase(s(in, "pass"))) continue;
            String sk = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sk, u);
            Map<String, Object> loc = location(u);
            put(r, "sk", sk, "name", u.get("user"), "real_name", u.get("real_name"), "mobile", u.get("mobile"),
                    "location", loc.get("location_name"));
            texts(r);
            for (String k : new String[]{"last_id", "user_id", "role", "role_id"}) r.put(k, u.get(k));
            return put(r, "type", loc.get("type"), "company_id", data.get("company_id"), "take_photo", u.get("take_photo"),
                    "print_photo", u.get("print_photo"), "rate", rates, "rate_setting", rateSettings);
        }
        return fail(r, "Invalid username or password");
    }

    Map<String, Object> park(Map<String, Object> u, Map<String, Object> in, Map<String, Object> r) {
        String number = s(in, "number").trim();
        Map<String, Object> t = null;
        for (Map<String, Object> p : tickets)
            if (!p.containsKey("out_time_millis") && number.equalsIgnoreCase((String) p.get("number"))) t = p;
        texts(r);
        put(r, "receipt_by", u.get("real_name"), "take_photo", u.get("take_photo"), "print_photo", u.get("print_photo"));
        if (t != null) put(r, "new_entry", 0, "entry_title", "Vehicle already parked", "entry_msg", t.get("number")
                + " is parked since " + time(l(t.get("in_time_millis"))) + " with token " + t.get("token") + ". Print its ticket again?");
        else {
            int n = i(u.get("last_id")) + 1;
            u.put("last_id", n);
            long now = System.currentTimeMillis();
            String token = new SimpleDateFormat("yyMMdd").format(new Date(now)) + "-" + u.get("user_id") + "P" + n;
            t = ticket(u, token, number, i(in.get("type")), i(in.get("point")), i(in.get("advance_payment")), now);
            if (in.containsKey("photo")) t.put("photo", s(in, "photo"));
            r.put("new_entry", 1);
        }
        return put(r, "last_id", u.get("last_id"), "advance_payment", t.get("advance_payment"), "pass", t.get("pass"),
                "token", t.get("token"), "in_time", time(l(t.get("in_time_millis"))), "in_time_millis", t.get("in_time_millis"));
    }

    Map<String, Object> ticket(Map<String, Object> u, String token, String number, int type, int point, int advance, long in) {
        Map<String, Object> t = put(new LinkedHashMap<>(), "token", token, "number", number, "type_id", type, "point_id", point,
                "advance_payment", advance, "pass", passHolders.contains(number.replace(" ", "").toUpperCase()) ? "YES" : "NO",
                "user_id", u.get("user_id"), "receipt_by", u.get("real_name"), "in_time_millis", in);
        tickets.add(t);
        return t;
    }

    /** A stored offline ticket (type "1" entry, "2" exit) as ParkingDatabase.getTickets() gives it. */
    void offline(Map<String, Object> u, Map<String, Object> m) {
        String token = s(m, "token");
        Map<String, Object> t = byToken(token);
        if (t == null) {
            t = ticket(u, token, s(m, "number"), i(m.get("vehicleType")), i(m.get("point")), i(m.get("advance_payment")), l(m.get("in_time")));
            t.put("photo", s(m, "photo_name"));
            String mark = "-" + u.get("user_id") + "P";
            int k = token.indexOf(mark);
            if (k > 0) u.put("last_id", Math.max(i(u.get("last_id")), i(token.substring(k + mark.length()))));
        }
        if ("2".equals(s(m, "type")) && !t.containsKey("out_time_millis")) put(t, "out_time_millis", l(m.get("out_time")),
                "head", s(m, "head"), "amount", i(m.get("amount")), "amount_paid", i(m.get("amount_pay")), "exit_user_id", u.get("user_id"));
    }

    /** get-vehicle (the fee now) or exit-vehicle (records the exit with the amount paid). */
    Map<String, Object> vehicle(Map<String, Object> u, Map<String, Object> in, Map<String, Object> r, boolean exit) {
        Map<String, Object> t = byToken(s(in, "number").trim());
        if (t == null) return fail(r, "Invalid token");
        if (t.containsKey("out_time_millis")) return fail(r, "Vehicle already exited");
        long now = System.currentTimeMillis();
        Object[] fee = fee(t, now);
        if (exit) {
            put(t, "out_time_millis", now, "head", fee[1], "amount", fee[0], "amount_paid", i(in.get("amount")), "exit_user_id", u.get("user_id"));
            texts(r);
        }
        put(r, "token", t.get("token"), exit ? "vehicle" : "number", t.get("number"), "type", typeName(t), "in_time",
                time(l(t.get("in_time_millis"))), "out_time", time(now), "time_taken", taken(t, now), "head", fee[1], "amount", fee[0]);
        return exit ? put(r, "amount_paid", t.get("amount_paid")) : put(r, "out_time_millis", now, "advance_payment", t.get("advance_payment"));
    }

    /** The fee rule of API.md (as ExitFragment.calculateExit): {amount, head}; -1 none defined, -2 pass. */
    public Object[] fee(Map<String, Object> t, long now) {
        if ("YES".equals(t.get("pass"))) return new Object[]{-2, "Pass"};
        int type = i(t.get("type_id")), point = i(t.get("point_id"));
        int min = (int) ((now - l(t.get("in_time_millis"))) / 60000);
        Map<String, Object> best = null, dear = null;
        for (Map<String, Object> s : rates) {
            if (i(s.get("type_id")) != type || i(s.get("point_id")) != point) continue;
            int p = i(s.get("price"));
            if (min >= i(s.get("start_time")) && min <= i(s.get("end_time")) && (best == null || p < i(best.get("price")))) best = s;
            if (dear == null || p > i(dear.get("price"))) dear = s;
        }
        if (best != null) return new Object[]{i(best.get("price")), best.get("type")};
        String head = dear == null ? "Rate" : (String) dear.get("type");
        Map<String, Object> s = setting(type, point);
        if (s == null) return new Object[]{-1, head};
        int hours = min / 60 + (min % 60 > 0 ? 1 : 0), rpd = i(s.get("rpd")), rpm = i(s.get("rpm"));
        if (hours >= i(s.get("anh")) && rpd != -1) {
            int days = hours / 24 + (hours % 24 > 0 ? 1 : 0);
            return new Object[]{days > 30 && rpm != -1 ? days % 30 * rpd + days / 30 * rpm : days * rpd, head};
        }
        int extra = min - (dear == null ? 0 : i(dear.get("end_time")));
        return new Object[]{(extra / 60 + (extra % 60 > 0 ? 1 : 0)) * i(s.get("rph")) + (dear == null ? 0 : i(dear.get("price"))), head};
    }

    /** The rate setting of a vehicle type and point, or null: change its "rph", "rpd"... to change fees. */
    public Map<String, Object> setting(int type, int point) {
        for (Map<String, Object> s : rateSettings)
            if (i(s.get("type_id")) == type && i(s.get("point_id")) == point) return s;
        return null;
    }

    Map<String, Object> count(Map<String, Object> u, Map<String, Object> r) {
        long entry = 0, exit = 0, total = 0;
        for (Map<String, Object> t : tickets) {
            if (same(t.get("user_id"), u)) { entry++; total += i(t.get("advance_payment")); }
            if (same(t.get("exit_user_id"), u)) { exit++; total += i(t.get("amount_paid")); }
        }
        texts(r);
        return put(r, "entry", entry, "exit", exit, "total", total);
    }

    Map<String, Object> page(Map<String, Object> u, Map<String, Object> in, Map<String, Object> r) {
        boolean exits = i(in.get("type")) == 2;
        String q = s(in, "search").trim().toLowerCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : tickets)
            if (same(t.get(exits ? "exit_user_id" : "user_id"), u) && (((String) t.get("token")).toLowerCase().contains(q)
                    || ((String) t.get("number")).toLowerCase().contains(q))) list.add(t);
        list.sort(Comparator.comparingLong(t -> -l(t.get(exits ? "out_time_millis" : "in_time_millis"))));
        int from = (Math.max(1, i(in.get("page"))) - 1) * 10;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : list.subList(Math.min(from, list.size()), Math.min(from + 10, list.size()))) {
            Map<String, Object> h = put(new LinkedHashMap<>(), "token", t.get("token"), "number", t.get("number"), "type_id", t.get("type_id"),
                    "in_time", time(l(t.get("in_time_millis"))), "point_id", t.get("point_id"), "advance_payment", t.get("advance_payment"));
            long out = l(t.get("out_time_millis"));
            rows.add(exits ? put(h, "type", typeName(t), "out_time", time(out), "time_taken", taken(t, out), "amount", t.get("amount"),
                    "head", t.get("head"), "amount_paid", t.get("amount_paid"))
                    : put(h, "pass", t.get("pass"), "receipt_by", t.get("receipt_by"), "in_time_millis", t.get("in_time_millis")));
        }
        return put(r, "history", rows);
    }

    Map<String, Object> collection(Map<String, Object> u, Map<String, Object> r) {
        Map<Integer, long[]> sums = new TreeMap<>();
        for (Map<String, Object> t : tickets) {
            long[] v = sums.computeIfAbsent(i(t.get("type_id")), k -> new long[2]);
            if (same(t.get("user_id"), u)) v[0] += i(t.get("advance_payment"));
            if (same(t.get("exit_user_id"), u)) v[1] += i(t.get("amount_paid"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, long[]> e : sums.entrySet())
            rows.add(put(new LinkedHashMap<>(), "type_id", e.getKey(), "entry", e.getValue()[0], "exit", e.getValue()[1]));
        return put(r, "collection", rows);
    }

    Map<String, Object> dashboard(Map<String, Object> r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> loc : locations) {
            long[] v = new long[8]; // parked, exited (2w, then 4w), collection 2w, 4w, total, exited
            for (Map<String, Object> t : tickets) {
                Map<String, Object> u = user(t.get("user_id"));
                if (u == null || i(u.get("location_id")) != i(loc.get("location_id"))) continue;
                int w = i(t.get("type_id")) == 1 ? 0 : 2;
                boolean out = t.containsKey("out_time_millis");
                v[w + (out ? 1 : 0)]++;
                v[4 + w / 2] += i(t.get("advance_payment")) + (out ? i(t.get("amount_paid")) : 0);
                v[6]++;
                if (out) v[7]++;
            }
            Map<String, Object> m = put(new LinkedHashMap<>(), "location_name", loc.get("location_name"),
                    "pcapacity_2w", loc.get("pcapacity_2w"), "pcapacity_4w", loc.get("pcapacity_4w"));
            String[] keys = {"parked_2w", "exited_2w", "parked_4w", "exited_4w", "collection_2w", "collection_4w", "total", "exited"};
            for (int k = 0; k < 8; k++) m.put(keys[k], v[k]);
            rows.add(m);
        }
        return put(r, "locations", rows);
    }

    Map<String, Object> adminCollection(Map<String, Object> in, Map<String, Object> r) {
        long from, to;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            from = f.parse(s(in, "from")).getTime();
            to = f.parse(s(in, "to")).getTime() + 59999;
        } catch (java.text.ParseException e) {
            return fail(r, "Invalid date range");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : users) {
            if (i(u.get("role_id")) == 1) continue;
            long entry = 0, exit = 0, lastIn = -1, lastOut = -1;
            for (Map<String, Object> t : tickets) {
                long in1 = l(t.get("in_time_millis")), out = l(t.get("out_time_millis"));
                if (same(t.get("user_id"), u) && in1 >= from && in1 <= to) {
                    entry += i(t.get("advance_payment"));
                    lastIn = Math.max(lastIn, in1);
                }
                if (same(t.get("exit_user_id"), u) && out >= from && out <= to) {
                    exit += i(t.get("amount_paid"));
                    lastOut = Math.max(lastOut, out);
                }
            }
            rows.add(put(new LinkedHashMap<>(), "name", u.get("real_name"), "location_name", location(u).get("location_name"),
                    "in_date", lastIn < 0 ? "" : time(lastIn), "out_date", lastOut < 0 ? "" : time(lastOut), "entry", entry, "exit", exit));
        }
        return put(r, "collections", rows);
    }

    Map<String, Object> byToken(String token) {
        for (Map<String, Object> t : tickets) if (token.equalsIgnoreCase((String) t.get("token"))) return t;
        return null;
    }

    Map<String, Object> user(Object id) {
        for (Map<String, Object> u : users) if (same(id, u)) return u;
        return null;
    }

    Map<String, Object> location(Map<String, Object> u) {
        for (Map<String, Object> loc : locations) if (i(loc.get("location_id")) == i(u.get("location_id"))) return loc;
        return new HashMap<>();
    }

    String typeName(Map<String, Object> t) {
        List<Object> types = (List<Object>) data.get("types");
        int k = i(t.get("type_id"));
        return k >= 1 && k <= types.size() ? (String) types.get(k - 1) : "Unknown";
    }

    void texts(Map<String, Object> r) {
        for (String k : TEXTS) r.put(k, data.get(k));
    }

    static String taken(Map<String, Object> t, long now) {
        long m = (now - l(t.get("in_time_millis"))) / 60000;
        return String.format(Locale.UK, "%d days,%d hrs,%d mins", m / 1440, m / 60 % 24, m % 60);
    }

    static String time(long millis) {
        return new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }

    static boolean same(Object id, Map<String, Object> u) {
        return id != null && i(id) == i(u.get("user_id"));
    }

    static Map<String, Object> fail(Map<String, Object> r, String message) {
        return put(r, "status", false, "message", message);
    }

    static Map<String, Object> put(Map<String, Object> m, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String s(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o == null ? "" : String.valueOf(o);
    }

    static long l(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(Object o) {
        return (int) l(o);
    }

    /** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, integers as Long) and writer. */
    public static final class Json {
        final String s;
        int p;

        public Json(String text) {
            s = text;
        }

        public Object value() {
            ws();
            char c = s.charAt(p);
            if (c == '{' || c == '[') {
                p++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> a = new ArrayList<>();
                ws();
                if (s.charAt(p) == (c == '{' ? '}' : ']')) p++;
                else do {
                    ws();
                    if (c == '[') a.add(value());
                    else {
                        String k = (String) value();
                        ws();
                        p++; // ':'
                        m.put(k, value());
                    }
                    ws();
                } while (s.charAt(p++) == ',');
                return c == '{' ? m : a;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                while ((c = s.charAt(++p)) != '"') {
                    if (c != '\\') b.append(c);
                    else if ((c = s.charAt(++p)) == 'u') { b.append((char) Integer.parseInt(s.substring(p + 1, p + 5), 16)); p += 4; }
                    else b.append("bfnrt".indexOf(c) < 0 ? c : "\b\f\n\r\t".charAt("bfnrt".indexOf(c)));
                }
                p++;
                return b.toString();
            }
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, p)) { p += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int b = p;
            while (p < s.length() && "+-.eE0123456789".indexOf(s.charAt(p)) >= 0) p++;
            String n = s.substring(b, p);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + b);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        void ws() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }

        public static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        static void write(StringBuilder b, Object o) {
            if (o instanceof Map || o instanceof Collection) {
                boolean map = o instanceof Map;
                b.append(map ? '{' : '[');
                String sep = "";
                for (Object e : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                    b.append(sep);
                    sep = ",";
                    if (map) {
                        write(b, String.valueOf(((Map.Entry<?, ?>) e).getKey()));
                        b.append(':');
                        e = ((Map.Entry<?, ?>) e).getValue();
                    }
                    write(b, e);
                }
                b.append(map ? '}' : ']');
            } else if (o == null || o instanceof Number || o instanceof Boolean) b.append(o);
            else {
                b.append('"');
                for (char c : o.toString().toCharArray())
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                b.append('"');
            }
        }
    }
}
