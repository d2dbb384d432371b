// Stand-in for the route service (Google Directions' API), which cannot be reached here: answers
// GET <directions URL>json?origin=lat,lng&destination=lat,lng with one route straight from the
// origin to the destination, in the shape of that service's answer.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/** One straight route: its distance, its time at the data's route speed, its line as an encoded polyline. */
final class Directions {

    static final String PATH = "/maps/api/directions/json";

    private Directions() {
    }

    static JsonObject route(Map<String, String> query, StubData data) {
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        if (from == null || to == null) {
            JsonObject error = new JsonObject();
            error.addProperty("status", "INVALID_REQUEST");
            error.addProperty("error_message", "Invalid request. Missing or malformed origin or destination.");
            error.add("routes", new JsonArray());
            return error;
        }
        // Straight-line distance; the Directions API measures along the roads of its route.
        double km = StubData.km(from[0], from[1], to[0], to[1]);
        long seconds = Math.round(km / data.setting("routeSpeedKmh") * 3600);
        JsonObject leg = new JsonObject();
        leg.add("distance", value(Math.round(km * 1000), km < 1
                ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km)));
        leg.add("duration", value(seconds, Math.max(1, Math.round(seconds / 60.0)) + " mins"));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject line = new JsonObject();
        // Two points only, so a straight line, where the Directions API's polyline follows the
        // roads.
        line.addProperty("points", encode(from) + encode(new double[]{to[0] - from[0], to[1] - from[1]}));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", line);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("routes", routes);
        return answer;
    }

    private static JsonObject value(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    /** "lat,lng", or null when it is not two numbers. */
    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2
                    ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One step of the encoded polyline format: latitude then longitude offset, 1e-5 degrees, 5-bit chunks. */
    private static String encode(double[] delta) {
        StringBuilder out = new StringBuilder();
        for (double d : delta) {
            long v = Math.round(d * 1e5);
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                out.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            out.append((char) (v + 63));
        }
        return out.toString();
    }
}
