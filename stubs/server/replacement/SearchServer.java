package replacement;

import com.ellaza.android.search.util.Tools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: replacement of the place-search server of com.ellaza.android.search (the host of
 * search.util.Configs.SERVER_ADDRESS). Every answer is computed from the request and the cities,
 * business areas and places of places.txt: POI searches (search/?tp=...), the inverse geocoder
 * (geocode/), drive and walk routes (route/) and bus transfers (bus/, bus/detail/). Answers are
 * the JSON that search.net.HttpGetResult parses; points travel as "lng,lat" in the letter code of
 * search.util.Tools, several joined by ";".
 */
public final class SearchServer implements HttpHandler {

    /** Radius of the near searches (tp=50, tp=2). */
    static final double NEAR_METRES = 5000;
    /** A point further than this from every city has no city. */
    static final double CITY_METRES = 100000;
    /** Straight legs shorter than this are left out of a route. */
    static final double MIN_LEG_METRES = 10;
    /** How far a bus plan walks to or from a stop (the business areas are the stops). */
    static final double STOP_METRES = 3000;

    private final List<Row> cities = new ArrayList<Row>();
    private final List<Row> areas = new ArrayList<Row>();
    private final List<Row> places = new ArrayList<Row>();

    /** A line of places.txt; cities and areas leave id, type and address empty. */
    private static final class Row {
        String id = "", city, type = "", name, address = "";
        int[] point;
    }

    public SearchServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/replacement/places.txt"),
                StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            Row r = new Row();
            r.point = new int[] {Integer.parseInt(f[f.length - 2]), Integer.parseInt(f[f.length - 1])};
            if (f[0].equals("C")) {
                r.city = r.name = f[1];
                cities.add(r);
            } else if (f[0].equals("A")) {
                r.city = f[1];
                r.name = f[2];
                areas.add(r);
            } else if (f[0].equals("P")) {
                r.id = f[1];
                r.city = f[2];
                r.type = f[3];
                r.name = f[4];
                r.address = f[5];
                places.add(r);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = ReplacementServer.query(ex);
        String path = ex.getRequestURI().getPath();
        JSONObject out;
        try {
            if (path.equals("/search/")) {
                out = search(q);
            } else if (path.equals("/geocode/")) {
                out = geocode(point(q.get("cp")));
            } else if (path.equals("/route/")) {
                out = route(q);
            } else if (path.equals("/bus/")) {
                out = transfers(q);
            } else if (path.equals("/bus/detail/")) {
                out = transferDetail(q);
            } else {
                ReplacementServer.send(ex, 404, "text/plain", "no such path: " + path);
                return;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ReplacementServer.send(ex, 200, "application/json; charset=utf-8", out.toString());
    }

    private JSONObject search(Map<String, String> q) throws JSONException {
        String tp = q.get("tp");
        String key = q.containsKey("q") ? q.get("q") : "";
        String city = q.get("ct");
        List<Row> hits = new ArrayList<Row>();
        if (tp.equals("3")) {
            for (Row r : places) {
                if (r.id.equals(key) && inCity(r, city)) {
                    hits.add(r);
                }
            }
            return pois(hits, 1, hits.size());
        } else if (tp.equals("2_3")) {
            // the place of that name nearest the point
            for (Row r : places) {
                if (r.name.contains(key)) {
                    hits.add(r);
                }
            }
            sortByDistance(hits, point(q.get("cq")));
            return pois(hits, 1, Math.min(1, hits.size()));
        } else if (tp.equals("1") || tp.equals("50") || tp.equals("2")) {
            boolean byType = tp.equals("2");
            String address = q.get("address");
            int[] from = point(q.get(tp.equals("50") ? "up" : "cp"));
            for (Row r : places) {
                if (inCity(r, city) && (byType ? r.type.equals(q.get("type")) && r.name.contains(key)
                        : r.name.contains(key) || r.address.contains(key))
                        && (address == null || r.address.contains(address))
                        && (tp.equals("1") || metres(from, r.point) <= NEAR_METRES)) {
                    hits.add(r);
                }
            }
            sortByDistance(hits, from);
            return pois(hits, Integer.parseInt(q.get("pn")), Integer.parseInt(q.get("rn")));
        }
        // word lists: the near-search types, the common keywords (types by use), suggestions
        Map<String, Integer> words = new LinkedHashMap<String, Integer>();
        for (Row r : places) {
            if (tp.equals("1_11")) {
                if (inCity(r, city) && r.name.startsWith(key)
                        && words.size() < Integer.parseInt(q.get("count"))) {
                    words.put(r.name, 0);
                }
            } else {
                words.merge(r.type, 1, Integer::sum);
            }
        }
        List<String> list = new ArrayList<String>(words.keySet());
        if (tp.equals("1_10")) {
            list.sort(Comparator.comparing(words::get).reversed());
        }
        return new JSONObject().put("words", new JSONArray(list));
    }

    private static boolean inCity(Row r, String city) {
        return city == null || city.isEmpty() || city.equals("\u5168\u56fd") || r.city.equals(city);
    }

    /** Page pn (from 1) of rn hits, with the total count. */
    private static JSONObject pois(List<Row> hits, int pn, int rn) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = (pn - 1) * rn; i < Math.min(hits.size(), pn * rn); i++) {
            Row r = hits.get(i);
            array.put(new JSONObject().put("name", r.name).put("address", r.address)
                    .put("cp", code(r.point)));
        }
        return new JSONObject().put("total", hits.size()).put("pois", array);
    }

    private JSONObject geocode(int[] p) throws JSONException {
        Row city = nearest(cities, p, null);
        JSONObject out = new JSONObject().put("city", "").put("area", "").put("poiCity", "")
                .put("poiName", "").put("poiAddress", "");
        if (city == null || metres(p, city.point) > CITY_METRES) {
            return out;
        }
        Row area = nearest(areas, p, city.name);
        Row poi = nearest(places, p, city.name);
        return out.put("city", city.name).put("area", area.name).put("poiCity", poi.city)
                .put("poiName", poi.name).put("poiAddress", poi.address);
    }

    private static Row nearest(List<Row> rows, int[] p, String city) {
        Row best = null;
        for (Row r : rows) {
            if ((city == null || r.city.equals(city))
                    && (best == null || metres(p, r.point) < metres(p, best.point))) {
                best = r;
            }
        }
        return best;
    }

    /** Type 3 walks, any other drives; the path runs east or west first, then north or south. */
    private JSONObject route(Map<String, String> q) throws JSONException {
        boolean walk = q.get("type").equals("3");
        int[] start = point(q.get("sp"));
        int[] end = point(q.get("ep"));
        Route route = new Route(start, walk ? 1 : 0);
        route.legs(end, walk ? 1 : 0, walk ? "\u6b65\u884c" : "\u884c\u9a76");
        return route.finish(end, q);
    }

    /** Plans: walk to a stop near the start, ride to a stop near the end, walk on; least walk first. */
    private JSONObject transfers(Map<String, String> q) throws JSONException {
        final int[] start = point(q.get("sp"));
        final int[] end = point(q.get("ep"));
        List<int[][]> plans = new ArrayList<int[][]>();
        for (Row on : stops(q.get("ct"), start)) {
            for (Row off : stops(q.get("ct"), end)) {
                // riding must save walking compared with walking straight there
                if (on != off && metres(start, on.point) + metres(off.point, end) < metres(start, end)) {
                    plans.add(new int[][] {start, on.point, off.point, end});
                }
            }
        }
        plans.sort(Comparator.comparingDouble(p -> metres(p[0], p[1]) + metres(p[2], p[3])));
        JSONArray array = new JSONArray();
        for (int[][] p : plans) {
            array.put(new JSONObject().put("link", code(p)));
        }
        return new JSONObject().put("plans", array);
    }

    /** The two stops of the city nearest p, within walking reach. */
    private List<Row> stops(String city, int[] p) {
        List<Row> near = new ArrayList<Row>();
        for (Row r : areas) {
            if (inCity(r, city) && metres(p, r.point) <= STOP_METRES) {
                near.add(r);
            }
        }
        sortByDistance(near, p);
        return near.subList(0, Math.min(2, near.size()));
    }

    private JSONObject transferDetail(Map<String, String> q) throws JSONException {
        String[] link = q.get("link").split(";");
        int[] start = point(link[0]), on = point(link[1]), off = point(link[2]), end = point(link[3]);
        Route route = new Route(start, 1);
        route.legs(on, 1, "\u6b65\u884c");
        int[] corner = {off[0], on[1]};
        route.seg(0, "\u4e58\u516c\u4ea4\u4ece" + nearest(areas, on, null).name + "\u5230"
                + nearest(areas, off, null).name + " "
                + Tools.formatKM((int) (metres(on, corner) + metres(corner, off))), on, corner, off);
        route.legs(end, 1, "\u6b65\u884c");
        return route.finish(end, q);
    }

    /** Builds the answer of a route: segments from a start segment to an end segment. */
    private static final class Route {
        final JSONArray segs = new JSONArray();
        final List<int[]> path = new ArrayList<int[]>();
        final int endAction;

        Route(int[] start, int action) throws JSONException {
            endAction = action;
            seg(action, "\u8d77\u70b9", start);
        }

        void seg(int action, String info, int[]... points) throws JSONException {
            for (int[] p : points) {
                if (path.isEmpty() || !Arrays.equals(p, path.get(path.size() - 1))) {
                    path.add(p);
                }
            }
            segs.put(new JSONObject().put("action", action).put("act", code(points[0]))
                    .put("path", code(points)).put("info", info));
        }

        /** Straight legs from the path's last point to p, east-west first; short ones left out. */
        void legs(int[] p, int action, String verb) throws JSONException {
            int[] from = path.get(path.size() - 1);
            int[] corner = {p[0], from[1]};
            for (int[] to : new int[][] {corner, p}) {
                double m = metres(from, to);
                if (m >= MIN_LEG_METRES) {
                    String dir = to[0] > from[0] ? "\u4e1c" : to[0] < from[0] ? "\u897f"
                            : to[1] > from[1] ? "\u5317" : "\u5357";
                    seg(action, "\u5411" + dir + verb + Tools.formatKM((int) m), from, to);
                    from = to;
                }
            }
        }

        JSONObject finish(int[] end, Map<String, String> q) throws JSONException {
            seg(endAction, "\u7ec8\u70b9", end);
            return new JSONObject().put("zoom", zoom(path, Integer.parseInt(q.get("w")),
                    Integer.parseInt(q.get("h")))).put("path", code(path.toArray(new int[0][])))
                    .put("segs", segs);
        }
    }

    /**
     * The closest level of the app's map (com.ellaza.android.maps.MapView: 0 closest, 17 farthest,
     * the world 256 * 2^(17 - level) pixels wide) at which the points fit w x h pixels; -1 without
     * a size.
     */
    static int zoom(List<int[]> points, int w, int h) {
        if (w <= 0 || h <= 0) {
            return -1;
        }
        int minLng = Integer.MAX_VALUE, minLat = Integer.MAX_VALUE, maxLng = 0, maxLat = 0;
        for (int[] p : points) {
            minLng = Math.min(minLng, p[0]);
            maxLng = Math.max(maxLng, p[0]);
            minLat = Math.min(minLat, p[1]);
            maxLat = Math.max(maxLat, p[1]);
        }
        double cos = Math.cos(Math.toRadians((minLat + maxLat) / 2e5));
        int level = 0;
        // latitude stretched by 1/cos
        while (level < 17 && ((maxLng - minLng) / 1e5 * 256 * (1 << (17 - level)) / 360 > w
                || (maxLat - minLat) / 1e5 / cos * 256 * (1 << (17 - level)) / 360 > h)) {
            level++;
        }
        return level;
    }

    private static void sortByDistance(List<Row> rows, int[] p) {
        rows.sort(Comparator.comparingDouble(r -> metres(p, r.point)));
    }

    /** Metres between two {lng, lat} points in 1e-5 degree (flat-earth, fine at city scale). */
    static double metres(int[] a, int[] b) {
        double cos = Math.cos(Math.toRadians((a[1] + b[1]) / 2e5));
        double dx = (a[0] - b[0]) * cos;
        double dy = a[1] - b[1];
        return Math.sqrt(dx * dx + dy * dy) * 1.11195;
    }

    /** "lng,lat" in the letter code to {lng, lat}. */
    private static int[] point(String lngLat) {
        String[] v = lngLat.split(",");
        int[] p = {Tools.getLocationNum(v[0]), Tools.getLocationNum(v[1])};
        if (p[0] < 0 || p[1] < 0) {
            throw new IllegalArgumentException("bad point: " + lngLat);
        }
        return p;
    }

    /** Points in the letter code, "lng,lat" joined by ";". */
    private static String code(int[]... points) {
        StringBuilder sb = new StringBuilder();
        for (int[] p : points) {
            sb.append(sb.length() == 0 ? "" : ";").append(Tools.getEncryptNum(p[0])).append(",")
                    .append(Tools.getEncryptNum(p[1]));
        }
        return sb.toString();
    }
}
