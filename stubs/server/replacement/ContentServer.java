package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in: the app's content servers (search.example API, service.example SMS, channels.example
 * channel pictures, images.example image service, and the update download on 127.0.0.1), served
 * through ReplacementServer. Every answer is computed from the request and the small data file
 * content.json next to this class: places of a few channels around central Beijing and Shanghai, cities with
 * their business areas, detail sections of some places, the latest app version and the navigation
 * plug-in (an APK that the build packages from navibee/AndroidManifest.xml). Favourites
 * are remembered per user while the server runs and error reports and feedback are kept in
 * REPORTS (a report of wrong merchant information needs a name, feedback some text); a channel
 * listed under "warmup" answers "not ready" (result 3) the first time it is asked for at a point.
 */
public final class ContentServer {

    /** Search radii in metres: a request with currentRange r searches the ring up to the next one. */
    private static final int[] RANGES = {1000, 3000, 10000, 50000};

    /** How many items of each section the detail page shows (DetailPage's COUNT_*_MAX). */
    private static final Map<String, Integer> DETAIL_ITEMS = Map.of("groupbuy", 2, "weibo", 1, "comments", 3, "film", 2);

    private static final String SOURCE_IMAGES = "http://images.example/img/";

    private static JSONObject data;
    private static final Map<String, Set<String>> FAVORITES = new ConcurrentHashMap<String, Set<String>>();
    private static final Set<String> ASKED = ConcurrentHashMap.newKeySet();
    /** The error reports and feedback received, each as its query, newest last. */
    public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<Map<String, String>>();

    private ContentServer() {
    }

    /** Loads the data file once and registers a handler for every host the data layer names. */
    public static synchronized void start() throws IOException {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(
                        Paths.get("stubs/server/replacement/content.json")), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        ReplacementServer.register("search.example", ex -> answer(ex, ContentServer::api));
        ReplacementServer.register("service.example", ex -> answer(ex, ContentServer::sms));
        ReplacementServer.register("channels.example", ex -> answer(ex, ContentServer::channelPicture));
        ReplacementServer.register("images.example", ex -> answer(ex, ContentServer::image));
        ReplacementServer.register("127.0.0.1", ex -> answer(ex, ContentServer::download));
    }

    private interface Route {
        void handle(HttpExchange ex, String path, Map<String, String> q) throws Exception;
    }

    private static void answer(HttpExchange ex, Route route) throws IOException {
        try {
            route.handle(ex, ex.getRequestURI().getPath(), ReplacementServer.query(ex));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            ReplacementServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- search.example/api/...

    private static void api(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String poi = q.get("poi");
        JSONObject out;
        switch (path.substring("/api/".length())) {
            case "channels/data":
                out = channelPlaces(q);
                break;
            case "citys/tradingArea":
                out = tradingArea(q);
                break;
            case "citys/getAllCity":
                out = allCities();
                break;
            case "placemarks/detail":
            case "search/detail":
                out = detail(poi);
                break;
            case "placemarks/paging":
                out = sectionPage(q);
                break;
            case "favorite/add":
                out = result(place(poi) != null && favorites(q.get("userId")).add(poi));
                break;
            case "favorite/remove":
                out = result(favorites(q.get("userId")).remove(poi));
                break;
            case "share/data":
                out = share(poi);
                break;
            case "correction/add":
                REPORTS.add(q);
                out = result(place(q.get("poiId")) != null && q.getOrDefault("errcode", "").matches("\\d+")
                        && (!"2".equals(q.get("errcode")) || !q.getOrDefault("name", "").isEmpty()));
                break;
            case "feedback":
                REPORTS.add(q);
                out = new JSONObject().put("result", q.getOrDefault("content", "").trim().isEmpty() ? "FAIL" : "SUCCESS");
                break;
            case "update/data":
                out = update(ex, q);
                break;
            default:
                ReplacementServer.send(ex, 404, "text/plain", "no such path: " + path);
                return;
        }
        ReplacementServer.send(ex, 200, "application/json; charset=utf-8", out.toString());
    }

    /**
     * The channel's places in the ring (currentRange, next range], or the first ring beyond it that
     * holds any, nearest first, one page of them; places beyond the widest ring are out of reach.
     */
    private static JSONObject channelPlaces(Map<String, String> q) throws JSONException {
        String channel = q.get("channel");
        double lng = number(q, "lng", 0);
        double lat = number(q, "lat", 0);
        JSONObject out = new JSONObject();
        if (data.getJSONArray("warmup").toString().contains("\"" + channel + "\"")
                && ASKED.add(channel + "@" + lng + "," + lat)) {
            return out.put("total", 0).put("result", 3).put("rangeMore", false).put("currentRange", 0)
                    .put("answerRange", 0);
        }
        int inner = (int) number(q, "currentRange", 0);
        int outer = inner;
        List<JSONObject> ring = new ArrayList<JSONObject>();
        boolean more = true;
        // a ring without places, with places beyond it, gives way to the next ring
        while (ring.isEmpty() && more) {
            inner = outer;
            for (int r : RANGES) {
                if (r > inner) {
                    outer = r;
                    break;
                }
            }
            more = false;
            JSONArray places = data.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                if (p.getString("channel").equals(channel)) {
                    int d = (int) distance(lng, lat, p.getDouble("lng"), p.getDouble("lat"));
                    if (d > RANGES[RANGES.length - 1]) {
                        continue; // beyond the widest ring: another city
                    } else if (d > outer) {
                        more = true;
                    } else if (d > inner || inner == 0) {
                        ring.add(poi(p).put("distance", String.valueOf(d)));
                    }
                }
            }
        }
        ring.sort(Comparator.comparingInt(p -> Integer.parseInt(p.optString("distance"))));
        int size = (int) number(q, "pageSize", number(q, "rows", 10));
        int pageNum = (int) number(q, "pageNum", 1);
        JSONArray page = new JSONArray();
        for (int i = (pageNum - 1) * size; i >= 0 && i < ring.size() && i < pageNum * size; i++) {
            page.put(ring.get(i));
        }
        return out.put("total", ring.size()).put("result", ring.isEmpty() ? 2 : 1).put("rangeMore", more)
                .put("currentRange", outer).put("answerRange", outer).put("pois", page);
    }

    /** A place as the list shows it; a place with group-buy coupons has the status GROUPBUY. */
    private static JSONObject poi(JSONObject p) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "name", "address", "phone", "lng", "lat", "rating"}) {
            out.put(key, p.get(key));
        }
        JSONObject sections = data.getJSONObject("sections").optJSONObject(p.getString("id"));
        if (sections != null && sections.has("groupbuy")) {
            out.put("status", new JSONArray().put("GROUPBUY"));
        }
        if (p.has("url")) {
            out.put("url", p.getString("url"));
        }
        return out.put("image", SOURCE_IMAGES + p.getString("id") + ".png");
    }

    /** The business areas of the city named by code, by name, or nearest to the point, by letter. */
    private static JSONObject tradingArea(Map<String, String> q) throws JSONException {
        JSONArray cities = data.getJSONArray("cities");
        JSONObject city = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (c.getString("citycode").equals(q.get("cityCode")) || c.getString("city").equals(q.get("cityName"))) {
                city = c;
                break;
            }
            double d = distance(number(q, "lng", 0), number(q, "lat", 0), c.getDouble("lng"), c.getDouble("lat"));
            if (q.containsKey("lng") && d < best) {
                best = d;
                city = c;
            }
        }
        JSONArray areas = city == null ? new JSONArray() : city.getJSONArray("areas");
        JSONObject byLetter = new JSONObject();
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            byLetter.append(a.getString("letter"), new JSONObject().put("name", a.getString("name"))
                    .put("lng", a.getDouble("lng")).put("lat", a.getDouble("lat")));
        }
        return new JSONObject().put("total", areas.length()).put("area", byLetter);
    }

    /** Every city by letter, the hot ones also on their own. */
    private static JSONObject allCities() throws JSONException {
        JSONArray cities = data.getJSONArray("cities");
        JSONArray hot = new JSONArray();
        JSONObject byLetter = new JSONObject();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            JSONObject city = new JSONObject().put("city", c.getString("city")).put("citycode", c.getString("citycode"))
                    .put("lng", c.getDouble("lng")).put("lat", c.getDouble("lat"));
            if (c.getBoolean("hot")) {
                hot.put(city);
            }
            byLetter.append(c.getString("letter"), city);
        }
        return new JSONObject().put("total", cities.length()).put("cityHot", hot).put("cityList", byLetter);
    }

    /**
     * The detail of a place with the first page of each of its sections, a call and a web action,
     * and for a place with a ticket price the online ticket intent; {} for an unknown place.
     */
    private static JSONObject detail(String id) throws JSONException {
        JSONObject p = place(id);
        JSONObject out = new JSONObject();
        if (p == null) {
            return out;
        }
        String image = SOURCE_IMAGES + id + ".png";
        out.put("name", p.getString("name")).put("address", p.getString("address")).put("phone", p.getString("phone"))
                .put("lng", p.getDouble("lng")).put("lat", p.getDouble("lat")).put("rating", p.getInt("rating"))
                .put("image", image).put("images", new JSONArray().put(image).put(SOURCE_IMAGES + id + "b.png"))
                .put("snippet", p.getString("address"))
                .put("describe", "地址：" + p.getString("address") + "<br/>电话：" + p.getString("phone"))
                .put("actions", new JSONArray().put(new JSONObject().put("type", "CALL")
                        .put("customLabel", "拨打电话").put("number", p.getString("phone")))
                        .put(new JSONObject().put("type", "WEB").put("customLabel", "网上查看")
                                .put("url", "http://m.share.example/poi/" + id)));
        if (p.has("price")) {
            out.put("intent", new JSONObject().put("cid", id).put("price", p.getString("price"))
                    .put("url", "http://m.share.example/tickets/" + id));
        }
        JSONObject sections = data.getJSONObject("sections").optJSONObject(id);
        if (sections != null) {
            for (Iterator<String> it = sections.keys(); it.hasNext();) {
                String type = it.next();
                out.put(type, page(sections.getJSONArray(type), 1, DETAIL_ITEMS.getOrDefault(type, 2)));
            }
        }
        return out;
    }

    /** One page of a place's section; the list page names the group-buy section "favorables". */
    private static JSONObject sectionPage(Map<String, String> q) throws JSONException {
        String type = "favorables".equals(q.get("type")) ? "groupbuy" : q.get("type");
        JSONObject sections = data.getJSONObject("sections").optJSONObject(q.get("id"));
        if (sections == null || type == null || !sections.has(type)) {
            return new JSONObject();
        }
        return page(sections.getJSONArray(type), (int) number(q, "pageNum", 1), (int) number(q, "pageSize", 2));
    }

    private static JSONObject page(JSONArray items, int pageNum, int pageSize) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < items.length() && i < pageNum * pageSize; i++) {
            result.put(items.get(i));
        }
        return new JSONObject().put("total", items.length()).put("pageCount", (items.length() + pageSize - 1) / pageSize)
                .put("pageSize", pageSize).put("pageNum", pageNum).put("result", result);
    }

    private static JSONObject share(String id) throws JSONException {
        JSONObject p = place(id);
        if (p == null) {
            return result(false);
        }
        return result(true).put("headline", p.getString("name")).put("isAccept", true)
                .put("content", p.getString("name") + " " + p.getString("address") + " 电话:" + p.getString("phone")
                        + " http://short.example/shorturl/" + id);
    }

    /** The latest version; its file is downloaded from this server itself. */
    private static JSONObject update(HttpExchange ex, Map<String, String> q) throws JSONException {
        JSONObject u = data.getJSONObject("update");
        int asked = q.getOrDefault("version", "").matches("\\d+") ? Integer.parseInt(q.get("version")) : 0;
        return new JSONObject()
                .put("apkName", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/download/" + u.getString("file"))
                .put("versionCode", String.valueOf(u.getInt("versionCode"))).put("versionName", u.getString("versionName"))
                .put("updateDescribe", u.getString("describe")).put("size", String.valueOf(u.getInt("size")))
                .put("needUpdate", asked < u.getInt("versionCode") ? "1" : "0");
    }

    // ---- the other hosts

    /** service.example/api/sms/send: "1" when poi names a group-buy coupon and phone is a mobile number. */
    private static void sms(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        boolean coupon = false;
        JSONObject sections = data.getJSONObject("sections");
        for (Iterator<String> it = sections.keys(); it.hasNext();) {
            JSONArray groupbuy = sections.getJSONObject(it.next()).optJSONArray("groupbuy");
            for (int i = 0; groupbuy != null && i < groupbuy.length(); i++) {
                coupon |= groupbuy.getJSONObject(i).getString("id").equals(q.get("poi"));
            }
        }
        boolean sent = path.equals("/api/sms/send") && coupon && q.getOrDefault("phone", "").matches("1\\d{10}");
        ReplacementServer.send(ex, 200, "application/json", new JSONObject().put("result", sent ? "1" : "0").toString());
    }

    /** channels.example/api/channels/picture: a w*h PNG with one bar per place of the channel within 3 km. */
    private static void channelPicture(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String channel = q.getOrDefault("channel", "");
        BufferedImage img = picture(channel, (int) number(q, "width", 200), (int) number(q, "height", 150));
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        JSONArray places = data.getJSONArray("places");
        for (int i = 0, bars = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            if (p.getString("channel").equals(channel) && distance(number(q, "lng", 0), number(q, "lat", 0),
                    p.getDouble("lng"), p.getDouble("lat")) <= 3000) {
                g.fillRect(4 + 8 * bars++, img.getHeight() / 2, 4, img.getHeight() / 2);
            }
        }
        g.dispose();
        sendImage(ex, img, "png");
    }

    /**
     * images.example: /img/NAME is a generated 320*240 picture; /api/image/clipping crops and scales
     * the picture at imageURL to width*height (PNG); /api/image/compress scales it to fit in
     * width*height (JPEG).
     */
    private static void image(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        if (path.startsWith("/img/")) {
            sendImage(ex, picture(path, 320, 240), "png");
            return;
        }
        String source = q.getOrDefault("imageURL", "");
        if (!source.startsWith(SOURCE_IMAGES) || !(path.equals("/api/image/clipping") || path.equals("/api/image/compress"))) {
            ReplacementServer.send(ex, 404, "text/plain", "no image: " + source);
            return;
        }
        BufferedImage src = picture(source.substring("http://images.example".length()), 320, 240);
        int w = (int) number(q, "width", 0);
        int h = (int) number(q, "height", 0);
        if (w <= 0 || h <= 0) {
            sendImage(ex, src, "png");
            return;
        }
        int sx = 0, sy = 0, sw = src.getWidth(), sh = src.getHeight();
        if (path.endsWith("clipping")) {
            if (sw * h > sh * w) {
                sw = sh * w / h;
                sx = (src.getWidth() - sw) / 2;
            } else {
                sh = sw * h / w;
                sy = (src.getHeight() - sh) / 2;
            }
        } else {
            double scale = Math.min((double) w / sw, (double) h / sh);
            w = Math.max(1, (int) (sw * scale));
            h = Math.max(1, (int) (sh * scale));
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, sx, sy, sx + sw, sy + sh, null);
        g.dispose();
        sendImage(ex, out, path.endsWith("clipping") ? "png" : "jpg");
    }

    /** 127.0.0.1/download/FILE: the update file or the plug-in, honouring "Range: bytes=N-" with 206. */
    private static void download(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        JSONObject u = data.getJSONObject("update");
        JSONObject bee = data.getJSONObject("naviBee");
        byte[] file;
        if (path.equals("/download/" + u.getString("file"))) {
            file = updateFile(u.getString("file"), u.getInt("size"));
        } else if (path.equals("/download/" + bee.getString("file"))) {
            file = Files.readAllBytes(Paths.get(bee.getString("built")));
        } else {
            ReplacementServer.send(ex, 404, "text/plain", "no such file: " + path);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from >= file.length) {
            ReplacementServer.send(ex, 416, "text/plain", "range not satisfiable");
            return;
        }
        byte[] part = java.util.Arrays.copyOfRange(file, from, file.length);
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        ReplacementServer.send(ex, range == null ? 200 : 206, "application/vnd.android.package-archive", part);
    }

    /** The update file's bytes, the same for every request. */
    private static byte[] updateFile(String name, int size) {
        byte[] file = new byte[size];
        for (int i = 0; i < size; i++) {
            file[i] = (byte) (i * 31 + name.hashCode() + i / 1000);
        }
        return file;
    }

    // ---- helpers

    private static JSONObject place(String id) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("id").equals(id)) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    private static Set<String> favorites(String userId) {
        return FAVORITES.computeIfAbsent(String.valueOf(userId), k -> ConcurrentHashMap.newKeySet());
    }

    private static JSONObject result(boolean ok) throws JSONException {
        return new JSONObject().put("result", ok ? 1 : 0);
    }

    private static double number(Map<String, String> q, String key, double def) {
        try {
            return Double.parseDouble(q.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Metres between two points given as degrees. */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
    }

    /** A w*h picture whose colours come from the name: a diagonal blend of two hues. */
    private static BufferedImage picture(String name, int w, int h) {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Color a = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        Color b = Color.getHSBColor(((name.hashCode() >> 8) & 0xff) / 255f, 0.6f, 0.5f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                float t = (float) (x + y) / (img.getWidth() + img.getHeight());
                img.setRGB(x, y, new Color((int) (a.getRed() * (1 - t) + b.getRed() * t),
                        (int) (a.getGreen() * (1 - t) + b.getGreen() * t), (int) (a.getBlue() * (1 - t) + b.getBlue() * t)).getRGB());
            }
        }
        return img;
    }

    private static void sendImage(HttpExchange ex, BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        ReplacementServer.send(ex, 200, "image/" + (format.equals("jpg") ? "jpeg" : format), out.toByteArray());
    }
}
