// Alert actions of the stand-in tracking server: the alerts of the user's vehicles that the
// dashboards count, with where and when they were raised.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static vts.stub.StubData.str;

/** getAlertData. */
final class AlertActions {

    private AlertActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getAlertData", AlertActions::alerts);
    }

    /**
     * The alerts of the user's vehicles raised in the alert window (setting alertWindowMinutes, the
     * window of the dashboards' ALERTS count), newest first.
     */
    static Reply alerts(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            return Reply.fail("Unknown user");
        }
        Map<Integer, JsonObject> vehicles = new HashMap<>();
        for (JsonObject v : call.data.vehiclesOf(account)) {
            vehicles.put(StubData.id(v), v);
        }
        Instant since = call.now.minus(Duration.ofMinutes(call.data.setting("alertWindowMinutes")));
        List<StubData.Alert> alerts = new ArrayList<>();
        for (StubData.Alert a : call.data.alerts) {
            if (vehicles.containsKey(a.vehicleId()) && !a.time().isBefore(since)) {
                alerts.add(a);
            }
        }
        alerts.sort(Comparator.comparing(StubData.Alert::time).reversed());
        ZoneId zone = call.zone(account);
        JsonArray rows = new JsonArray();
        for (StubData.Alert a : alerts) {
            rows.add(alertRow(call.data, vehicles.get(a.vehicleId()), a, zone));
        }
        return Reply.success(rows).user(account);
    }

    /**
     * One alert as the alert report lists it: the connected entity is the vehicle's driver (its
     * name when it has none), the ignition that of the vehicle's last point at the alert's time.
     */
    private static JsonObject alertRow(StubData data, JsonObject vehicle, StubData.Alert a, ZoneId zone) {
        String driver = str(vehicle, "driver");
        StubData.Point at = null;
        for (StubData.Point p : data.tracks.getOrDefault(a.vehicleId(), List.of())) {
            if (p.time().isAfter(a.time())) {
                break;
            }
            at = p;
        }
        JsonObject row = new JsonObject();
        row.addProperty("vehicle_number", str(vehicle, "number"));
        row.addProperty("alert_type", a.type());
        row.addProperty("location", data.placeText(a.lat(), a.lon()));
        row.addProperty("connected_entity", driver.isEmpty() ? str(vehicle, "name") : driver);
        row.addProperty("ignition_type", at == null ? "" : at.ignition() ? "ON" : "OFF");
        row.addProperty("alert_datetime", StubData.format(a.time(), zone));
        row.addProperty("LAT", a.lat());
        row.addProperty("LON", a.lon());
        return row;
    }
}
