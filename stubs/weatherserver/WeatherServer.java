/*
 * Stand-in for the weather server (current weather at data/2.5/weather, reverse geocoding at
 * geo/1.0/reverse), which can't be reached here. It answers on a free loopback port from the
 * places in places.csv beside it: the weather of a city by name (units=metric in degrees
 * Celsius, else Kelvin) or of the place nearest to lat/lon, and the places within 50 km of a
 * point. Descriptions are in English whatever lang asks for.
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers weather and reverse-geocoding requests from a fixed list of places read once at
 * construction, sorting every place by great-circle distance for each coordinate query; unlike the
 * public service, a weather answer holds only coordinates, one description and icon, temperature,
 * country, name and code, with no humidity, wind or other readings.
 */
public class WeatherServer {

    /** The conditions the server knows, each with its icon code at the same index. */
    private static final String[] CONDITIONS = {"clear sky", "few clouds", "scattered clouds",
            "broken clouds", "shower rain", "rain", "thunderstorm", "snow", "mist"};
    private static final String[] ICONS = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};
    private static final double NEAR_KM = 50;

    private final List<String[]> places = new ArrayList<>();
    private final HttpServer server;

    /** Starts a server on the places file under stubs/ (the working directory is the project). */
    public static WeatherServer start() throws IOException {
        return new WeatherServer(new File("stubs/weatherserver/places.csv"));
    }

    public WeatherServer(File placesFile) throws IOException {
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split(";"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/weather", this::weather);
        server.createContext("/geo/1.0/reverse", this::reverse);
        server.start();
    }

    /** The base URL to give the app's weather-server setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void weather(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = query(exchange);
            String[] place = null;
            if (q.containsKey("q")) {
                for (String[] p : places) {
                    if (p[0].equalsIgnoreCase(q.get("q").trim())) {
                        place = p;
                    }
                }
                if (place == null) {
                    answer(exchange, 404, new JSONObject().put("cod", "404").put("message", "city not found"));
                    return;
                }
            } else if (q.containsKey("lat") && q.containsKey("lon")) {
                // The public service reports weather at the given point, but this stub takes the
                // nearest listed place however far away and returns that place's own name and
                // coordinates.
                place = nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))).get(0);
            } else {
                answer(exchange, 400, new JSONObject().put("cod", "400").put("message", "Nothing to geocode"));
                return;
            }
            double lon = Double.parseDouble(place[3]);
            double temp = Double.parseDouble(place[5]);
            if (!"metric".equals(q.get("units"))) {
                temp += 273.15;
            }
            // Day from 6 to 18 local solar time at the place.
            double hour = ((System.currentTimeMillis() / 3600000.0 + lon / 15) % 24 + 24) % 24;
            // The public service picks d or n from the place's sunrise and sunset, while this stub
            // uses a fixed window of 6 to 18 solar hours, so icons can differ near dawn and dusk.
            String icon = ICONS[indexOf(place[4])] + (hour >= 6 && hour < 18 ? "d" : "n");
            JSONObject answer = new JSONObject()
                    .put("coord", new JSONObject().put("lon", lon).put("lat", Double.parseDouble(place[2])))
                    .put("weather", new JSONArray().put(new JSONObject().put("description", place[4]).put("icon", icon)))
                    .put("main", new JSONObject().put("temp", Math.round(temp * 100) / 100.0))
                    .put("sys", new JSONObject().put("country", place[1]))
                    .put("name", place[0])
                    .put("cod", 200);
            answer(exchange, 200, answer);
        } catch (Exception e) {
            answer(exchange, 400, "{\"cod\":\"400\",\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private void reverse(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = query(exchange);
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("lon"));
            int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 5;
            JSONArray answer = new JSONArray();
            for (String[] p : nearest(lat, lon)) {
                if (answer.length() < limit && km(lat, lon, p) <= NEAR_KM) {
                    answer.put(new JSONObject().put("name", p[0]).put("lat", Double.parseDouble(p[2]))
                            .put("lon", Double.parseDouble(p[3])).put("country", p[1]));
                }
            }
            answer(exchange, 200, answer.toString());
        } catch (Exception e) {
            answer(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
        }
    }

    private static int indexOf(String condition) {
        for (int i = 0; i < CONDITIONS.length; i++) {
            if (CONDITIONS[i].equals(condition)) {
                return i;
            }
        }
        throw new IllegalArgumentException("unknown condition " + condition);
    }

    /** All places, nearest to the point first. */
    private List<String[]> nearest(double lat, double lon) {
        List<String[]> sorted = new ArrayList<>(places);
        sorted.sort((a, b) -> Double.compare(km(lat, lon, a), km(lat, lon, b)));
        return sorted;
    }

    /** Great-circle distance from the point to the place. */
    private static double km(double lat, double lon, String[] place) {
        double lat2 = Math.toRadians(Double.parseDouble(place[2]));
        double lat1 = Math.toRadians(lat);
        double dLon = Math.toRadians(Double.parseDouble(place[3]) - lon);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void answer(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
