/*
 * Stand-in for the transit server (RawAPI's server address: the classifier timestamp,
 * classifiers.zip and the JSON API at api/v2/json) and for the city's open-data site (monuments,
 * toponyms, excursions), neither of which can be reached here. One JDK HttpServer on 127.0.0.1
 * serves both: the transit server at tosUrl() = http://127.0.0.1:PORT/ and the open data under
 * dataUrl() = tosUrl() + "data/". Answers are worked out from city.json (next to this file) and
 * the request; user messages are kept in memory while the server runs.
 *
 * From code: TransitServer.start() (or shared(), one per class loader, already pointed at),
 * pointAppAtMe() sets the system properties RawAPI reads, stop() ends it.
 * From a shell (in the repository): mvn -q exec:java -Dexec.mainClass=air.ru.samis.pribyvalka63.stubserver.TransitServer
 * or java -cp <classes> air.ru.samis.pribyvalka63.stubserver.TransitServer [port]; it prints its addresses.
 * city.json is read from the class path, else from stubs/... under the working directory.
 */
package air.ru.samis.pribyvalka63.stubserver;

import static air.ru.samis.pribyvalka63.stubserver.MiniJson.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TransitServer {
    public static final String TOS_URL_PROPERTY = "pribyvalka.tosUrl";
    public static final String DATA_URL_PROPERTY = "pribyvalka.dataUrl";
    private static final String DATA_FILE = "stubs/air/ru/samis/pribyvalka63/stubserver/city.json";
    /** Seconds of waiting assumed for a route with no vehicle coming to the stop. */
    private static final double HEADWAY = 600;
    /** By transportTypeID (1 bus, 2 metro, 3 tram, 4 trolleybus, 5 rail, 6 river). */
    private static final String[] TYPE_NAMES = {"", "Автобус", "Метро", "Трамвай", "Троллейбус", "Электропоезд", "Речной транспорт"};
    private static final String[] TYPE_WORDS = {"", "bus", "metro", "tram", "trolleybus", "rail", "river"};
    private static final String[] TYPE_TAGS = {"", "", "metros", "trams", "trolleybuses", "electricTrains", "riverTransports"};
    /** Bus tags by affiliationID (1 municipal, 2 commercial, 3 suburban, 4 season, 5 special, 6 intercity). */
    private static final String[] BUS_TAGS = {"", "busesMunicipal", "busesCommercial", "busesPrigorod", "busesSeason", "busesSpecial", "busesIntercity"};
    private static final String[] STOP_TAGS = {"busesMunicipal", "busesCommercial", "busesPrigorod", "busesSeason", "busesSpecial",
            "busesIntercity", "trams", "trolleybuses", "metros", "riverTransports", "electricTrains"};
    private static TransitServer shared;

    private static final class Stop {
        int id;
        String title, street, direction;
        double lat, lng;
    }

    /** One direction of a line (one KR_ID); its geometry runs through its stops, so at[k] = cum[k]. */
    private static final class Route {
        int kr, type, aff, fare;
        String number, direction;
        int[] stops;
        double[] geo;   // lat, lng pairs
        double[] at;    // metres from the start to each stop
    }

    private static final class Vehicle {
        int hullNo;
        Route route;
        double at;      // metres from the route's start
        String stateNumber, model;
        boolean forInvalid;
    }

    private static final class Message {
        int id;
        String text, device;
        long created, expires;
        List<Map<String, Object>> linking;
        int confirms, refutes;
        final Map<String, String> votes = new HashMap<>();
    }

    private final Map<String, Object> city;
    private final Map<Integer, Stop> stops = new LinkedHashMap<>();
    private final Map<Integer, Route> routes = new LinkedHashMap<>();
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final double speed, walk;   // m/s
    private final HttpServer http;
    private final ExecutorService pool;

    @SuppressWarnings("unchecked")
    private TransitServer(int port) throws IOException {
        city = (Map<String, Object>) MiniJson.parse(readCity());
        speed = num(city, "vehicleKmh") / 3.6;
        walk = num(city, "walkKmh") / 3.6;
        for (Map<String, Object> m : list(city, "stops")) {
            Stop s = new Stop();
            s.id = integer(m, "KS_ID");
            s.title = str(m, "title");
            s.street = str(m, "street");
            s.direction = str(m, "direction");
            s.lat = num(m, "lat");
            s.lng = num(m, "lng");
            stops.put(s.id, s);
        }
        for (Map<String, Object> line : list(city, "lines")) {
            for (Map<String, Object> d : list(line, "directions")) {
                Route r = new Route();
                r.kr = integer(d, "KR_ID");
                r.direction = str(d, "direction");
                r.number = str(line, "number");
                r.type = integer(line, "transportTypeID");
                r.aff = integer(line, "affiliationID");
                r.fare = integer(line, "fare");
                List<Object> ids = (List<Object>) d.get("stops");
                r.stops = new int[ids.size()];
                r.geo = new double[ids.size() * 2];
                r.at = new double[ids.size()];
                for (int k = 0; k < ids.size(); k++) {
                    Stop s = stops.get(((Number) ids.get(k)).intValue());
                    r.stops[k] = s.id;
                    r.geo[2 * k] = s.lat;
                    r.geo[2 * k + 1] = s.lng;
                    if (k > 0) r.at[k] = r.at[k - 1] + dist(r.geo[2 * k - 2], r.geo[2 * k - 1], s.lat, s.lng);
                }
                routes.put(r.kr, r);
            }
        }
        for (Map<String, Object> m : list(city, "vehicles")) {
            Vehicle v = new Vehicle();
            v.hullNo = integer(m, "hullNo");
            v.route = routes.get(integer(m, "KR_ID"));
            // Each vehicle's place along its route is set once here, from its fraction of the
            // route length (0.5 on a 4000 m route gives 2000 m), and nothing in the stub ever
            // moves it afterwards. Every request therefore sees the same positions, arrival times
            // and remaining lengths for as long as the server runs. The real service is a live
            // one, whose answers change as its vehicles move.
            v.at = num(m, "at") * v.route.at[v.route.at.length - 1];
            v.stateNumber = str(m, "stateNumber");
            v.model = str(m, "modelTitle");
            v.forInvalid = Boolean.TRUE.equals(m.get("forInvalid"));
            vehicles.add(v);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "transit-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- starting and stopping

    /** Starts a server on a free port of 127.0.0.1. */
    public static TransitServer start() {
        return start(0);
    }

    public static TransitServer start(int port) {
        try {
            return new TransitServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One server per class loader, started on first use and already pointed at (pointAppAtMe). */
    public static synchronized TransitServer shared() {
        if (shared == null) shared = start().pointAppAtMe();
        return shared;
    }

    public String tosUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String dataUrl() {
        return tosUrl() + "data/";
    }

    /** Sets the system properties RawAPI reads (before RawAPI is first used: it reads them once). */
    public TransitServer pointAppAtMe() {
        System.setProperty(TOS_URL_PROPERTY, tosUrl());
        System.setProperty(DATA_URL_PROPERTY, dataUrl());
        return this;
    }

    /** Forgets the user messages sent so far. */
    public void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (TransitServer.class) {
            if (shared == this) shared = null;
        }
    }

    public static void main(String[] args) {
        TransitServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Transit server stand-in at " + server.tosUrl() + ", open data at " + server.dataUrl());
        System.out.println("Point the app at it with -D" + TOS_URL_PROPERTY + "=" + server.tosUrl()
                + " -D" + DATA_URL_PROPERTY + "=" + server.dataUrl());
    }

    private static String readCity() throws IOException {
        try (InputStream in = TransitServer.class.getResourceAsStream("city.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            String open = path.replaceAll("^/data/(monuments|toponims|excursions)/?$", "$1");
            if (path.equals("/api/v2/json")) {
                if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST expected");
                body = utf8(MiniJson.write(api(readMessage(ex))));
            } else if (path.equals("/api/v2/classifiers")) {
                type = "text/xml; charset=utf-8";
                body = utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<files><file name=\"classifiers.zip\"><timestamp>"
                        + integer(city, "classifiersTimestamp") + "</timestamp></file></files>\n");
            } else if (path.equals("/api/v2/classifiers/classifiers.zip")) {
                type = "application/zip";
                body = classifiersZip();
            } else if (!open.equals(path)) {
                body = utf8(MiniJson.write(city.get(open.equals("toponims") ? "toponyms" : open)).replace("{data}", dataUrl()));
            } else {
                code = 404;
                body = utf8(MiniJson.write(obj("error", "not found: " + path)));
            }
        } catch (IllegalArgumentException | ClassCastException e) {
            code = 400;
            body = utf8(MiniJson.write(obj("error", String.valueOf(e.getMessage()))));
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = utf8(MiniJson.write(obj("error", String.valueOf(e))));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The body is a URL-encoded form, message=<JSON>&os=...&clientId=...&authKey=... (RawAPI): it is
     * split at each & and its message field decoded, as a real server does.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> readMessage(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json = null;
        for (String field : body.split("&")) {
            if (field.startsWith("message=")) json = URLDecoder.decode(field.substring("message=".length()), StandardCharsets.UTF_8);
        }
        if (json == null) throw new IllegalArgumentException("no message");
        Object message = MiniJson.parse(json);
        if (!(message instanceof Map)) throw new IllegalArgumentException("message is not a JSON object");
        return (Map<String, Object>) message;
    }

    private Object api(Map<String, Object> q) {
        String method = str(q, "method");
        switch (method) {
            case "getFirstArrivalToStop": return arrivals(q);
            case "getSurroundingTransports": return surroundingTransports(q);
            case "getTransportsOnRoute": return transportsOnRoute(q);
            case "getTransportPosition": return transportPosition(q);
            case "findShortestPath": return shortestPath(q);
            case "getNearestBuilding": return nearestBuildings(q);
            case "findBuildingByAddress": return buildingsByAddress(q);
            case "getUserMessages": return userMessages(q);
            case "sendUserMessage": return sendUserMessage(q);
            case "voteForMessage": return vote(q);
            default: throw new IllegalArgumentException("unknown method " + method);
        }
    }

    // ---------------------------------------------------------------- classifiers

    private byte[] classifiersZip() throws IOException {
        StringBuilder st = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stops>\n");
        for (Stop s : stops.values()) {
            st.append("<stop>");
            tag(st, "KS_ID", s.id);
            tag(st, "title", s.title);
            tag(st, "adjacentStreet", s.street);
            tag(st, "direction", s.direction);
            tag(st, "latitude", s.lat);
            tag(st, "longitude", s.lng);
            for (String t : STOP_TAGS) {
                Set<String> numbers = new LinkedHashSet<>();
                for (Route r : routes.values()) if (stopTag(r).equals(t) && indexOf(r, s.id) >= 0) numbers.add(r.number);
                tag(st, t, String.join(", ", numbers));
            }
            st.append("</stop>\n");
        }
        StringBuilder rt = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<routes>\n");
        StringBuilder co = new StringBuilder(rt);
        for (Route r : routes.values()) {
            rt.append("<route>");
            tag(rt, "KR_ID", r.kr);
            tag(rt, "number", r.number);
            tag(rt, "direction", r.direction);
            tag(rt, "transportTypeID", r.type);
            tag(rt, "affiliationID", r.aff);
            rt.append("</route>\n");
            co.append("<route>");
            tag(co, "KR_ID", r.kr);
            StringBuilder geometry = new StringBuilder();
            for (int p = 0; p < r.geo.length; p += 2) geometry.append(p > 0 ? " " : "").append(r.geo[p]).append(',').append(r.geo[p + 1]);
            tag(co, "geometry", geometry);
            for (int id : r.stops) co.append("<stop><KS_ID>").append(id).append("</KS_ID></stop>");
            tag(co, "performing", 1);
            co.append("</route>\n");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] entries = {{"stopsFullDB.xml", st + "</stops>\n"}, {"routes.xml", rt + "</routes>\n"},
                    {"routesAndStopsCorrespondence.xml", co + "</routes>\n"}};
            for (String[] e : entries) {
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(utf8(e[1]));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String stopTag(Route r) {
        return r.type == 1 ? BUS_TAGS[r.aff] : TYPE_TAGS[r.type];
    }

    private static void tag(StringBuilder b, String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        b.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }

    // ---------------------------------------------------------------- vehicles

    private Object arrivals(Map<String, Object> q) {
        int ks = integer(q, "KS_ID");
        int count = integer(q, "COUNT");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Vehicle v : vehicles) {
            Route r = v.route;
            int k = indexOf(r, ks);
            if (k < 0 || r.at[k] < v.at) continue;
            double seconds = (r.at[k] - v.at) / speed;
            int next = nextStop(v);
            list.add(obj("requestedStopId", ks, "KR_ID", r.kr, "number", r.number, "type", TYPE_NAMES[r.type],
                    "time", round(seconds / 60), "timeInSeconds", round(seconds), "modelTitle", v.model,
                    "stateNumber", v.stateNumber, "nextStopId", r.stops[next], "remainingLength", round(r.at[next] - v.at),
                    "hullNo", v.hullNo, "forInvalid", v.forInvalid, "quality", "realtime"));
        }
        list.sort(Comparator.comparingInt(a -> (Integer) a.get("timeInSeconds")));
        List<Map<String, Object>> linked = new ArrayList<>();
        synchronized (messages) {
            for (Message m : messages) {
                for (Map<String, Object> l : m.linking) {
                    if (live(m) && Integer.valueOf(ks).equals(l.get("KS_ID"))) {
                        linked.add(messageJson(m, null));
                        break;
                    }
                }
            }
        }
        return obj("arrival", first(list, count), "messages", linked);
    }

    private Object surroundingTransports(Map<String, Object> q) {
        double lat = num(q, "LATITUDE"), lng = num(q, "LONGITUDE"), radius = num(q, "RADIUS");
        int count = integer(q, "COUNT");
        List<Vehicle> near = new ArrayList<>();
        for (Vehicle v : vehicles) if (dist(lat, lng, position(v)) <= radius) near.add(v);
        near.sort(Comparator.comparingDouble(v -> dist(lat, lng, position(v))));
        return obj("transports", vehiclesJson(first(near, count)));
    }

    private Object transportsOnRoute(Map<String, Object> q) {
        Object kr = q.get("KR_ID");
        Set<Integer> ids = new HashSet<>();
        for (Object o : kr instanceof List ? (List<?>) kr : Collections.singletonList(kr)) {
            if (!(o instanceof Number)) throw new IllegalArgumentException("KR_ID must be a number or a list of numbers");
            ids.add(((Number) o).intValue());
        }
        int count = integer(q, "COUNT");
        List<Vehicle> on = new ArrayList<>();
        for (Vehicle v : vehicles) if (ids.contains(v.route.kr)) on.add(v);
        return obj("transports", vehiclesJson(first(on, count)));
    }

    private Object transportPosition(Map<String, Object> q) {
        Vehicle v = vehicle(integer(q, "HULLNO"));
        Route r = v.route;
        int next = nextStop(v);
        List<Map<String, Object>> ahead = new ArrayList<>();
        for (int k = 0; k < r.stops.length; k++) {
            if (r.at[k] > v.at) ahead.add(obj("KS_ID", r.stops[k], "time", round((r.at[k] - v.at) / speed)));
        }
        return obj("KR_ID", r.kr, "modelTitle", v.model, "stateNumber", v.stateNumber,
                "spanLength", round(r.at[next] - (next > 0 ? r.at[next - 1] : 0)),
                "remainingLength", round(Math.max(0, r.at[next] - v.at)), "nextStops", ahead);
    }

    private List<Map<String, Object>> vehiclesJson(List<Vehicle> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Vehicle v : list) {
            double[] p = position(v);
            out.add(obj("number", v.route.number, "stateNumber", v.stateNumber, "modelTitle", v.model,
                    "latitude", p[0], "longitude", p[1], "forInvalid", v.forInvalid, "unattached", false,
                    "hullNo", v.hullNo, "KR_ID", v.route.kr));
        }
        return out;
    }

    private Vehicle vehicle(int hullNo) {
        for (Vehicle v : vehicles) if (v.hullNo == hullNo) return v;
        throw new IllegalArgumentException("unknown hullNo " + hullNo);
    }

    /** Index of the first stop of the vehicle's route ahead of it (the last stop once past all). */
    private static int nextStop(Vehicle v) {
        for (int k = 0; k < v.route.at.length; k++) if (v.route.at[k] > v.at) return k;
        return v.route.at.length - 1;
    }

    private static double[] position(Vehicle v) {
        return pointAt(v.route, v.at);
    }

    // ---------------------------------------------------------------- path

    private Object shortestPath(Map<String, Object> q) {
        double lat1 = num(q, "LATITUDE1"), lng1 = num(q, "LONGITUDE1"), lat2 = num(q, "LATITUDE2"), lng2 = num(q, "LONGITUDE2");
        List<String> allowed = Arrays.asList(str(q, "TRANSPORTS").split(","));
        double direct = dist(lat1, lng1, lat2, lng2);
        double best = direct / walk;
        Route route = null;
        int from = 0, to = 0;
        for (Route r : routes.values()) {
            if (!allowed.contains(TYPE_WORDS[r.type])) continue;
            for (int i = 0; i < r.stops.length; i++) {
                Stop a = stops.get(r.stops[i]);
                double boarding = dist(lat1, lng1, a.lat, a.lng) / walk + wait(r, i);
                for (int j = i + 1; j < r.stops.length; j++) {
                    Stop b = stops.get(r.stops[j]);
                    double t = boarding + (r.at[j] - r.at[i]) / speed + dist(b.lat, b.lng, lat2, lng2) / walk;
                    if (t < best) {
                        best = t;
                        route = r;
                        from = i;
                        to = j;
                    }
                }
            }
        }
        if (route == null) {
            return obj("length", round(direct), "price", 0, "time", round(best), "transportTakes", 0, "actions",
                    Collections.singletonList(walkAction(lat1, lng1, lat2, lng2, 0, 0, "места назначения")));
        }
        Stop a = stops.get(route.stops[from]), b = stops.get(route.stops[to]);
        List<Integer> krs = new ArrayList<>();
        krs.add(route.kr);
        for (Route r : routes.values()) {
            int i = indexOf(r, a.id), j = indexOf(r, b.id);
            if (r != route && allowed.contains(TYPE_WORDS[r.type]) && i >= 0 && j > i) krs.add(r.kr);
        }
        List<Object> geometry = new ArrayList<>();
        for (double[] p : slice(route, route.at[from], route.at[to])) geometry.add(point(p[0], p[1]));
        double ride = route.at[to] - route.at[from];
        Map<String, Object> pass = obj("action", "pass", "length", round(ride),
                "comment", TYPE_NAMES[route.type] + " № " + route.number + ": сесть на остановке «" + a.title + "», проехать "
                        + (to - from) + " ост. до остановки «" + b.title + "»",
                "stopFrom", a.id, "stopTo", b.id, "routes", krs, "geometry", geometry);
        List<Object> actions = Arrays.asList(
                walkAction(lat1, lng1, a.lat, a.lng, 0, a.id, "остановки «" + a.title + "»"), pass,
                walkAction(b.lat, b.lng, lat2, lng2, b.id, 0, "места назначения"));
        double length = dist(lat1, lng1, a.lat, a.lng) + ride + dist(b.lat, b.lng, lat2, lng2);
        return obj("length", round(length), "price", route.fare, "time", round(best), "transportTakes", 1, "actions", actions);
    }

    private static Map<String, Object> walkAction(double lat1, double lng1, double lat2, double lng2, int from, int to, String where) {
        int length = round(dist(lat1, lng1, lat2, lng2));
        return obj("action", "walk", "length", length, "comment", "Пройти " + length + " м до " + where,
                "stopFrom", from, "stopTo", to, "geometry", Arrays.asList(point(lat1, lng1), point(lat2, lng2)));
    }

    /** Seconds until the first vehicle of the route reaches its stop number k (HEADWAY if none comes). */
    private double wait(Route r, int k) {
        double best = HEADWAY;
        for (Vehicle v : vehicles) if (v.route == r && v.at <= r.at[k]) best = Math.min(best, (r.at[k] - v.at) / speed);
        return best;
    }

    private static Map<String, Object> point(double lat, double lng) {
        return obj("latitude", lat, "longitude", lng);
    }

    // ---------------------------------------------------------------- buildings

    private Object nearestBuildings(Map<String, Object> q) {
        double lat = num(q, "LATITUDE"), lng = num(q, "LONGITUDE"), radius = num(q, "RADIUS");
        int count = integer(q, "COUNT");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> b : list(city, "buildings")) if (dist(lat, lng, b) <= radius) found.add(b);
        found.sort(Comparator.comparingDouble(b -> dist(lat, lng, b)));
        return obj("buildings", first(found, count));
    }

    private Object buildingsByAddress(Map<String, Object> q) {
        double lat = num(q, "LATITUDE"), lng = num(q, "LONGITUDE");
        String needle = str(q, "ADDRESS").trim().toLowerCase();
        int count = integer(q, "COUNT");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> b : list(city, "buildings")) {
            if ((b.get("shortAddress") + " " + b.get("fullAddress")).toLowerCase().contains(needle)) found.add(b);
        }
        found.sort(Comparator.comparingDouble(b -> dist(lat, lng, b)));
        return obj("buildings", first(found, count));
    }

    // ---------------------------------------------------------------- messages

    @SuppressWarnings("unchecked")
    private Object sendUserMessage(Map<String, Object> q) {
        Object links = q.get("LINKING");
        if (!(links instanceof List) || ((List<?>) links).isEmpty()) throw new IllegalArgumentException("LINKING must be a non-empty list");
        Message m = new Message();
        m.linking = new ArrayList<>();
        for (Object o : (List<Object>) links) {
            Map<String, Object> l = (Map<String, Object>) o;
            if (l.containsKey("KS_ID")) {
                Stop s = stops.get(integer(l, "KS_ID"));
                if (s == null) throw new IllegalArgumentException("unknown KS_ID " + l.get("KS_ID"));
                m.linking.add(obj("KS_ID", s.id, "latitude", s.lat, "longitude", s.lng));
            } else if (l.containsKey("TRANSPORTHULLNO")) {
                Vehicle v = vehicle(integer(l, "TRANSPORTHULLNO"));
                double[] p = position(v);
                m.linking.add(obj("transportHullno", v.hullNo, "latitude", p[0], "longitude", p[1]));
            } else {
                m.linking.add(obj("latitude", num(l, "LATITUDE"), "longitude", num(l, "LONGITUDE"), "radius", integer(l, "RADIUS")));
            }
        }
        m.device = str(q, "DEVICEID");
        m.text = str(q, "TEXT");
        m.created = System.currentTimeMillis();
        m.expires = m.created + Math.round(num(q, "EXPIRETIME") * 3600_000);
        synchronized (messages) {
            m.id = messages.size() + 1;
            messages.add(m);
        }
        return obj("id", m.id, "timestamp", format(m.created));
    }

    private Object userMessages(Map<String, Object> q) {
        double lat = num(q, "LATITUDE"), lng = num(q, "LONGITUDE"), radius = num(q, "RADIUS");
        String device = str(q, "DEVICEID");
        List<Message> near = new ArrayList<>();
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (messages) {
            for (Message m : messages) if (live(m) && distance(m, lat, lng) <= radius) near.add(m);
            near.sort(Comparator.comparingDouble(m -> distance(m, lat, lng)));
            for (Message m : near) out.add(messageJson(m, device));
        }
        return obj("messages", out);
    }

    private Object vote(Map<String, Object> q) {
        int id = integer(q, "ID");
        String vote = str(q, "VOTE"), device = str(q, "DEVICEID");
        if (!vote.equals("confirm") && !vote.equals("refute")) throw new IllegalArgumentException("VOTE must be confirm or refute");
        synchronized (messages) {
            if (id < 1 || id > messages.size()) return obj("status", "error", "error", "no message " + id);
            Message m = messages.get(id - 1);
            if (m.votes.containsKey(device)) return obj("status", "error", "error", "already voted");
            m.votes.put(device, vote);
            if (vote.equals("confirm")) m.confirms++;
            else m.refutes++;
        }
        return obj("status", "success");
    }

    private Map<String, Object> messageJson(Message m, String device) {
        Map<String, Object> o = obj("id", m.id, "text", m.text, "authorDeviceId", m.device, "authorStatus", "passenger",
                "confirms", m.confirms, "refutes", m.refutes, "creationTimestamp", format(m.created),
                "expireTimestamp", format(m.expires), "link", "", "linking", m.linking);
        if (device != null && m.votes.containsKey(device)) o.put("selfVote", m.votes.get(device));
        return o;
    }

    private static boolean live(Message m) {
        return m.expires > System.currentTimeMillis();
    }

    /** Metres from the point to the nearest of the message's linkings (an area counts from its edge). */
    private static double distance(Message m, double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (Map<String, Object> l : m.linking) {
            double d = dist(lat, lng, l) - (l.containsKey("radius") ? num(l, "radius") : 0);
            best = Math.min(best, Math.max(0, d));
        }
        return best;
    }

    private static String format(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(millis));
    }

    // ---------------------------------------------------------------- geometry and helpers

    /** Metres between two points (equirectangular; fine at city scale). */
    private static double dist(double lat1, double lng1, double lat2, double lng2) {
        double metresPerDegree = 6371000 * Math.PI / 180;
        double dy = (lat2 - lat1) * metresPerDegree;
        double dx = (lng2 - lng1) * metresPerDegree * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return Math.hypot(dx, dy);
    }

    private static double dist(double lat, double lng, double[] p) {
        return dist(lat, lng, p[0], p[1]);
    }

    private static double dist(double lat, double lng, Map<String, Object> p) {
        return dist(lat, lng, num(p, "latitude"), num(p, "longitude"));
    }

    /** The point the given metres along the route. */
    private static double[] pointAt(Route r, double s) {
        int p = 0;
        while (p < r.at.length - 2 && s > r.at[p + 1]) p++;
        double span = r.at[p + 1] - r.at[p];
        double t = span <= 0 ? 0 : Math.max(0, Math.min(1, (s - r.at[p]) / span));
        return new double[]{r.geo[2 * p] + t * (r.geo[2 * p + 2] - r.geo[2 * p]), r.geo[2 * p + 1] + t * (r.geo[2 * p + 3] - r.geo[2 * p + 1])};
    }

    /** The route's line between two distances along it. */
    private static List<double[]> slice(Route r, double from, double to) {
        List<double[]> points = new ArrayList<>();
        points.add(pointAt(r, from));
        for (int k = 0; k < r.at.length; k++) if (r.at[k] > from && r.at[k] < to) points.add(new double[]{r.geo[2 * k], r.geo[2 * k + 1]});
        points.add(pointAt(r, to));
        return points;
    }

    private static int indexOf(Route r, int ks) {
        for (int k = 0; k < r.stops.length; k++) if (r.stops[k] == ks) return k;
        return -1;
    }

    private static <T> List<T> first(List<T> list, int count) {
        return list.subList(0, Math.max(0, Math.min(count, list.size())));
    }

    private static int round(double d) {
        return (int) Math.round(d);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static double num(Map<String, Object> m, String key) {
        Object o = m.get(key);
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            if (o instanceof String) return Double.parseDouble((String) o);
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new IllegalArgumentException("field " + key + " is missing or not a number");
    }

    private static int integer(Map<String, Object> m, String key) {
        return (int) num(m, key);
    }

    private static String str(Map<String, Object> m, String key) {
        Object o = m.get(key);
        if (o instanceof String) return (String) o;
        throw new IllegalArgumentException("field " + key + " is missing or not a string");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.get(key);
    }
}
