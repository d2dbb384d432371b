// Report actions of the stand-in tracking server: the stoppage and travel summaries of the user's
// vehicles over a range with a vehicle's stops and its travel per day (computed from the vehicles'
// points with Trips), the trips of the vehicles from one geofence to the next, the vehicle info list
// and the RFID reads.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import vts.stub.StubData.Point;

import static vts.stub.StubData.id;
import static vts.stub.StubData.str;

/**
 * getStopPageSummary, getStopPageDetailSummary, getTravelSummary, getTravelDetailSummary,
 * getGeofenceTripSummary, getVehicleService and getRFIDData. Ranges are "dd-MM-yyyy HH:mm:ss" in the account's time zone;
 * durations are written "HH:mm", distances in km with one decimal.
 */
final class ReportActions {

    /** A vehicle standing still at least this long makes a stop. */
    static final long MIN_STOP_MINUTES = 5;
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    /** How long a vehicle ran, idled, stood and was silent along a run of points, and how far it ran. */
    static final class Travel {
        double km;
        Duration running = Duration.ZERO;
        Duration idle = Duration.ZERO;
        Duration stopped = Duration.ZERO;
        Duration inactive = Duration.ZERO;
        int maxSpeed;

        double avgSpeed() {
            double hours = running.toSeconds() / 3600.0;
            return hours > 0 ? km / hours : 0;
        }
    }

    private ReportActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getStopPageSummary", ReportActions::stoppageSummary);
        actions.put("getStopPageDetailSummary", ReportActions::stopDetail);
        actions.put("getTravelSummary", ReportActions::travelSummary);
        actions.put("getTravelDetailSummary", ReportActions::travelDetail);
        actions.put("getGeofenceTripSummary", ReportActions::geofenceTrips);
        actions.put("getVehicleService", ReportActions::vehicleServices);
        actions.put("getRFIDData", ReportActions::rfidReads);
    }

    // ---- stoppage ----

    /** One row per vehicle of the user (narrowed by branchId): its stops in the range and their total time. */
    static Reply stoppageSummary(Call call) {
        JsonObject account = MasterReportActions.user(call);
        Instant[] range = MasterReportActions.range(call, call.zone(account));
        Instant until = until(call, range);
        JsonArray rows = new JsonArray();
        for (JsonObject vehicle : vehicles(call, account)) {
            List<Trips.Stop> stops = Trips.stops(call.data,
                    Trips.points(call.data, id(vehicle), range[0], range[1]), MIN_STOP_MINUTES);
            Duration total = Duration.ZERO;
            for (Trips.Stop stop : stops) {
                total = total.plus(stop.duration(until));
            }
            JsonObject row = vehicleRow(call.data, vehicle);
            row.addProperty("STOPS", stops.size());
            row.addProperty("DURATION", hours(total));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /** The stops of one of the user's vehicles in the range, oldest first. */
    static Reply stopDetail(Call call) {
        JsonObject account = MasterReportActions.user(call);
        ZoneId zone = call.zone(account);
        JsonObject vehicle = vehicle(call, account);
        Instant[] range = MasterReportActions.range(call, zone);
        Instant until = until(call, range);
        List<Trips.Stop> stops = Trips.stops(call.data,
                Trips.points(call.data, id(vehicle), range[0], range[1]), MIN_STOP_MINUTES);
        JsonArray rows = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            Trips.Stop stop = stops.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("STOPNO", String.valueOf(i + 1));
            row.addProperty("ARRIVAL", CLOCK.format(stop.arrival().time().atZone(zone)));
            row.addProperty("DEPARTURE", stop.departure() == null ? "--" : CLOCK.format(stop.departure().atZone(zone)));
            row.addProperty("DURATION", hours(stop.duration(until)));
            row.addProperty("LOCATION", call.data.placeText(stop.lat(), stop.lon()));
            row.addProperty("LAT", String.valueOf(stop.lat()));
            row.addProperty("LON", String.valueOf(stop.lon()));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    // ---- travel ----

    /** One row per vehicle of the user (narrowed by branchId): distance, running time and speeds in the range. */
    static Reply travelSummary(Call call) {
        JsonObject account = MasterReportActions.user(call);
        Instant[] range = MasterReportActions.range(call, call.zone(account));
        JsonArray rows = new JsonArray();
        for (JsonObject vehicle : vehicles(call, account)) {
            Travel travel = travel(call.data, Trips.points(call.data, id(vehicle), range[0], range[1]));
            JsonObject row = vehicleRow(call.data, vehicle);
            row.addProperty("DISTANCE", MasterReportActions.round1(travel.km));
            row.addProperty("RUNNINGTIME", hours(travel.running));
            row.addProperty("MAXSPEED", travel.maxSpeed);
            row.addProperty("AVGSPEED", MasterReportActions.round1(travel.avgSpeed()));
            row.addProperty("DISTANCE_UNIT", "km");
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /**
     * One row per day of the range on which one of the user's vehicles sent points. The stretch
     * between the last point of a day and the first of the next counts on the next day, so the
     * days add up to the range.
     */
    static Reply travelDetail(Call call) {
        JsonObject account = MasterReportActions.user(call);
        ZoneId zone = call.zone(account);
        JsonObject vehicle = vehicle(call, account);
        Instant[] range = MasterReportActions.range(call, zone);
        Map<LocalDate, List<Point>> days = new TreeMap<>();
        Point previous = null;
        for (Point p : Trips.points(call.data, id(vehicle), range[0], range[1])) {
            List<Point> day = days.computeIfAbsent(LocalDate.ofInstant(p.time(), zone), d -> new ArrayList<>());
            if (day.isEmpty() && previous != null) {
                day.add(previous);
            }
            day.add(p);
            previous = p;
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<LocalDate, List<Point>> day : days.entrySet()) {
            Instant start = day.getKey().atStartOfDay(zone).toInstant();
            Instant end = day.getKey().plusDays(1).atStartOfDay(zone).toInstant();
            Travel travel = travel(call.data, day.getValue());
            travel.maxSpeed = day.getValue().stream().filter(p -> !p.time().isBefore(start))
                    .mapToInt(Point::speed).max().orElse(0);
            long alerts = call.data.alerts.stream().filter(a -> a.vehicleId() == id(vehicle)
                    && !a.time().isBefore(start) && a.time().isBefore(end)
                    && !a.time().isBefore(range[0]) && !a.time().isAfter(range[1])).count();
            JsonObject row = new JsonObject();
            row.addProperty("DATE", MasterReportActions.DAY.format(day.getKey()));
            row.addProperty("RUNNINGDISTANCE", String.valueOf(MasterReportActions.round1(travel.km)));
            row.addProperty("RUNNINGTIME", hours(travel.running));
            row.addProperty("IDELTIME", hours(travel.idle));
            row.addProperty("STOPTIME", hours(travel.stopped));
            row.addProperty("INACTIVETIME", hours(travel.inactive));
            row.addProperty("AVGSPEED", String.valueOf(MasterReportActions.round1(travel.avgSpeed())));
            row.addProperty("MAXSPEED", String.valueOf(travel.maxSpeed));
            row.addProperty("ALERT", String.valueOf(alerts));
            row.addProperty("VEHICLE_NUMBER", str(vehicle, "number"));
            row.addProperty("COMPANY", StubData.nameOf(call.data.companies, vehicle.get("companyId")));
            row.addProperty("VEHICLE_TYPE", str(vehicle, "type"));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /**
     * The distance along the points (Trips.km) and the time between each point and the next, by
     * the state at the first: silent longer than the inactive setting, ignition off (stopped),
     * standing with the ignition on (idle) or moving (running); as Trips.stops, a point at the
     * running threshold or below stands.
     */
    private static Travel travel(StubData data, List<Point> points) {
        Travel travel = new Travel();
        travel.km = Trips.km(points);
        int runningAbove = data.setting("runningAboveKmh");
        Duration silent = Duration.ofMinutes(data.setting("inactiveAfterMinutes"));
        for (int i = 0; i < points.size(); i++) {
            Point a = points.get(i);
            travel.maxSpeed = Math.max(travel.maxSpeed, a.speed());
            if (i + 1 == points.size()) {
                break;
            }
            Duration gap = Duration.between(a.time(), points.get(i + 1).time());
            if (gap.compareTo(silent) > 0) {
                travel.inactive = travel.inactive.plus(gap);
            } else if (!a.ignition()) {
                travel.stopped = travel.stopped.plus(gap);
            } else if (a.speed() <= runningAbove) {
                travel.idle = travel.idle.plus(gap);
            } else {
                travel.running = travel.running.plus(gap);
            }
        }
        return travel;
    }

    // ---- geofence trips ----

    /**
     * The trips of the user's vehicles in the range, each vehicle's oldest first: a trip begins at
     * the first point outside the geofence (of the user's companies) that the vehicle stood in, and
     * ends at its next point inside one.
     */
    static Reply geofenceTrips(Call call) {
        JsonObject account = MasterReportActions.user(call);
        ZoneId zone = call.zone(account);
        Instant[] range = MasterReportActions.range(call, zone);
        Set<Integer> companyIds = MasterReportActions.companiesOf(call.data, account);
        List<JsonObject> fences = new ArrayList<>();
        for (JsonObject g : call.data.geofences) {
            if (companyIds.contains(g.get("companyId").getAsInt())) {
                fences.add(g);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject vehicle : vehicles(call, account)) {
            List<Point> points = Trips.points(call.data, id(vehicle), range[0], range[1]);
            JsonObject left = null;
            int exit = -1;
            for (int i = 0; i < points.size(); i++) {
                JsonObject fence = geofenceAt(fences, points.get(i));
                if (fence == null) {
                    if (left != null && exit < 0) {
                        exit = i;
                    }
                    continue;
                }
                if (exit >= 0) {
                    rows.add(tripRow(call, zone, vehicle, left, fence, points.subList(exit, i + 1)));
                    exit = -1;
                }
                left = fence;
            }
        }
        return Reply.success(rows).user(account);
    }

    private static JsonObject tripRow(Call call, ZoneId zone, JsonObject vehicle, JsonObject from, JsonObject to,
                                      List<Point> points) {
        Instant exit = points.get(0).time();
        Instant entry = points.get(points.size() - 1).time();
        Travel travel = travel(call.data, points);
        JsonObject row = new JsonObject();
        row.addProperty("vehicle_id", id(vehicle));
        row.addProperty("vehicle_number", str(vehicle, "number"));
        row.addProperty("vehicle_type", str(vehicle, "type"));
        row.addProperty("driver_name", str(vehicle, "driver"));
        row.addProperty("from_geofence", str(from, "name"));
        row.addProperty("exit_time", CLOCK.format(exit.atZone(zone)));
        row.addProperty("exit_millis", exit.toEpochMilli());
        row.addProperty("to_geofence", str(to, "name"));
        row.addProperty("entry_time", CLOCK.format(entry.atZone(zone)));
        row.addProperty("entry_millis", entry.toEpochMilli());
        row.addProperty("duration", hours(Duration.between(exit, entry)));
        row.addProperty("distance", MasterReportActions.round1(travel.km));
        row.addProperty("running_time", hours(travel.running));
        row.addProperty("idle_time", hours(travel.idle));
        row.addProperty("max_speed", travel.maxSpeed);
        row.addProperty("avg_speed", MasterReportActions.round1(travel.avgSpeed()));
        row.addProperty("stops", Trips.stops(call.data, points, MIN_STOP_MINUTES).size());
        row.addProperty("alerts", call.data.alerts.stream().filter(a -> a.vehicleId() == id(vehicle)
                && !a.time().isBefore(exit) && !a.time().isAfter(entry)).count());
        row.addProperty("distance_unit", "km");
        row.addProperty("speed_unit", "km/h");
        return row;
    }

    /**
     * The geofence the point lies in, or null: a circle (type 1) around its first point with its
     * radius in km, else the outline of its points.
     */
    private static JsonObject geofenceAt(List<JsonObject> fences, Point p) {
        for (JsonObject g : fences) {
            JsonArray corners = g.getAsJsonArray("points");
            boolean inside = false;
            if (g.get("type").getAsInt() == 1) {
                JsonArray c = corners.get(0).getAsJsonArray();
                inside = StubData.km(p.lat(), p.lon(), c.get(0).getAsDouble(), c.get(1).getAsDouble())
                        <= g.get("radius").getAsDouble();
            } else {
                for (int i = 0, j = corners.size() - 1; i < corners.size(); j = i++) {
                    JsonArray a = corners.get(i).getAsJsonArray();
                    JsonArray b = corners.get(j).getAsJsonArray();
                    double latA = a.get(0).getAsDouble();
                    double latB = b.get(0).getAsDouble();
                    if ((latA > p.lat()) != (latB > p.lat()) && p.lon() < (b.get(1).getAsDouble() - a.get(1).getAsDouble())
                            * (p.lat() - latA) / (latB - latA) + a.get(1).getAsDouble()) {
                        inside = !inside;
                    }
                }
            }
            if (inside) {
                return g;
            }
        }
        return null;
    }

    // ---- vehicle info ----

    /** The user's vehicles with their driver, company, branch and tracking device. */
    static Reply vehicleServices(Call call) {
        JsonObject account = MasterReportActions.user(call);
        JsonArray rows = new JsonArray();
        for (JsonObject vehicle : call.data.vehiclesOf(account)) {
            JsonObject device = null;
            for (JsonObject d : call.data.gpsDevices) {
                if (d.get("vehicleId").getAsInt() == id(vehicle)) {
                    device = d;
                }
            }
            JsonObject row = vehicleRow(call.data, vehicle);
            row.addProperty("VEHICLE_NAME", str(vehicle, "name"));
            row.addProperty("VEHICLE_TYPE", str(vehicle, "type"));
            row.addProperty("DRIVER", str(vehicle, "driver").isEmpty() ? "--" : str(vehicle, "driver"));
            row.addProperty("COMPANY", StubData.nameOf(call.data.companies, vehicle.get("companyId")));
            row.addProperty("DEVICE_MODEL", str(vehicle, "deviceModel"));
            row.addProperty("IMEI", str(vehicle, "imei"));
            row.addProperty("SIM_NUMBER", str(vehicle, "simNumber"));
            row.addProperty("EXPIRY_DATE", device == null || str(device, "expireDate").isEmpty() ? "--"
                    : str(device, "expireDate").substring(0, 10));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    // ---- RFID ----

    /** The RFID tags read on the user's vehicles in the range, newest first. */
    static Reply rfidReads(Call call) {
        JsonObject account = MasterReportActions.user(call);
        ZoneId zone = call.zone(account);
        Instant[] range = MasterReportActions.range(call, zone);
        Map<Integer, JsonObject> vehicles = new TreeMap<>();
        call.data.vehiclesOf(account).forEach(v -> vehicles.put(id(v), v));
        List<JsonObject> reads = new ArrayList<>();
        for (JsonObject read : call.data.rfidReads) {
            Instant time = call.data.minutesAgo(read.get("minutesAgo").getAsDouble());
            if (vehicles.containsKey(read.get("vehicleId").getAsInt())
                    && !time.isBefore(range[0]) && !time.isAfter(range[1])) {
                reads.add(read);
            }
        }
        reads.sort(Comparator.comparingDouble(r -> r.get("minutesAgo").getAsDouble()));
        JsonArray rows = new JsonArray();
        for (JsonObject read : reads) {
            JsonObject vehicle = vehicles.get(read.get("vehicleId").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLE_ID", String.valueOf(id(vehicle)));
            row.addProperty("COMPANYNAME", StubData.nameOf(call.data.companies, vehicle.get("companyId")));
            row.addProperty("BRANCHNAME", StubData.nameOf(call.data.branches, vehicle.get("branchId")));
            row.addProperty("RFID", str(read, "rfid"));
            row.addProperty("WEAPONTYPE", str(read, "weaponType"));
            row.addProperty("DATETIME", MasterReportActions.MOMENT.format(
                    call.data.minutesAgo(read.get("minutesAgo").getAsDouble()).atZone(zone)));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    // ---- small helpers ----

    /** The user's vehicles, narrowed to the branches of the branchId list (none named: all). */
    private static List<JsonObject> vehicles(Call call, JsonObject account) {
        Set<Integer> companyIds = MasterReportActions.companiesOf(call.data, account);
        Set<Integer> branchIds = new TreeSet<>();
        for (JsonObject b : call.data.branches) {
            if (companyIds.contains(b.get("companyId").getAsInt())) {
                branchIds.add(id(b));
            }
        }
        Set<Integer> chosen = MasterReportActions.chosen(call.field("branchId"), branchIds, "branch");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : call.data.vehiclesOf(account)) {
            if (chosen.contains(v.get("branchId").getAsInt())) {
                out.add(v);
            }
        }
        return out;
    }

    /** The user's vehicle named by vehicleId; another one fails the request. */
    private static JsonObject vehicle(Call call, JsonObject account) {
        int vehicleId = MasterReportActions.number(call.required("vehicleId"), "vehicleId");
        for (JsonObject v : call.data.vehiclesOf(account)) {
            if (id(v) == vehicleId) {
                return v;
            }
        }
        throw new Call.BadRequest("Unknown vehicle " + vehicleId);
    }

    private static JsonObject vehicleRow(StubData data, JsonObject vehicle) {
        JsonObject row = new JsonObject();
        row.addProperty("VEHICLE_ID", id(vehicle));
        row.addProperty("VEHICLE_NUMBER", str(vehicle, "number"));
        row.addProperty("BRANCH", StubData.nameOf(data.branches, vehicle.get("branchId")));
        return row;
    }

    /** Where a stop still going on at the end of the range ends: the range's end, or now if that is earlier. */
    private static Instant until(Call call, Instant[] range) {
        return range[1].isBefore(call.now) ? range[1] : call.now;
    }

    /** "HH:mm", the hours running past 24. */
    static String hours(Duration duration) {
        return String.format("%02d:%02d", duration.toHours(), duration.toMinutesPart());
    }
}
