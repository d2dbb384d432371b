// Live-tracking actions of the stand-in tracking server: each vehicle's last point, a vehicle's
// tooltip computed from its points of the day, the filter lists (groups, vehicles), the user's
// geofences and whether the maps show them.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static vts.stub.StubData.id;
import static vts.stub.StubData.str;

/** getLiveTrackingData, getToolTipData, getGroup, getAllVehicle, getGeofenceData, setGeofenceTooltip (getCompany and getBranch: MasterReportActions). */
final class LiveTrackingActions {

    /** The events a live-tracking request may carry: the screen opened, or the filter changed. */
    static final List<String> EVENTS = List.of("Open", "Filter");
    /** The tooltip's types: the app's, and the weapon map's (with the unit's soldiers). */
    static final List<String> TOOLTIP_TYPES = List.of("VTS", "WEAPON");

    private LiveTrackingActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getLiveTrackingData", LiveTrackingActions::liveTracking);
        actions.put("getToolTipData", LiveTrackingActions::tooltip);
        actions.put("getGroup", LiveTrackingActions::groups);
        actions.put("getAllVehicle", LiveTrackingActions::vehicles);
        actions.put("getGeofenceData", LiveTrackingActions::geofences);
        actions.put("setGeofenceTooltip", LiveTrackingActions::setGeofenceTooltip);
    }

    /**
     * The last point of each of the user's vehicles that sent one, narrowed by the companies,
     * branches, groups and vehicles named (comma-separated ids; absent or "0": all).
     */
    static Reply liveTracking(Call call) {
        JsonObject account = user(call);
        String event = call.field("event");
        if (event != null && !EVENTS.contains(event)) {
            return Reply.fail("Unknown event " + event).user(account);
        }
        String serverName = call.field("serverName");
        if (serverName != null && !serverName.trim().equalsIgnoreCase(str(call.server, "name"))) {
            return Reply.fail("Unknown server " + serverName.trim()).user(account);
        }
        Set<Integer> vehicleIds = chosen(call.field("vehicleId"));
        List<JsonObject> seen = call.data.vehiclesOf(account);
        if (vehicleIds != null) {
            for (int vehicleId : vehicleIds) {
                if (StubData.byId(seen, vehicleId) == null) {
                    return Reply.fail("Unknown vehicle " + vehicleId).user(account);
                }
            }
        }
        ZoneId zone = call.zone(account);
        JsonArray rows = new JsonArray();
        for (JsonObject v : filtered(call, seen)) {
            StubData.Point p = call.data.lastPoint(id(v));
            if (p == null || vehicleIds != null && !vehicleIds.contains(id(v))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLE_ID", id(v));
            row.addProperty("VEHICLE_NUMBER", str(v, "number"));
            row.addProperty("VEHICLESTATUS", call.data.status(id(v), call.now));
            row.addProperty("VEHICLETYPE", str(v, "type"));
            row.addProperty("LAT", p.lat());
            row.addProperty("LON", p.lon());
            row.addProperty("ANGLE", p.angle());
            row.addProperty("SPEED", p.speed());
            row.addProperty("LOCATION", call.data.placeText(p.lat(), p.lon()));
            row.addProperty("DATA_RECEIVED_TIME", StubData.format(p.time(), zone));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /**
     * One of the user's vehicles: where it is and, from its points since midnight (the user's
     * zone), the distance driven, the time moving and the time standing. The weapon map's type
     * adds the unit's soldiers as DRIVER_INFO (a JSON list; a soldier without a number has
     * "NONUMBER").
     */
    static Reply tooltip(Call call) {
        JsonObject account = user(call);
        JsonObject vehicle = vehicle(call, account, call.required("vehicleId"));
        String type = call.required("type").trim().toUpperCase(Locale.ROOT);
        if (!TOOLTIP_TYPES.contains(type)) {
            return Reply.fail("Unknown tooltip type " + type).user(account);
        }
        ZoneId zone = call.zone(account);
        int vehicleId = id(vehicle);
        StubData.Point last = call.data.lastPoint(vehicleId);
        Instant midnight = call.now.atZone(zone).toLocalDate().atStartOfDay(zone).toInstant();
        double km = 0;
        Duration moving = Duration.ZERO;
        Duration standing = Duration.ZERO;
        StubData.Point previous = null;
        for (StubData.Point p : call.data.tracks.getOrDefault(vehicleId, List.of())) {
            if (p.time().isBefore(midnight) || p.time().isAfter(call.now)) {
                continue;
            }
            if (previous != null) {
                km += StubData.km(previous.lat(), previous.lon(), p.lat(), p.lon());
                Duration between = Duration.between(previous.time(), p.time());
                if (isMoving(call.data, previous)) {
                    moving = moving.plus(between);
                } else {
                    standing = standing.plus(between);
                }
            }
            previous = p;
        }
        JsonObject row = new JsonObject();
        row.addProperty("VEHICLE_ID", vehicleId);
        row.addProperty("VEHICLE_NUMBER", str(vehicle, "number"));
        row.addProperty("VEHICLETYPE", str(vehicle, "type"));
        row.addProperty("VEHICLESTATUS", call.data.status(vehicleId, call.now));
        row.addProperty("LOCATION", last == null ? "" : call.data.placeText(last.lat(), last.lon()));
        row.addProperty("LAT", last == null ? 0 : last.lat());
        row.addProperty("LON", last == null ? 0 : last.lon());
        row.addProperty("ANGLE", last == null ? 0 : last.angle());
        row.addProperty("SPEED", String.valueOf(last == null ? 0 : last.speed()));
        row.addProperty("SPEEDUNIT", "km/h");
        row.addProperty("DATA_RECEIVED_TIME", last == null ? "" : StubData.format(last.time(), zone));
        row.addProperty("TRAVELDISTANCE", String.format(Locale.ROOT, "%.1f km", km));
        row.addProperty("TRAVELDURATION", hoursMinutes(moving));
        row.addProperty("STOPDURATION", hoursMinutes(standing));
        row.addProperty("IMEINO", str(vehicle, "imei"));
        row.addProperty("ISIMMOBILIZE", CommandActions.fitted(vehicle, "I") ? "TRUE" : "FALSE");
        row.addProperty("ISSECURITY", CommandActions.fitted(vehicle, "S") ? "TRUE" : "FALSE");
        if (type.equals("WEAPON")) {
            JsonArray soldiers = new JsonArray();
            if (!str(vehicle, "driver").isEmpty()) {
                JsonObject soldier = new JsonObject();
                soldier.addProperty("VEHICLENO", str(vehicle, "number"));
                soldier.addProperty("EMPLOYEE", str(vehicle, "driver"));
                String mobile = str(vehicle, "driverMobile");
                soldier.addProperty("CONTACTNO1", mobile.isEmpty() ? "NONUMBER" : mobile);
                soldier.addProperty("IMAGEOFEMPLOYEE", "0");
                soldiers.add(soldier);
            }
            row.addProperty("DRIVER_INFO", soldiers.toString());
        }
        return Reply.success(row).user(account);
    }

    /** The groups of the named companies that hold one of the user's vehicles in the named branches. */
    static Reply groups(Call call) {
        JsonObject account = user(call);
        Set<Integer> companyIds = companies(call, account, call.required("companyId"));
        Set<Integer> branchIds = chosen(call.field("branchId"));
        Set<Integer> groupIds = new HashSet<>();
        for (JsonObject v : call.data.vehiclesOf(account)) {
            if (branchIds == null || branchIds.contains(v.get("branchId").getAsInt())) {
                groupIds.add(v.get("groupId").getAsInt());
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject g : call.data.groups) {
            if (companyIds.contains(g.get("companyId").getAsInt()) && groupIds.contains(id(g))) {
                JsonObject row = new JsonObject();
                row.addProperty("GROUPID", id(g));
                row.addProperty("GROUPNAME", str(g, "name"));
                rows.add(row);
            }
        }
        return Reply.success(rows).user(account);
    }

    /** The user's vehicles in the named companies, groups and branches. */
    static Reply vehicles(Call call) {
        JsonObject account = user(call);
        companies(call, account, call.required("companyId"));
        JsonArray rows = new JsonArray();
        for (JsonObject v : filtered(call, call.data.vehiclesOf(account))) {
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLEID", id(v));
            row.addProperty("VEHICLENAME", str(v, "number"));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /** The geofences of the user's companies: type, radius (km), name and points. */
    static Reply geofences(Call call) {
        JsonObject account = user(call);
        Set<Integer> companyIds = companies(call, account, "0");
        JsonArray rows = new JsonArray();
        for (JsonObject g : call.data.geofences) {
            if (!companyIds.contains(g.get("companyId").getAsInt())) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("geotype", g.get("type").getAsInt());
            row.addProperty("region", g.has("radius") ? g.get("radius").getAsDouble() : 0);
            row.addProperty("geoname", str(g, "name"));
            JsonArray points = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("points")) {
                JsonObject point = new JsonObject();
                point.addProperty("lat", e.getAsJsonArray().get(0).getAsDouble());
                point.addProperty("lon", e.getAsJsonArray().get(1).getAsDouble());
                points.add(point);
            }
            row.add("geopoint", points);
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /** Whether the user's maps show the geofences (the login's geofence flag from now on). */
    static Reply setGeofenceTooltip(Call call) {
        JsonObject account = user(call);
        if (call.field("geofence") == null || call.field("geofence").isBlank()) {
            throw new Call.BadRequest("Missing field geofence");
        }
        account.addProperty("geofence", call.bool("geofence"));
        return Reply.success(new JsonArray()).user(account);
    }

    // ---- helpers ----

    /** The vehicles of the list that lie in the companies, branches and groups the request names. */
    private static List<JsonObject> filtered(Call call, List<JsonObject> vehicles) {
        Set<Integer> companyIds = chosen(call.field("companyId"));
        Set<Integer> branchIds = chosen(call.field("branchId"));
        Set<Integer> groupIds = chosen(call.field("groupId"));
        vehicles.removeIf(v -> companyIds != null && !companyIds.contains(v.get("companyId").getAsInt())
                || branchIds != null && !branchIds.contains(v.get("branchId").getAsInt())
                || groupIds != null && !groupIds.contains(v.get("groupId").getAsInt()));
        return vehicles;
    }

    /** The ids of a comma-separated list; null (all) when absent, blank or holding "0". */
    private static Set<Integer> chosen(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        Set<Integer> ids = new HashSet<>();
        for (String part : text.split(",")) {
            try {
                int id = Integer.parseInt(part.trim());
                if (id == 0) {
                    return null;
                }
                ids.add(id);
            } catch (NumberFormatException e) {
                throw new Call.BadRequest("Not an id: " + part.trim());
            }
        }
        return ids;
    }

    /** The named companies ("0" or none: all) that the user sees; a company the user does not see fails. */
    private static Set<Integer> companies(Call call, JsonObject account, String text) {
        return MasterReportActions.chosen(text, MasterReportActions.companiesOf(call.data, account), "company");
    }

    private static boolean isMoving(StubData data, StubData.Point p) {
        return p.ignition() && p.speed() > data.setting("runningAboveKmh");
    }

    private static String hoursMinutes(Duration d) {
        return String.format(Locale.ROOT, "%02d:%02d", d.toHours(), d.toMinutesPart());
    }

    /** The account the request's userId names; BadRequest when there is none. */
    static JsonObject user(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            throw new Call.BadRequest("Unknown user");
        }
        return account;
    }

    /** One of the user's vehicles by id. */
    private static JsonObject vehicle(Call call, JsonObject account, String idText) {
        for (JsonObject v : call.data.vehiclesOf(account)) {
            if (String.valueOf(id(v)).equals(idText.trim())) {
                return v;
            }
        }
        throw new Call.BadRequest("Unknown vehicle " + idText.trim());
    }
}
