/*
 * An in-memory HTTP handler that answers account, login token, third-party bind, email, password,
 * profile, level, ranking, task, present and location report routes. handle locks the instance and
 * passes the method plus raw path to route, whose branches and helpers signal errors by throwing
 * Fail: codes above 999 go out as HTTP 400 with the code in the HttpExecutor.RESULT_CODE header,
 * and other codes go out as the HTTP status itself. Accounts are kept by login name and by an id
 * taken from the user count plus one, and tokens and binds point at them. Most routes need the
 * token header, and owner also requires the path id to be the caller's. Balances grow through the
 * daily check, tasks and reports, and shrink when a present is drawn.
 */
package replacement;

import com.ellaza.user.internal.HttpExecutor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in: the user-account server of com.ellaza.user (host user.example), registered with
 * ReplacementServer.register(UserServer.HOST, new UserServer()). Each instance keeps its own
 * accounts, tokens, balances, binds, tasks, gifts and reports in memory and changes them with each
 * call. Replies are bare JSON; an app result code (1001-1041) comes as HTTP 400 with the code in
 * the HttpExecutor.RESULT_CODE header, which HttpExecutor turns into the result's state.
 */
public final class UserServer implements HttpHandler {
    public static final String HOST = "user.example";
    /** The request header named by ApiBase.getTokenKey(). */
    private static final String TOKEN = "token";

    private static final Object[][] LEVELS = { { 1, "novice", 0 }, { 2, "regular", 50 }, { 3, "expert", 200 } };
    /** identification, name, balances given, one-off. */
    private static final Object[][] TASKS = {
        { "continuous_landing", "online hours", 10, false }, { "share", "share", 5, false },
        { "complete_info", "complete the profile", 20, true } };
    private static final int REPORT_BONUS = 2;
    private static final int DAILY_BONUS = 5;

    private static final class Account {
        String id, account, password, email, nickname;
        boolean activated;
        int balances, streak;
        LocalDate lastVerify;
        final Map<String, Integer> tasks = new LinkedHashMap<String, Integer>();
        final List<Present> presents = new ArrayList<Present>();
    }

    private static final class Present {
        final String id, name;
        final int price, chance;
        int count;

        Present(String id, String name, int price, int count, int chance) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.count = count;
            this.chance = chance;
        }
    }

    /** An app result code or HTTP error as the reply, with an optional body. */
    private static final class Fail extends RuntimeException {
        final int code;
        final JsonElement body;

        Fail(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> users = new LinkedHashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, Account> binds = new LinkedHashMap<String, Account>();
    private final Map<String, Present> presents = new LinkedHashMap<String, Present>();
    private final List<JsonObject> reports = new ArrayList<JsonObject>();
    private final Random random = new Random();

    public UserServer() {
        presents.put("1", new Present("1", "cup", 20, 1, 100));
        presents.put("2", new Present("2", "car", 10, 3, 0));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            synchronized (this) {
                reply = route(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath(), ex);
            }
        } catch (Fail f) {
            reply = f.body == null ? new JsonObject() : f.body;
            status = f.code;
            if (f.code > 999) {
                ex.getResponseHeaders().set(HttpExecutor.RESULT_CODE, String.valueOf(f.code));
                status = 400;
            }
        }
        ReplacementServer.send(ex, status, "application/json; charset=utf-8", reply.toString());
    }

    private JsonElement route(String r, HttpExchange ex) throws IOException {
        String[] p = r.split("/");
        if (r.equals("POST /user/register")) {
            JsonObject in = body(ex);
            String account = text(in, "account");
            if (accounts.containsKey(account)) {
                throw new Fail(409, null);
            }
            Account a = new Account();
            a.account = account;
            a.password = password(in, "password");
            accounts.put(account, a);
            add(a);
            return new JsonObject();
        } else if (r.equals("POST /user/auth")) {
            JsonObject in = body(ex);
            Account a = accounts.get(text(in, "account"));
            if (a == null) {
                throw new Fail(1001, null);
            } else if (!a.password.equals(password(in, "password"))) {
                throw new Fail(1002, null);
            }
            return obj("token", login(a), "user_id", a.id);
        } else if (r.equals("DELETE /user/auth")) {
            auth(ex, true);
            tokens.remove(ex.getRequestHeaders().getFirst(TOKEN));
            return new JsonObject();
        } else if (r.equals("POST /user/bind")) {
            JsonObject in = body(ex);
            String key = text(in, "thirdparty") + ":" + text(in, "thirdparty_id");
            Account me = auth(ex, false);
            Account owner = binds.get(key);
            if (me != null && owner != null && owner != me) {
                throw new Fail(1020, null);
            }
            Account a = me != null ? me : owner != null ? owner : add(new Account());
            binds.put(key, a);
            return obj("token", me != null ? ex.getRequestHeaders().getFirst(TOKEN) : login(a), "user_id", a.id);
        } else if (r.equals("PUT /user/bind")) {
            Account me = auth(ex, true);
            JsonObject in = body(ex);
            String key = text(in, "thirdparty") + ":" + text(in, "thirdparty_id");
            if (binds.get(key) != me) {
                throw new Fail(1020, null);
            }
            binds.remove(key);
            return new JsonObject();
        } else if (r.matches("GET /user/token/[^/]+")) {
            Account me = auth(ex, true);
            if (tokens.get(URLDecoder.decode(p[3], StandardCharsets.UTF_8)) != me) {
                throw new Fail(401, null);
            }
            // the first check of a day gives the bonus and extends or restarts the streak
            LocalDate today = LocalDate.now();
            int increased = 0;
            if (!today.equals(me.lastVerify)) {
                me.streak = today.minusDays(1).equals(me.lastVerify) ? me.streak + 1 : 1;
                me.lastVerify = today;
                increased = DAILY_BONUS;
                me.balances += increased;
            }
            return obj("continuous_landing", me.streak, "increased", increased);
        } else if (r.equals("POST /user/email")) {
            Account me = auth(ex, true);
            me.email = text(body(ex), "email");
            me.activated = false;
            return new JsonObject();
        } else if (r.matches("GET /user/email/[^/]+")) {
            Account me = owner(ex, p[3]);
            return obj("email", mail(me), "activated", me.activated);
        } else if (r.matches("GET /user/activate/[^/]+/email")) {
            Account me = owner(ex, p[3]);
            mail(me);
            // the activation mail's link counts as followed
            me.activated = true;
            return new JsonObject();
        } else if (r.matches("GET /user/password/[^/]+")) {
            String email = URLDecoder.decode(p[3], StandardCharsets.UTF_8);
            for (Account a : users.values()) {
                if (email.equals(a.email)) {
                    if (!a.activated) {
                        throw new Fail(1005, null);
                    }
                    return new JsonObject();
                }
            }
            throw new Fail(1004, null);
        } else if (r.equals("PUT /user/password")) {
            Account me = auth(ex, true);
            JsonObject in = body(ex);
            String next = password(in, "new_password");
            if (!password(in, "password").equals(me.password)) {
                throw new Fail(1002, null);
            } else if (!next.equals(password(in, "confirm_new_password"))) {
                throw new Fail(1003, null);
            }
            me.password = next;
            tokens.values().removeIf(a -> a == me);
            return new JsonObject();
        } else if (r.matches("GET /user/info/[^/]+")) {
            return user(owner(ex, p[3]));
        } else if (r.equals("POST /user/info")) {
            Account me = auth(ex, true);
            JsonObject in = body(ex);
            if (!in.has("nickname")) {
                throw new Fail(1011, null);
            }
            me.nickname = in.get("nickname").getAsString();
            return new JsonObject();
        } else if (r.equals("GET /user/level")) {
            JsonArray out = new JsonArray();
            for (Object[] l : LEVELS) {
                out.add(obj("level", l[0], "name", l[1], "balances", l[2]));
            }
            return out;
        } else if (r.matches("GET /user/rank/[^/]+")) {
            Account me = owner(ex, p[3]);
            if (me.balances == 0) {
                throw new Fail(1012, null);
            }
            int rank = 1;
            for (Account a : users.values()) {
                rank += a.balances > me.balances ? 1 : 0;
            }
            return obj("rank", rank, "balances", me.balances);
        } else if (r.equals("GET /user/top")) {
            List<Account> top = new ArrayList<Account>(users.values());
            top.removeIf(a -> a.balances == 0);
            top.sort((a, b) -> b.balances - a.balances);
            JsonArray out = new JsonArray();
            top.stream().limit(10).forEach(a -> out.add(user(a)));
            return out;
        } else if (r.matches("GET /user/bind/[^/]+")) {
            Account me = owner(ex, p[3]);
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Account> b : binds.entrySet()) {
                if (b.getValue() == me) {
                    String[] key = b.getKey().split(":", 2);
                    out.add(obj("thirdparty", key[0], "thirdparty_id", key[1]));
                }
            }
            return out;
        } else if (r.equals("GET /task")) {
            JsonArray out = new JsonArray();
            for (Object[] t : TASKS) {
                out.add(obj("identification", t[0], "name", t[1], "integration", t[2], "once", t[3]));
            }
            return out;
        } else if (r.matches("GET /task/[^/]+")) {
            Account me = owner(ex, p[2]);
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Integer> t : me.tasks.entrySet()) {
                out.add(obj("identification", t.getKey(), "count", t.getValue(),
                    "integration", t.getValue() * (Integer) task(t.getKey())[2]));
            }
            return out;
        } else if (r.equals("PUT /task")) {
            Account me = auth(ex, true);
            JsonObject in = body(ex);
            if (!me.id.equals(text(in, "user_id"))) {
                throw new Fail(403, null);
            }
            String id = text(in, "identification");
            Object[] task = task(id);
            if (task == null) {
                throw new Fail(1040, null);
            } else if ((Boolean) task[3] && me.tasks.containsKey(id)) {
                throw new Fail(1041, null);
            }
            int times = in.has("subjoin") ? Math.max(1, in.get("subjoin").getAsInt()) : 1;
            me.tasks.merge(id, times, Integer::sum);
            me.balances += times * (Integer) task[2];
            return obj("balances", me.balances, "level", level(me.balances));
        } else if (r.equals("GET /present")) {
            JsonArray out = new JsonArray();
            for (Present g : presents.values()) {
                out.add(obj("id", g.id, "name", g.name, "price", g.price, "count", g.count));
            }
            return out;
        } else if (r.equals("PUT /present/lottery")) {
            Account me = auth(ex, true);
            Present g = presents.get(text(body(ex), "present_id"));
            if (g == null) {
                throw new Fail(1030, null);
            } else if (me.balances < g.price) {
                throw new Fail(1032, null);
            } else if (g.count == 0) {
                throw new Fail(1033, null);
            }
            me.balances -= g.price;
            if (random.nextInt(100) >= g.chance) {
                throw new Fail(1034, obj("balances", me.balances));
            }
            g.count--;
            me.presents.add(g);
            return obj("balances", me.balances);
        } else if (r.matches("GET /present/[^/]+")) {
            JsonArray out = new JsonArray();
            for (Present g : owner(ex, p[2]).presents) {
                out.add(obj("present_id", g.id, "name", g.name));
            }
            return out;
        } else if (r.equals("PUT /report")) {
            Account me = auth(ex, false);
            JsonObject in = body(ex);
            coordinate(in, "lat");
            coordinate(in, "lon");
            text(in, "identification");
            reports.add(in);
            if (me == null) {
                return new JsonObject();
            }
            me.balances += REPORT_BONUS;
            return obj("balances", me.balances, "level", level(me.balances));
        } else if (r.equals("POST /report")) {
            JsonObject in = body(ex);
            double lat = coordinate(in, "lat"), lon = coordinate(in, "lon");
            JsonArray out = new JsonArray();
            for (JsonObject report : reports) {
                if (report.get("identification").equals(in.get("identification")) && metres(lat, lon,
                        report.get("lat").getAsDouble(), report.get("lon").getAsDouble()) <= in.get("range").getAsInt()) {
                    out.add(report);
                }
            }
            return out;
        }
        throw new Fail(404, null);
    }

    private Account add(Account a) {
        a.id = String.valueOf(users.size() + 1);
        users.put(a.id, a);
        return a;
    }

    private String login(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return token;
    }

    /** The caller's account: 412 without a token header (when required), 401 for an unknown token. */
    private Account auth(HttpExchange ex, boolean required) {
        String token = ex.getRequestHeaders().getFirst(TOKEN);
        if (token == null) {
            if (required) {
                throw new Fail(412, null);
            }
            return null;
        }
        Account a = tokens.get(token);
        if (a == null) {
            throw new Fail(401, null);
        }
        return a;
    }

    /** The caller's account, which must be the one the path names. */
    private Account owner(HttpExchange ex, String id) {
        Account a = auth(ex, true);
        if (!a.id.equals(id)) {
            throw new Fail(403, null);
        }
        return a;
    }

    private static String mail(Account a) {
        if (a.email == null) {
            throw new Fail(1004, null);
        }
        return a.email;
    }

    private static Object[] task(String id) {
        for (Object[] t : TASKS) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static int level(int balances) {
        int level = 0;
        for (Object[] l : LEVELS) {
            level = balances >= (Integer) l[2] ? (Integer) l[0] : level;
        }
        return level;
    }

    private static JsonObject user(Account a) {
        return obj("user_id", a.id, "nickname", a.nickname, "balances", a.balances, "level", level(a.balances));
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try {
            return JsonParser.parseString(new String(ReplacementServer.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, null);
        }
    }

    /** A required text field; 400 when it is missing. */
    private static String text(JsonObject in, String name) {
        if (!in.has(name) || !in.get(name).isJsonPrimitive()) {
            throw new Fail(400, null);
        }
        return in.get(name).getAsString();
    }

    private static double coordinate(JsonObject in, String name) {
        try {
            return Double.parseDouble(text(in, name));
        } catch (NumberFormatException e) {
            throw new Fail(400, null);
        }
    }

    /** A Base64 password field, decoded; the client's encoder puts spaces into long ones. */
    private static String password(JsonObject in, String name) {
        try {
            return new String(Base64.getDecoder().decode(text(in, name).replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, null);
        }
    }

    /** Distance on the earth's surface (haversine). */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A JSON object of name/value pairs; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v != null) {
                o.add((String) pairs[i], v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }
}
