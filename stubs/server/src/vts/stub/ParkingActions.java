// Parking-watch action of the stand-in tracking server: which watched vehicles have left the place
// they were parked at, judged by their last GPS point.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import static vts.stub.StubData.str;

/** getParkingViolationObjectData. */
final class ParkingActions {

    private ParkingActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getParkingViolationObjectData", ParkingActions::violations);
    }

    /**
     * Of the watched vehicles (parkingObjectData: a JSON array of {object_id, lat, lon, imei_no}, the
     * place each was parked at), those of the user whose last point lies more than the setting
     * parkingMoveMeters away from that place, with where they are now.
     */
    static Reply violations(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            return Reply.fail("Unknown user");
        }
        JsonArray watched;
        try {
            watched = JsonParser.parseString(call.required("parkingObjectData")).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Call.BadRequest("parkingObjectData is not a JSON array");
        }
        List<JsonObject> vehicles = call.data.vehiclesOf(account);
        double limitKm = call.data.setting("parkingMoveMeters") / 1000.0;
        JsonArray moved = new JsonArray();
        for (JsonElement element : watched) {
            JsonObject parked = parkedObject(element);
            int id = number(parked, "object_id").intValue();
            JsonObject vehicle = StubData.byId(vehicles, id);
            if (vehicle == null) {
                return Reply.fail("Unknown vehicle " + id).user(account);
            }
            String imei = str(parked, "imei_no");
            if (!imei.isEmpty() && !imei.equals(str(vehicle, "imei"))) {
                return Reply.fail("IMEI " + imei + " is not the device of vehicle " + id).user(account);
            }
            double lat = number(parked, "lat");
            double lon = number(parked, "lon");
            StubData.Point now = call.data.lastPoint(id);
            if (now == null) {
                continue;
            }
            double km = StubData.km(lat, lon, now.lat(), now.lon());
            if (km > limitKm) {
                JsonObject row = new JsonObject();
                row.addProperty("object_id", id);
                row.addProperty("object_number", str(vehicle, "number"));
                row.addProperty("imei_no", str(vehicle, "imei"));
                row.addProperty("lat", now.lat());
                row.addProperty("lon", now.lon());
                row.addProperty("distance", Math.round(km * 1000));
                moved.add(row);
            }
        }
        return Reply.success(moved).user(account);
    }

    private static JsonObject parkedObject(JsonElement element) {
        if (!element.isJsonObject()) {
            throw new Call.BadRequest("parkingObjectData holds a non-object: " + element);
        }
        return element.getAsJsonObject();
    }

    /** A number member, sent as a number or as its text. */
    private static Double number(JsonObject o, String key) {
        try {
            return Double.valueOf(str(o, key).trim());
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            throw new Call.BadRequest("parkingObjectData: " + key + " is not a number in " + o);
        }
    }
}
