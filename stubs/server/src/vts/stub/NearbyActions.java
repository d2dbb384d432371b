// Nearby actions of the stand-in tracking server: the user's vehicles and points of interest that
// lie within a radius (km) of one vehicle's last point or of a point, nearest first.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static vts.stub.StubData.id;
import static vts.stub.StubData.str;

/** getFindNearByData, getPOIInRange. */
final class NearbyActions {

    private NearbyActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getFindNearByData", NearbyActions::nearbyVehicles);
        actions.put("getPOIInRange", NearbyActions::poisInRange);
    }

    /** The user's vehicles whose last point lies within the radius of the named vehicle's (itself included), with DISTANCE in km. */
    static Reply nearbyVehicles(Call call) {
        JsonObject account = LiveTrackingActions.user(call);
        double radius = number(call, "radius");
        List<JsonObject> vehicles = call.data.vehiclesOf(account);
        JsonObject centre = null;
        for (JsonObject v : vehicles) {
            if (String.valueOf(id(v)).equals(call.required("vehicleId").trim())) {
                centre = v;
            }
        }
        if (centre == null) {
            return Reply.fail("Unknown vehicle " + call.required("vehicleId").trim()).user(account);
        }
        StubData.Point from = call.data.lastPoint(id(centre));
        if (from == null) {
            return Reply.fail("No position of vehicle " + str(centre, "number")).user(account);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : vehicles) {
            StubData.Point p = call.data.lastPoint(id(v));
            double km = p == null ? Double.MAX_VALUE : StubData.km(from.lat(), from.lon(), p.lat(), p.lon());
            if (km <= radius) {
                JsonObject row = DashboardActions.vehicleRow(call.data, v, call.data.status(id(v), call.now), call.zone(account));
                row.addProperty("DISTANCE", Math.round(km * 100) / 100.0);
                rows.add(row);
            }
        }
        return Reply.success(nearestFirst(rows)).user(account);
    }

    /** The points of interest of the user's companies within the radius of the point, with DISTANCE in km. */
    static Reply poisInRange(Call call) {
        JsonObject account = LiveTrackingActions.user(call);
        double lat = number(call, "lat");
        double lon = number(call, "lon");
        double radius = number(call, "radius");
        Set<Integer> companyIds = MasterReportActions.companiesOf(call.data, account);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject poi : call.data.pois) {
            double km = StubData.km(lat, lon, poi.get("lat").getAsDouble(), poi.get("lon").getAsDouble());
            if (companyIds.contains(poi.get("companyId").getAsInt()) && km <= radius) {
                JsonObject row = new JsonObject();
                row.addProperty("ADDRESSBOOKID", String.valueOf(id(poi)));
                row.addProperty("IMAGEID", String.valueOf(poi.get("image").getAsInt()));
                row.addProperty("NAME", str(poi, "name"));
                row.addProperty("LAT", poi.get("lat").getAsDouble());
                row.addProperty("LON", poi.get("lon").getAsDouble());
                row.addProperty("DISTANCE", Math.round(km * 100) / 100.0);
                rows.add(row);
            }
        }
        return Reply.success(nearestFirst(rows)).user(account);
    }

    private static JsonArray nearestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingDouble(r -> r.get("DISTANCE").getAsDouble()));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    private static double number(Call call, String name) {
        try {
            return Double.parseDouble(call.required(name).trim());
        } catch (NumberFormatException e) {
            throw new Call.BadRequest("Field " + name + " is not a number");
        }
    }
}
