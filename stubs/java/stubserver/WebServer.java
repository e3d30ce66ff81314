// Stands in for the app's web server and its route (directions) service, on 127.0.0.1, from a JSON data file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's calls answer {"status": 1|0, "message": "...", "data": ...}; status 1 means accepted.
 * GET /directions answers routes → legs → steps → polyline.points, as the app's ParserTask reads.
 */
public class WebServer {

    private static final int ROUTE_STEPS = 3;
    private static final int SEGMENTS_PER_STEP = 4;

    private final HttpServer server;
    private final JsonObject data;
    private final File contactFile;

    private interface Api {
        JsonObject answer(Map<String, String> params) throws IOException;
    }

    private WebServer(HttpServer server, JsonObject data, File contactFile) {
        this.server = server;
        this.data = data;
        this.contactFile = contactFile;
    }

    /** Args: [port, default 8080] [data file, default stubs/data.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/data.json");
        WebServer webServer = start(port, dataFile);
        System.out.println("Web server stand-in listening on http://127.0.0.1:" + webServer.getPort() + "/ with data " + dataFile.getPath());
    }

    /** Port 0 takes a free port; getPort() tells which. Contact messages go to contact-messages.jsonl beside the data file. */
    public static WebServer start(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final WebServer webServer = new WebServer(server, data,
                new File(dataFile.getAbsoluteFile().getParentFile(), "contact-messages.jsonl"));
        webServer.api("getCategorylist", params -> webServer.categories());
        webServer.api("getLocationlist", webServer::locations);
        webServer.api("getFavoriteLocationsDetail", webServer::favourites);
        webServer.api("addContactus", webServer::contact);
        server.createContext("/directions", webServer::directions);
        server.start();
        return webServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(String path, final Api api) {
        server.createContext("/" + path, exchange -> {
            try {
                send(exchange, 200, "application/json; charset=utf-8", api.answer(params(exchange)).toString());
            } finally {
                exchange.close();
            }
        });
    }

    private JsonObject categories() {
        JsonArray active = new JsonArray();
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if ("1".equals(text(category.getAsJsonObject(), "isActive"))) {
                active.add(category);
            }
        }
        return reply(1, "Categories found", active);
    }

    private JsonObject locations(Map<String, String> params) {
        String categoryId = params.get("categoryId");
        JsonObject category = category(categoryId);
        if (category == null || !"1".equals(text(category, "isActive"))) {
            return reply(0, "No such category: " + categoryId, null);
        }
        final double lat;
        final double lng;
        try {
            lat = Double.parseDouble(params.get("lat"));
            lng = Double.parseDouble(params.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            return reply(0, "lat and lng must be numbers", null);
        }
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement place : data.getAsJsonArray("places")) {
            if (categoryId.equals(text(place.getAsJsonObject(), "categoryId"))) {
                places.add(location(place.getAsJsonObject()));
            }
        }
        places.sort(Comparator.comparingDouble(place -> distance(lat, lng,
                Double.parseDouble(text(place, "dLat")), Double.parseDouble(text(place, "dLng")))));
        JsonArray list = new JsonArray();
        for (JsonObject place : places) {
            list.add(place);
        }
        return reply(1, places.isEmpty() ? "No places found" : "Places found", list);
    }

    private JsonObject favourites(Map<String, String> params) {
        JsonArray list = new JsonArray();
        String ids = params.get("ids");
        for (String id : (ids == null ? "" : ids).split(",")) {
            for (JsonElement place : data.getAsJsonArray("places")) {
                if (id.trim().equals(text(place.getAsJsonObject(), "id"))) {
                    list.add(location(place.getAsJsonObject()));
                }
            }
        }
        if (list.size() == 0) {
            return reply(0, "No places found for ids: " + ids, null);
        }
        return reply(1, "Places found", list);
    }

    private JsonObject contact(Map<String, String> params) throws IOException {
        JsonObject line = new JsonObject();
        for (String field : new String[]{"name", "email", "message"}) {
            String value = params.get(field);
            if (value == null || value.trim().isEmpty()) {
                return reply(0, "The " + field + " is missing", null);
            }
            line.addProperty(field, value.trim());
        }
        line.addProperty("time", System.currentTimeMillis());
        synchronized (this) {
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(contactFile, true), StandardCharsets.UTF_8)) {
                writer.write(line + "\n");
            }
        }
        return reply(1, "Thank you for your message, " + text(line, "name") + ". We will get back to you soon.", null);
    }

    /** A route along the straight line from origin to destination, in a few steps. */
    private void directions(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            double[] origin = position(params.get("origin"));
            // Only LAT,LNG pairs are accepted, with a 400 reply otherwise; the Directions API also
            // takes addresses and place names, and this route reads no other parameter.
            double[] destination = position(params.get("destination"));
            if (origin == null || destination == null) {
                send(exchange, 400, "text/plain; charset=utf-8", "origin and destination must be LAT,LNG");
                return;
            }
            JsonArray steps = new JsonArray();
            for (int step = 0; step < ROUTE_STEPS; step++) {
                List<double[]> points = new ArrayList<>();
                for (int i = 0; i <= SEGMENTS_PER_STEP; i++) {
                    // Unlike the Directions API, which follows roads, the route is the straight
                    // line cut into ROUTE_STEPS steps of SEGMENTS_PER_STEP segments, t running
                    // from 0 to 1 across all steps; for step 1 and i 2, t = (1 + 2/4) / 3 = 0.5,
                    // the midpoint, and each step's last point equals the next step's first.
                    double t = (step + (double) i / SEGMENTS_PER_STEP) / ROUTE_STEPS;
                    points.add(new double[]{origin[0] + (destination[0] - origin[0]) * t,
                            origin[1] + (destination[1] - origin[1]) * t});
                }
                JsonObject polyline = new JsonObject();
                polyline.addProperty("points", encodePolyline(points));
                JsonObject stepJson = new JsonObject();
                stepJson.add("polyline", polyline);
                steps.add(stepJson);
            }
            JsonObject leg = new JsonObject();
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            JsonArray routes = new JsonArray();
            routes.add(route);
            // The answer carries only routes, legs, steps and their polylines; the Directions API
            // also sends a status field, distances, durations and instructions.
            JsonObject answer = new JsonObject();
            answer.add("routes", routes);
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } finally {
            exchange.close();
        }
    }

    private JsonObject category(String id) {
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if (text(category.getAsJsonObject(), "id").equals(id)) {
                return category.getAsJsonObject();
            }
        }
        return null;
    }

    /** A place as the app's LocationListBean reads it, with its category's name. */
    private JsonObject location(JsonObject place) {
        JsonObject location = new JsonObject();
        for (String field : new String[]{"dLat", "dLng", "id", "vAddress", "vDesc", "vName"}) {
            location.addProperty(field, text(place, field));
        }
        JsonObject category = category(text(place, "categoryId"));
        location.addProperty("categoryname", category == null ? "" : text(category, "vName"));
        return location;
    }

    private static JsonObject reply(int status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** "LAT,LNG" → {lat, lng}, or null when it is not a position. */
    private static double[] position(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The encoded-polyline format: rounded to 1e-5 degrees, deltas as 5-bit chunks offset by 63. */
    private static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** The query's parameters and, for a form post, the body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        addParams(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void addParams(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
