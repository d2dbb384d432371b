// In-memory data of the stand-in tracking server: loaded from data.json, changed by write actions,
// plus the look-ups every action group shares (servers, accounts, vehicles, last point, status, place names).
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's data. Accounts, vehicles and the other small tables stay Gson objects (write actions
 * change them in place); tracks, alerts and commands are turned into typed lists with absolute times.
 */
final class StubData {

    static final String RESOURCE = "vts/stub/data.json";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One GPS point of a vehicle. */
    record Point(Instant time, double lat, double lon, int speed, int angle, boolean ignition) { }

    /** One alert raised for a vehicle. */
    record Alert(int vehicleId, Instant time, String type, double lat, double lon) { }

    /** One device command received on the command port. */
    record Command(Instant time, String imei, int vehicleId, String type, String command, String source,
                   String userId, String status) { }

    final Instant loadedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    final JsonObject settings;
    final List<JsonObject> servers;
    final List<JsonObject> accounts;
    final List<JsonObject> companies;
    final List<JsonObject> branches;
    final List<JsonObject> groups;
    final List<JsonObject> vehicles;
    final List<JsonObject> places;
    /** GPS device management: see GpsDeviceActions. */
    final List<JsonObject> resellers;
    final List<JsonObject> deviceModels;
    final List<JsonObject> vehicleModels;
    final List<JsonObject> themes;
    final List<JsonObject> timeZones;
    final List<JsonObject> projects;
    final List<JsonObject> gpsDevices;
    /** Master reports: see MasterReportActions. */
    final List<JsonObject> patrolPoints;
    /** Playback: the categories of the patrol points. */
    final List<JsonObject> patrolCategories;
    final List<JsonObject> patrolRoutes;
    final List<JsonObject> employees;
    final List<JsonObject> employeeTrips;
    final JsonObject patrolFilters;
    final List<JsonObject> temperatureSensors;
    final List<JsonObject> temperatureReadings;
    /** RFID tags read on the vehicles: see ReportActions. */
    final List<JsonObject> rfidReads;
    /** The companies' geofences: see LiveTrackingActions. */
    final List<JsonObject> geofences;
    /** The companies' points of interest (address book): see NearbyActions. */
    final List<JsonObject> pois;
    /** Points per vehicle id, oldest first. */
    final Map<Integer, List<Point>> tracks = new LinkedHashMap<>();
    final List<Alert> alerts = new ArrayList<>();
    final List<Command> commands = new ArrayList<>();

    private StubData(JsonObject root) {
        settings = root.getAsJsonObject("settings");
        servers = objects(root, "servers");
        accounts = objects(root, "accounts");
        companies = objects(root, "companies");
        branches = objects(root, "branches");
        groups = objects(root, "groups");
        vehicles = objects(root, "vehicles");
        places = objects(root, "places");
        resellers = objects(root, "resellers");
        deviceModels = objects(root, "deviceModels");
        vehicleModels = objects(root, "vehicleModels");
        themes = objects(root, "themes");
        timeZones = objects(root, "timeZones");
        projects = objects(root, "projects");
        gpsDevices = objects(root, "gpsDevices");
        patrolPoints = objects(root, "patrolPoints");
        patrolCategories = objects(root, "patrolCategories");
        patrolRoutes = objects(root, "patrolRoutes");
        employees = objects(root, "employees");
        employeeTrips = objects(root, "employeeTrips");
        patrolFilters = root.getAsJsonObject("patrolFilters");
        temperatureSensors = objects(root, "temperatureSensors");
        temperatureReadings = objects(root, "temperatureReadings");
        rfidReads = objects(root, "rfidReads");
        geofences = objects(root, "geofences");
        pois = objects(root, "pois");
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("tracks").entrySet()) {
            List<Point> points = new ArrayList<>();
            for (JsonElement p : e.getValue().getAsJsonArray()) {
                JsonArray a = p.getAsJsonArray();
                points.add(new Point(minutesAgo(a.get(0).getAsDouble()), a.get(1).getAsDouble(),
                        a.get(2).getAsDouble(), a.get(3).getAsInt(), a.get(4).getAsInt(), a.get(5).getAsInt() != 0));
            }
            points.sort(Comparator.comparing(Point::time));
            tracks.put(Integer.parseInt(e.getKey()), points);
        }
        for (JsonObject a : objects(root, "alerts")) {
            alerts.add(new Alert(a.get("vehicleId").getAsInt(), minutesAgo(a.get("minutesAgo").getAsDouble()),
                    str(a, "type"), a.get("lat").getAsDouble(), a.get("lon").getAsDouble()));
        }
        for (JsonObject c : objects(root, "commands")) {
            JsonObject vehicle = byId(vehicles, c.get("vehicleId").getAsInt());
            commands.add(new Command(minutesAgo(c.get("minutesAgo").getAsDouble()), str(vehicle, "imei"), id(vehicle),
                    str(c, "type"), str(c, "command"), str(c, "source"), str(c, "userId"), str(c, "status")));
        }
        commands.sort(Comparator.comparing(Command::time));
    }

    /** Loads a fresh copy of the data file from the classpath. */
    static StubData load() {
        InputStream in = StubData.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException("classpath resource " + RESOURCE + " not found");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new StubData(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
    }

    /** The moment that lies the given number of minutes before the data was loaded. */
    Instant minutesAgo(double minutes) {
        return loadedAt.minusSeconds(Math.round(minutes * 60));
    }

    int setting(String name) {
        return settings.get(name).getAsInt();
    }

    // ---- servers and accounts ----

    /** The server with this name (case-insensitive, trimmed), or null. */
    JsonObject server(String name) {
        return name == null ? null : byName(servers, "name", name.trim());
    }

    /** The account of this server whose user name (case-insensitive) or user id is given, or null. */
    JsonObject account(JsonObject server, String nameOrId) {
        if (server == null || nameOrId == null) {
            return null;
        }
        String key = nameOrId.trim();
        for (JsonObject a : accounts) {
            if (str(a, "server").equalsIgnoreCase(str(server, "name"))
                    && (str(a, "userName").equalsIgnoreCase(key) || str(a, "userId").equals(key))) {
                return a;
            }
        }
        return null;
    }

    // ---- vehicles ----

    /** The vehicles an account sees: its explicit vehicleIds, else all vehicles of its companyIds; by id. */
    List<JsonObject> vehiclesOf(JsonObject account) {
        Set<Integer> ids = ints(account, "vehicleIds");
        Set<Integer> companyIds = ints(account, "companyIds");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : vehicles) {
            if (account.has("vehicleIds") ? ids.contains(id(v)) : companyIds.contains(v.get("companyId").getAsInt())) {
                out.add(v);
            }
        }
        out.sort(Comparator.comparingInt(StubData::id));
        return out;
    }

    JsonObject vehicleByImei(String imei) {
        return imei == null ? null : byName(vehicles, "imei", imei.trim());
    }

    /** The vehicle's newest point, or null when it never sent one. */
    Point lastPoint(int vehicleId) {
        List<Point> points = tracks.get(vehicleId);
        return points == null || points.isEmpty() ? null : points.get(points.size() - 1);
    }

    /** RUNNING, IDLE, STOP, INACTIVE or NODATA, from the vehicle's last point as seen at {@code now}. */
    String status(int vehicleId, Instant now) {
        Point p = lastPoint(vehicleId);
        if (p == null) {
            return "NODATA";
        }
        if (Duration.between(p.time(), now).toMinutes() > setting("inactiveAfterMinutes")) {
            return "INACTIVE";
        }
        if (!p.ignition()) {
            return "STOP";
        }
        return p.speed() > setting("runningAboveKmh") ? "RUNNING" : "IDLE";
    }

    /** Number of alerts of these vehicles at or after {@code since}. */
    int alertsSince(Collection<Integer> vehicleIds, Instant since) {
        return (int) alerts.stream()
                .filter(a -> vehicleIds.contains(a.vehicleId()) && !a.time().isBefore(since)).count();
    }

    /** Name of the company, branch or group with this id in the given table ("" if none). */
    static String nameOf(List<JsonObject> table, JsonElement id) {
        if (id != null && !id.isJsonNull()) {
            for (JsonObject o : table) {
                if (o.get("id").getAsInt() == id.getAsInt()) {
                    return str(o, "name");
                }
            }
        }
        return "";
    }

    /** Location text: the nearest named place, "near <name>" when further than half a kilometre. */
    String placeText(double lat, double lon) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject p : places) {
            double d = km(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = p;
            }
        }
        if (best == null) {
            return "";
        }
        return bestKm < 0.5 ? str(best, "name") : "near " + str(best, "name");
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- small JSON helpers ----

    static String format(Instant time, ZoneId zone) {
        return DATE_TIME.format(time.atZone(zone));
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    /** A string member, "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static Set<Integer> ints(JsonObject o, String key) {
        Set<Integer> out = new HashSet<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> out.add(e.getAsInt()));
        }
        return out;
    }

    /** The row with this id, or null. */
    static JsonObject byId(List<JsonObject> table, int id) {
        for (JsonObject o : table) {
            if (id(o) == id) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject byName(List<JsonObject> table, String key, String value) {
        for (JsonObject o : table) {
            if (str(o, key).equalsIgnoreCase(value)) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> objects(JsonObject root, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (root.has(key)) {
            root.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }
}
