// Dashboard actions of the stand-in tracking server: status counts of the user's fleet and the
// vehicles in one status, computed from each vehicle's last GPS point.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static vts.stub.StubData.str;

/** getDashboardData. */
final class DashboardActions {

    /** The status words, in the order of the count row (TOTAL counts every vehicle). */
    static final List<String> STATUSES = List.of("TOTAL", "RUNNING", "IDLE", "STOP", "INACTIVE", "NODATA");

    /** The screen events a dashboard request may carry. */
    static final List<String> EVENTS = List.of("Open", "Reset");

    private DashboardActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getDashboardData", DashboardActions::dashboard);
    }

    /**
     * Without vehicleStatus: one row of counts; with it: one row per vehicle of that status. The
     * event is "Open" (the screen opened), "Reset" (pulled to refresh) or absent (shown again).
     */
    static Reply dashboard(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            return Reply.fail("Unknown user");
        }
        String event = call.field("event");
        if (event != null && !EVENTS.contains(event)) {
            return Reply.fail("Unknown event " + event).user(account);
        }
        List<JsonObject> vehicles = call.data.vehiclesOf(account);
        String wanted = call.field("vehicleStatus");
        if (wanted == null || wanted.isBlank()) {
            return Reply.success(counts(call, vehicles)).user(account);
        }
        wanted = wanted.trim().toUpperCase(Locale.ROOT);
        if (!STATUSES.contains(wanted)) {
            return Reply.fail("Unknown vehicle status " + wanted).user(account);
        }
        ZoneId zone = call.zone(account);
        JsonArray rows = new JsonArray();
        for (JsonObject v : vehicles) {
            String status = call.data.status(StubData.id(v), call.now);
            if (wanted.equals("TOTAL") || wanted.equals(status)) {
                rows.add(vehicleRow(call.data, v, status, zone));
            }
        }
        return Reply.success(rows).user(account);
    }

    private static JsonObject counts(Call call, List<JsonObject> vehicles) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        STATUSES.forEach(s -> counts.put(s, 0));
        List<Integer> ids = new ArrayList<>();
        for (JsonObject v : vehicles) {
            ids.add(StubData.id(v));
            counts.merge(call.data.status(StubData.id(v), call.now), 1, Integer::sum);
        }
        counts.put("TOTAL", vehicles.size());
        JsonObject row = new JsonObject();
        counts.forEach((k, n) -> row.addProperty(k, String.valueOf(n)));
        Duration window = Duration.ofMinutes(call.data.setting("alertWindowMinutes"));
        row.addProperty("ALERTS", String.valueOf(call.data.alertsSince(ids, call.now.minus(window))));
        return row;
    }

    /** One vehicle as the dashboard lists it, with its last position. */
    static JsonObject vehicleRow(StubData data, JsonObject v, String status, ZoneId zone) {
        StubData.Point p = data.lastPoint(StubData.id(v));
        JsonObject row = new JsonObject();
        row.addProperty("VEHICLE_ID", StubData.id(v));
        row.addProperty("VEHICLE_NUMBER", str(v, "number"));
        row.addProperty("VEHICLESTATUS", status);
        row.addProperty("VEHICLETYPE", str(v, "type"));
        row.addProperty("IMEI", str(v, "imei"));
        row.addProperty("LAT", p == null ? 0 : p.lat());
        row.addProperty("LON", p == null ? 0 : p.lon());
        row.addProperty("SPEED", p == null ? 0 : p.speed());
        row.addProperty("ANGLE", p == null ? 0 : p.angle());
        row.addProperty("LOCATION", p == null ? "" : data.placeText(p.lat(), p.lon()));
        row.addProperty("DATA_RECEIVED_TIME", p == null ? "" : StubData.format(p.time(), zone));
        row.addProperty("COMPANYNAME", StubData.nameOf(data.companies, v.get("companyId")));
        row.addProperty("BRANCHNAME", StubData.nameOf(data.branches, v.get("branchId")));
        row.addProperty("DRIVER", str(v, "driver"));
        return row;
    }
}
