/*
 * A stand-in for the ad server, for tests and the example only: it is not the real server. It runs
 * in the caller's JVM on the JDK's HTTP server, on loopback, on a port it picks, and answers the
 * requests the library sends (start, ad/, ad/<uuid>, ad/<uuid>/show, ad/<uuid>/engage) from the
 * inventory its caller gives it.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInAdServer {

    /** One ad of the inventory; the server gives it its uuid. */
    public static class Ad {
        public final String uuid = UUID.randomUUID().toString();
        final String textureType;
        final String adType;
        final String redirect;
        final int requiredSeconds;
        final int seconds;
        final int width;
        final int height;
        final byte[] bytes;

        public Ad(String textureType, String adType, String redirect, int requiredSeconds, int seconds,
                  int width, int height, byte[] bytes) {
            this.textureType = textureType;
            this.adType = adType;
            this.redirect = redirect;
            this.requiredSeconds = requiredSeconds;
            this.seconds = seconds;
            this.width = width;
            this.height = height;
            this.bytes = bytes;
        }
    }

    private final Map<String, List<Ad>> units;
    private final Map<String, Ad> ads = new HashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<String> recorded = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** units: unit id to its ads, in the order they are offered. */
    public StandInAdServer(Map<String, List<Ad>> units) {
        this.units = units;
        for (List<Ad> unitAds : units.values()) {
            for (Ad ad : unitAds) ads.put(ad.uuid, ad);
        }
    }

    /** Starts listening and returns the base address, the value for the ads.server property. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The show and engage events, each as "show <uuid> <started_at>" or "engage <uuid> <clicked_at>". */
    public List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    /** Ends every session, so the next ad request is answered as expired. */
    public void endSessions() {
        sessions.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] parts = path.split("/");
        if (path.equals("/start")) {
            String appId = form.getOrDefault("app_id", "");
            String deviceId = form.getOrDefault("device_id", "");
            if (appId.isEmpty() || deviceId.isEmpty()) {
                reply(exchange, 200, error(2, "app_id and device_id are required"));
                return;
            }
            sessions.add(deviceId);
            reply(exchange, 200, "{\"code\":0}");
        } else if (path.equals("/ad/")) {
            reply(exchange, 200, answerAd(form));
        } else if (parts.length == 3 && parts[1].equals("ad") && exchange.getRequestMethod().equals("GET")) {
            Ad ad = ads.get(parts[2]);
            if (ad == null) {
                reply(exchange, 404, error(4, "unknown ad"));
            } else {
                exchange.sendResponseHeaders(200, ad.bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(ad.bytes);
                }
            }
        } else if (parts.length == 4 && parts[1].equals("ad") && (parts[3].equals("show") || parts[3].equals("engage"))) {
            if (!ads.containsKey(parts[2])) {
                reply(exchange, 200, error(4, "unknown ad"));
                return;
            }
            String time = form.get(parts[3].equals("show") ? "started_at" : "clicked_at");
            recorded.add(parts[3] + " " + parts[2] + " " + time);
            reply(exchange, 200, "{\"code\":0}");
        } else {
            reply(exchange, 404, error(5, "not found"));
        }
    }

    private String answerAd(Map<String, String> form) {
        if (!sessions.contains(form.getOrDefault("device_id", ""))) {
            return error(1, "session expired");
        }
        String unitId = form.getOrDefault("unit_id", "");
        if (unitId.isEmpty()) {
            return error(3, "unit_id is required");
        }
        String textureType = form.get("texture_type");
        for (Ad ad : units.getOrDefault(unitId, List.of())) {
            if (textureType == null || ad.textureType.equalsIgnoreCase(textureType)) {
                return "{\"code\":0,\"result\":{\"uuid\":" + quote(ad.uuid)
                        + ",\"texture_type\":" + quote(ad.textureType)
                        + ",\"ad_type\":" + quote(ad.adType)
                        + ",\"redirect\":" + quote(ad.redirect)
                        + ",\"required_time_in_seconds\":" + ad.requiredSeconds
                        + ",\"time_in_seconds\":" + ad.seconds
                        + ",\"texture_width\":" + ad.width
                        + ",\"texture_height\":" + ad.height
                        + ",\"is_nft_campaign\":false}}";
            }
        }
        return error(1004, "no suitable ad");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"error\":" + quote(message) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
