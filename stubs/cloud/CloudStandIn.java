/*
 * Stand-in for the cloud API, which can't be had here. It serves the three APIs that PlaceBusiness
 * names, out of the places and cover addresses in a data file, using the JDK alone.
 *
 * Run: java stubs/cloud/CloudStandIn.java [port] [data file]
 * (defaults: 18080 and stubs/cloud/cloud-data.tsv; it listens on 127.0.0.1, path /api)
 *
 * A request is a form POST of a (the API name), v, sid and the post data; the answer is
 * {"success":true,"result":...} or {"success":false,"errorCode":...,"errorMsg":...}.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudStandIn {

    /** A place line: place, id, countryCode, city, lon, lat (tab separated). */
    private final List<String[]> places = new ArrayList<>();
    /** A cover line: cover, address. */
    private final List<String> covers = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        CloudStandIn cloud = new CloudStandIn();
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/cloud/cloud-data.tsv"))) {
            String[] fields = line.split("\t");
            if (fields[0].equals("place")) {
                cloud.places.add(fields);
            } else if (fields[0].equals("cover")) {
                cloud.covers.add(fields[1]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", exchange -> {
            byte[] body = cloud.answer(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("cloud stand-in listening on http://127.0.0.1:" + port + "/api");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private String answer(Map<String, String> request) {
        String api = request.getOrDefault("a", "");
        switch (api) {
            case "tuya.p.weather.city.info.position": {
                double lon = Double.parseDouble(request.getOrDefault("lon", "0"));
                double lat = Double.parseDouble(request.getOrDefault("lat", "0"));
                String[] nearest = null;
                double nearestDistance = Double.MAX_VALUE;
                for (String[] place : places) {
                    double dLon = Double.parseDouble(place[4]) - lon;
                    double dLat = Double.parseDouble(place[5]) - lat;
                    if (dLon * dLon + dLat * dLat < nearestDistance) {
                        nearestDistance = dLon * dLon + dLat * dLat;
                        nearest = place;
                    }
                }
                return success(nearest == null ? "null" : place(nearest));
            }
            case "tuya.p.weather.city.info.list": {
                List<String> found = new ArrayList<>();
                for (String[] place : places) {
                    if (place[2].equals(request.get("countryCode"))) {
                        found.add(place(place));
                    }
                }
                return success("[" + String.join(",", found) + "]");
            }
            case "tuya.m.linkage.res.cover.list":
                if (request.getOrDefault("sid", "").isEmpty()) {
                    return error("USER_SESSION_INVALID", "a session is required");
                }
                List<String> addresses = new ArrayList<>();
                for (String cover : covers) {
                    addresses.add("\"" + cover + "\"");
                }
                return success("[" + String.join(",", addresses) + "]");
            default:
                return error("API_NOT_FOUND", "unknown API " + api);
        }
    }

    private static String place(String[] place) {
        return String.format("{\"id\":%s,\"countryCode\":\"%s\",\"city\":\"%s\",\"lon\":%s,\"lat\":%s}",
                place[1], place[2], place[3], place[4], place[5]);
    }

    private static String success(String result) {
        return "{\"success\":true,\"result\":" + result + "}";
    }

    private static String error(String code, String message) {
        return "{\"success\":false,\"errorCode\":\"" + code + "\",\"errorMsg\":\"" + message + "\"}";
    }
}
