/*
 * Stand-in for the transit web API that the app's models.API calls; the real server can't be had
 * here. It serves GET /routes (with stop_waypoints when expand asks for them) and
 * GET /waypoints/{id}/incoming_services from api-data.json beside it. Incoming services are
 * computed from that file's timetable and the clock: time_away in minutes, distance_away in metres.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    static class Data {
        double speed_kmh;
        Map<String, StopData> stops;
        List<RouteData> routes;
    }

    static class StopData {
        String name;
        double latitude;
        double longitude;
    }

    static class RouteData {
        String id, code, name, type, polyline_encoded, first_departure;
        int headway;
        List<RouteStop> stops;
    }

    static class RouteStop {
        String stop;
        int offset;
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;

    /**
     * Serves on the host and port of the given endpoint, the app's api_endpoint setting.
     */
    public ApiServer(String endpoint) throws IOException {
        data = gson.fromJson(new InputStreamReader(ApiServer.class.getResourceAsStream("api-data.json"),
                StandardCharsets.UTF_8), Data.class);
        URI uri = URI.create(endpoint);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String[] parts = path.split("/");
        Object body = null;
        if (path.equals("/routes")) {
            body = routes(query != null && query.contains("expand=stop_waypoints"));
        } else if (parts.length == 4 && parts[1].equals("waypoints") && parts[3].equals("incoming_services")
                && data.stops.containsKey(parts[2])) {
            body = incomingServices(parts[2], LocalTime.now().toSecondOfDay() / 60.0);
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<Map<String, Object>> routes(boolean withStops) {
        List<Map<String, Object>> routes = new ArrayList<>();
        for (RouteData route : data.routes) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", route.id);
            json.put("name", route.name);
            json.put("code", route.code);
            json.put("type", route.type);
            json.put("polyline_encoded", route.polyline_encoded);
            if (withStops) {
                List<Map<String, Object>> waypoints = new ArrayList<>();
                for (RouteStop routeStop : route.stops) {
                    StopData stop = data.stops.get(routeStop.stop);
                    Map<String, Object> waypoint = new LinkedHashMap<>();
                    waypoint.put("id", routeStop.stop);
                    waypoint.put("name", stop.name);
                    waypoint.put("stop", true);
                    Map<String, Object> position = new LinkedHashMap<>();
                    position.put("latitude", stop.latitude);
                    position.put("longitude", stop.longitude);
                    waypoint.put("position", position);
                    waypoints.add(waypoint);
                }
                json.put("stop_waypoints", waypoints);
            }
            routes.add(json);
        }
        return routes;
    }

    /**
     * Each route through the stop runs every headway minutes from its first departure until
     * midnight, reaching the stop offset minutes after leaving; now is in minutes since midnight.
     */
    List<Map<String, Object>> incomingServices(String stopId, double now) {
        List<Map<String, Object>> services = new ArrayList<>();
        for (RouteData route : data.routes) {
            for (RouteStop routeStop : route.stops) {
                if (routeStop.stop.equals(stopId)) {
                    String[] hhmm = route.first_departure.split(":");
                    double first = Integer.parseInt(hhmm[0]) * 60 + Integer.parseInt(hhmm[1]) + routeStop.offset;
                    double timeAway = now <= first ? first - now
                            : (route.headway - (now - first) % route.headway) % route.headway;
                    Map<String, Object> service = new LinkedHashMap<>();
                    service.put("route_id", route.id);
                    service.put("time_away", timeAway);
                    service.put("distance_away", timeAway / 60 * data.speed_kmh * 1000);
                    services.add(service);
                }
            }
        }
        return services;
    }
}
