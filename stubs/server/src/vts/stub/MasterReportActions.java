// Master report actions of the stand-in tracking server: the company and branch lists of the
// report filters, the patrolman day report, the railway employee summary and stops, and the
// temperature summary, per-day detail and readings, computed from the employees' point visits,
// the temperature readings and the vehicles' GPS points.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static vts.stub.StubData.id;
import static vts.stub.StubData.str;

/**
 * getCompany, getBranch, getPatrolmanExceptionalFilter, getPatrolmanReport,
 * getRailwayEmployeeSummary, getRailwayEmployeeDetail, getMobileTemperatureSummary,
 * getMobileTemperatureDetail and getMobileTemperatureDetailSummary. Days and times are read and
 * written in the account's time zone; "dd-MM-yyyy HH:mm:ss" is the form of a range's ends.
 */
final class MasterReportActions {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter MOMENT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    /** A stop longer than this counts in the patrolman report's long-stop column. */
    static final Duration LONG_STOP = Duration.ofMinutes(10);
    /** A GPS point at most this far from a reading gives the vehicle's state at the reading. */
    static final Duration NEAR_READING = Duration.ofMinutes(15);

    /** One visit of an employee at a patrol point. */
    record Visit(JsonObject point, Instant arrival, Instant departure) { }

    /** One reading of a temperature port. */
    record Reading(Instant time, double value, boolean ac) { }

    /** What an employee walked in a span: the visits, trips, distance, moving time, top speed, long stops. */
    static final class Walk {
        final List<Visit> visits = new ArrayList<>();
        int trips;
        double km;
        double movingHours;
        double maxSpeed;
        int longStops;

        double avgSpeed() {
            return movingHours > 0 ? km / movingHours : 0;
        }
    }

    private MasterReportActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getBranch", MasterReportActions::branches);
        actions.put("getPatrolmanExceptionalFilter", MasterReportActions::patrolFilters);
        actions.put("getPatrolmanReport", MasterReportActions::patrolmanReport);
        actions.put("getRailwayEmployeeSummary", MasterReportActions::railwaySummary);
        actions.put("getRailwayEmployeeDetail", MasterReportActions::railwayDetail);
        actions.put("getMobileTemperatureSummary", MasterReportActions::temperatureSummary);
        actions.put("getMobileTemperatureDetail", MasterReportActions::temperatureDetail);
        actions.put("getMobileTemperatureDetailSummary", MasterReportActions::temperatureReadings);
    }

    // ---- filter lists ----

    /** The branches of the named companies (comma-separated; "0" stands for all of the user's). */
    static Reply branches(Call call) {
        JsonObject account = user(call);
        Set<Integer> companyIds = chosen(call.required("companyId"), companiesOf(call.data, account), "company");
        JsonArray rows = new JsonArray();
        for (JsonObject b : call.data.branches) {
            if (companyIds.contains(b.get("companyId").getAsInt())) {
                JsonObject row = new JsonObject();
                row.addProperty("branch_id", id(b));
                row.addProperty("branch_name", str(b, "name"));
                rows.add(row);
            }
        }
        return Reply.success(rows).user(account);
    }

    static Reply patrolFilters(Call call) {
        return Reply.successObject(call.data.patrolFilters.deepCopy());
    }

    // ---- patrolman report ----

    /** One row per patrolman for the day: the route's allocation beside what was walked. */
    static Reply patrolmanReport(Call call) {
        JsonObject account = user(call);
        if (!"All".equalsIgnoreCase(call.required("reportType").trim())) {
            return Reply.fail("Unknown report type " + call.field("reportType")).user(account);
        }
        ZoneId zone = call.zone(account);
        LocalDate day = day(call.required("date"));
        Instant from = day.atStartOfDay(zone).toInstant();
        Instant to = day.plusDays(1).atStartOfDay(zone).toInstant().minusSeconds(1);
        String speed = filterValue(call, "speed", "speed");
        String trips = filterValue(call, "trips", "no_of_trips");
        String km = filterValue(call, "km", "actual_km");
        DateTimeFormatter clock = DateTimeFormatter.ofPattern(clockPattern(account), Locale.ENGLISH);
        JsonArray rows = new JsonArray();
        for (JsonObject employee : employees(call, account, "patrolman")) {
            JsonObject route = route(call.data, employee);
            Walk walk = walk(trips(call, employee, zone), from, to);
            double allocatedKm = route.get("km").getAsDouble();
            int allocatedTrips = route.get("trips").getAsInt();
            if (!speed.isEmpty() && !(round1(walk.maxSpeed) > Double.parseDouble(speed))) continue;
            if (!keeps(trips, walk.trips, allocatedTrips) || !keeps(km, round1(walk.km), allocatedKm)) continue;
            List<Integer> points = points(route);
            boolean walked = !walk.visits.isEmpty();
            Visit first = walked ? walk.visits.get(0) : null;
            Visit last = walked ? walk.visits.get(walk.visits.size() - 1) : null;
            JsonObject row = new JsonObject();
            row.addProperty("employee_id", id(employee));
            row.addProperty("employee_name", str(employee, "name"));
            row.addProperty("route_name", str(route, "name"));
            row.addProperty("allocated_start_time", LocalTime.parse(str(route, "start")).format(clock));
            row.addProperty("actual_start_time", walked ? clock.format(first.arrival().atZone(zone)) : "--");
            row.addProperty("allocated_end_time", LocalTime.parse(str(route, "end")).format(clock));
            row.addProperty("actual_end_time", walked ? clock.format(last.departure().atZone(zone)) : "--");
            row.addProperty("start_point", str(point(call.data, points.get(0)), "name"));
            row.addProperty("end_point", str(point(call.data, points.get(points.size() - 1)), "name"));
            row.addProperty("allocated_km", allocatedKm);
            row.addProperty("actual_total_km", round1(walk.km));
            row.addProperty("allocated_trip", allocatedTrips);
            row.addProperty("actual_trip", walk.trips);
            row.addProperty("max_speed", round1(walk.maxSpeed));
            row.addProperty("avg_speed", round1(walk.avgSpeed()));
            row.addProperty("speed_unit", "km/h");
            row.addProperty("stoppage_greater_then", walk.longStops);
            row.addProperty("last_location", walked ? str(last.point(), "name") : "--");
            row.addProperty("vehicle_id", employee.get("deviceId").getAsInt());
            row.addProperty("device_name", str(employee, "deviceName"));
            row.addProperty("actual_start_millis", walked ? first.arrival().toEpochMilli() : 0);
            row.addProperty("actual_end_millis", walked ? last.departure().toEpochMilli() : 0);
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /** The request's choice of an exception filter ("" for none); one the filter does not offer fails. */
    private static String filterValue(Call call, String field, String filter) {
        String value = call.field(field);
        if (value == null || value.isBlank()) {
            return "";
        }
        for (JsonElement choice : call.data.patrolFilters.getAsJsonArray(filter)) {
            if (str(choice.getAsJsonObject(), "value").equals(value.trim())) {
                return value.trim();
            }
        }
        throw new Call.BadRequest("Unknown " + field + " filter " + value.trim());
    }

    /** Whether a trips or km value passes the filter: 0 none, LESS below the allocation, FULL the allocation or more. */
    private static boolean keeps(String rule, double actual, double allocated) {
        switch (rule) {
            case "":
                return true;
            case "0":
                return actual == 0;
            case "LESS":
                return actual < allocated;
            default:
                return actual >= allocated;
        }
    }

    // ---- railway employees ----

    /** One row per railway employee for the range: the line's points visited, distance, stops. */
    static Reply railwaySummary(Call call) {
        JsonObject account = user(call);
        ZoneId zone = call.zone(account);
        Instant[] range = range(call, zone);
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern("dd-MM-yyyy " + clockPattern(account), Locale.ENGLISH)
                .withZone(zone);
        DateTimeFormatter moment = MOMENT.withZone(zone);
        JsonArray rows = new JsonArray();
        for (JsonObject employee : employees(call, account, "railway")) {
            JsonObject route = route(call.data, employee);
            Walk walk = walk(trips(call, employee, zone), range[0], range[1]);
            Set<Integer> visitedIds = new TreeSet<>();
            walk.visits.forEach(v -> visitedIds.add(id(v.point())));
            List<Integer> points = points(route);
            int visited = (int) points.stream().filter(visitedIds::contains).count();
            boolean walked = !walk.visits.isEmpty();
            Visit first = walked ? walk.visits.get(0) : null;
            Visit last = walked ? walk.visits.get(walk.visits.size() - 1) : null;
            JsonObject row = new JsonObject();
            row.addProperty("employee_name", str(employee, "name"));
            row.addProperty("device_name", str(employee, "deviceName"));
            row.addProperty("route_name", str(route, "name"));
            row.addProperty("status", visited == points.size() ? "Completed" : visited > 0 ? "Partial" : "Absent");
            row.addProperty("actual_start_time", walked ? stamp.format(first.arrival()) : "--");
            row.addProperty("actual_end_time", walked ? stamp.format(last.departure()) : "--");
            row.addProperty("start_point", walked ? str(first.point(), "name") : "--");
            row.addProperty("end_point", walked ? str(last.point(), "name") : "--");
            row.addProperty("actual_total_km", round1(walk.km));
            row.addProperty("avg_speed", round1(walk.avgSpeed()));
            row.addProperty("speed_unit", "km/h");
            row.addProperty("stoppage_count", walk.visits.size());
            row.addProperty("visited_point", String.valueOf(visited));
            row.addProperty("non_visited_point", String.valueOf(points.size() - visited));
            row.addProperty("device", str(employee, "imei"));
            row.addProperty("detail_start_time", walked ? moment.format(first.arrival()) : "--");
            row.addProperty("detail_end_time", walked ? moment.format(last.departure()) : "--");
            row.addProperty("vehicle_id", employee.get("deviceId").getAsInt());
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /** The stops of the railway employee whose device is vehicleId, in the range. */
    static Reply railwayDetail(Call call) {
        JsonObject account = user(call);
        ZoneId zone = call.zone(account);
        int deviceId = number(call.required("vehicleId"), "vehicleId");
        Set<Integer> companies = companiesOf(call.data, account);
        JsonObject employee = null;
        for (JsonObject e : call.data.employees) {
            if (str(e, "kind").equals("railway") && e.get("deviceId").getAsInt() == deviceId
                    && companies.contains(e.get("companyId").getAsInt())) {
                employee = e;
            }
        }
        if (employee == null) {
            return Reply.fail("Unknown vehicle " + deviceId).user(account);
        }
        Instant[] range = range(call, zone);
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern("dd-MM-yyyy " + clockPattern(account), Locale.ENGLISH)
                .withZone(zone);
        JsonArray rows = new JsonArray();
        List<Visit> visits = walk(trips(call, employee, zone), range[0], range[1]).visits;
        for (int i = 0; i < visits.size(); i++) {
            Visit v = visits.get(i);
            long minutes = Duration.between(v.arrival(), v.departure()).toMinutes();
            JsonObject row = new JsonObject();
            row.addProperty("employee_id", id(employee));
            row.addProperty("stop_no", i + 1);
            row.addProperty("start_time", stamp.format(v.arrival()));
            row.addProperty("stop_duration", String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60));
            row.addProperty("end_time", stamp.format(v.departure()));
            row.addProperty("location", str(v.point(), "name"));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    // ---- temperature ----

    /** One row per temperature port of the user's objects with readings in the range. */
    static Reply temperatureSummary(Call call) {
        JsonObject account = user(call);
        ZoneId zone = call.zone(account);
        Instant[] range = range(call, zone);
        String category = call.field("propertyCategory");
        Integer categoryId = category == null || category.isBlank() ? null : number(category, "propertyCategory");
        Set<Integer> vehicleIds = new TreeSet<>();
        call.data.vehiclesOf(account).forEach(v -> vehicleIds.add(id(v)));
        Set<Integer> objectIds = chosen(call.field("objectId"), vehicleIds, "object");
        JsonArray rows = new JsonArray();
        for (JsonObject sensor : call.data.temperatureSensors) {
            int vehicleId = sensor.get("vehicleId").getAsInt();
            if (!objectIds.contains(vehicleId)
                    || (categoryId != null && sensor.get("category").getAsInt() != categoryId)) {
                continue;
            }
            List<Reading> readings = readings(call, sensor, zone, range[0], range[1]);
            if (readings.isEmpty()) {
                continue;
            }
            JsonObject row = temperatureRow(call.data, sensor, readings, range[0], range[1]);
            row.addProperty("object_id", String.valueOf(vehicleId));
            row.addProperty("object_name", str(vehicle(call.data, vehicleId), "number") + " (" + str(sensor, "portName") + ")");
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /** One row per day of the range on which the object's port has readings. */
    static Reply temperatureDetail(Call call) {
        JsonObject account = user(call);
        ZoneId zone = call.zone(account);
        JsonObject sensor = sensor(call, account);
        Instant[] range = range(call, zone);
        Map<LocalDate, List<Reading>> days = new TreeMap<>();
        for (Reading r : readings(call, sensor, zone, range[0], range[1])) {
            days.computeIfAbsent(LocalDate.ofInstant(r.time(), zone), d -> new ArrayList<>()).add(r);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<LocalDate, List<Reading>> day : days.entrySet()) {
            Instant start = day.getKey().atStartOfDay(zone).toInstant();
            Instant end = day.getKey().plusDays(1).atStartOfDay(zone).toInstant().minusSeconds(1);
            Instant from = start.isAfter(range[0]) ? start : range[0];
            Instant to = end.isBefore(range[1]) ? end : range[1];
            JsonObject row = temperatureRow(call.data, sensor, day.getValue(), from, to);
            row.addProperty("date", DAY.format(day.getKey()));
            row.addProperty("millis", start.toEpochMilli());
            row.addProperty("port_name", str(sensor, "portName"));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /** Every reading of the object's port in the range, with the vehicle's state at the time. */
    static Reply temperatureReadings(Call call) {
        JsonObject account = user(call);
        ZoneId zone = call.zone(account);
        JsonObject sensor = sensor(call, account);
        Instant[] range = range(call, zone);
        List<StubData.Point> track = call.data.tracks.getOrDefault(sensor.get("vehicleId").getAsInt(), List.of());
        JsonArray rows = new JsonArray();
        for (Reading r : readings(call, sensor, zone, range[0], range[1])) {
            StubData.Point near = null;
            for (StubData.Point p : track) {
                Duration gap = Duration.between(p.time(), r.time()).abs();
                if (gap.compareTo(NEAR_READING) <= 0
                        && (near == null || gap.compareTo(Duration.between(near.time(), r.time()).abs()) < 0)) {
                    near = p;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("time", r.time().toEpochMilli());
            row.addProperty("temperature_value", r.value());
            row.addProperty("temperature_unit", str(sensor, "unit"));
            row.addProperty("ac_status", r.ac() ? "ON" : "OFF");
            row.addProperty("ignition_status", near != null && near.ignition() ? "ON" : "OFF");
            row.addProperty("speed", near == null ? 0 : near.speed());
            row.addProperty("location", near == null ? "--" : call.data.placeText(near.lat(), near.lon()));
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /** Minimum, maximum and average of the readings, with the vehicle's distance and places from..to. */
    private static JsonObject temperatureRow(StubData data, JsonObject sensor, List<Reading> readings,
                                             Instant from, Instant to) {
        List<StubData.Point> points = new ArrayList<>();
        for (StubData.Point p : data.tracks.getOrDefault(sensor.get("vehicleId").getAsInt(), List.of())) {
            if (!p.time().isBefore(from) && !p.time().isAfter(to)) {
                points.add(p);
            }
        }
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            km += StubData.km(points.get(i - 1).lat(), points.get(i - 1).lon(), points.get(i).lat(), points.get(i).lon());
        }
        JsonObject row = new JsonObject();
        row.addProperty("port_id", sensor.get("portId").getAsInt());
        row.addProperty("avg_temp", round1(readings.stream().mapToDouble(Reading::value).average().orElse(0)));
        row.addProperty("min_temp", readings.stream().mapToDouble(Reading::value).min().orElse(0));
        row.addProperty("max_temp", readings.stream().mapToDouble(Reading::value).max().orElse(0));
        row.addProperty("distance", round1(km));
        row.addProperty("start_location", points.isEmpty() ? "--" : data.placeText(points.get(0).lat(), points.get(0).lon()));
        StubData.Point last = points.isEmpty() ? null : points.get(points.size() - 1);
        row.addProperty("end_location", last == null ? "--" : data.placeText(last.lat(), last.lon()));
        row.addProperty("temperature_unit", str(sensor, "unit"));
        row.addProperty("distance_unit", "km");
        return row;
    }

    /** The temperature port named by objectId and portId, of one of the user's objects. */
    private static JsonObject sensor(Call call, JsonObject account) {
        int objectId = number(call.required("objectId"), "objectId");
        int portId = number(call.required("portId"), "portId");
        boolean visible = call.data.vehiclesOf(account).stream().anyMatch(v -> id(v) == objectId);
        for (JsonObject sensor : call.data.temperatureSensors) {
            if (visible && sensor.get("vehicleId").getAsInt() == objectId && sensor.get("portId").getAsInt() == portId) {
                return sensor;
            }
        }
        throw new Call.BadRequest("Unknown object " + objectId + " port " + portId);
    }

    /** The port's readings from..to (and not after now), oldest first. */
    private static List<Reading> readings(Call call, JsonObject sensor, ZoneId zone, Instant from, Instant to) {
        LocalDate today = LocalDate.ofInstant(call.data.loadedAt, zone);
        List<Reading> out = new ArrayList<>();
        for (JsonObject day : call.data.temperatureReadings) {
            if (day.get("vehicleId").getAsInt() != sensor.get("vehicleId").getAsInt()
                    || day.get("portId").getAsInt() != sensor.get("portId").getAsInt()) {
                continue;
            }
            LocalDate date = today.minusDays(day.get("daysAgo").getAsInt());
            for (JsonElement e : day.getAsJsonArray("readings")) {
                JsonArray a = e.getAsJsonArray();
                Instant time = date.atTime(LocalTime.parse(a.get(0).getAsString())).atZone(zone).toInstant();
                if (!time.isBefore(from) && !time.isAfter(to) && !time.isAfter(call.now)) {
                    out.add(new Reading(time, a.get(1).getAsDouble(), a.get(2).getAsInt() != 0));
                }
            }
        }
        out.sort(Comparator.comparing(Reading::time));
        return out;
    }

    // ---- employees and their walks ----

    /** The user's employees of the kind in the companies and branches the request names, by name. */
    private static List<JsonObject> employees(Call call, JsonObject account, String kind) {
        Set<Integer> companyIds = chosen(call.field("companyId"), companiesOf(call.data, account), "company");
        Set<Integer> branchIds = new TreeSet<>();
        for (JsonObject b : call.data.branches) {
            if (companyIds.contains(b.get("companyId").getAsInt())) {
                branchIds.add(id(b));
            }
        }
        branchIds = chosen(call.field("branchId"), branchIds, "branch");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : call.data.employees) {
            if (str(e, "kind").equals(kind) && companyIds.contains(e.get("companyId").getAsInt())
                    && branchIds.contains(e.get("branchId").getAsInt())) {
                out.add(e);
            }
        }
        out.sort(Comparator.comparing(e -> str(e, "name")));
        return out;
    }

    /** The employee's trips, each its visits in order, on the days walked (in the zone), ended by now. */
    private static List<List<Visit>> trips(Call call, JsonObject employee, ZoneId zone) {
        LocalDate today = LocalDate.ofInstant(call.data.loadedAt, zone);
        List<List<Visit>> out = new ArrayList<>();
        for (JsonObject trip : call.data.employeeTrips) {
            if (trip.get("employeeId").getAsInt() != id(employee)) {
                continue;
            }
            LocalDate day = today.minusDays(trip.get("daysAgo").getAsInt());
            List<Visit> visits = new ArrayList<>();
            for (JsonElement e : trip.getAsJsonArray("visits")) {
                JsonArray a = e.getAsJsonArray();
                Instant arrival = day.atTime(LocalTime.parse(a.get(1).getAsString())).atZone(zone).toInstant();
                Instant departure = day.atTime(LocalTime.parse(a.get(2).getAsString())).atZone(zone).toInstant();
                if (!departure.isAfter(call.now)) {
                    visits.add(new Visit(point(call.data, a.get(0).getAsInt()), arrival, departure));
                }
            }
            if (!visits.isEmpty()) {
                out.add(visits);
            }
        }
        out.sort(Comparator.comparing(visits -> visits.get(0).arrival()));
        return out;
    }

    /** The walk of the visits that arrive from..to: a trip counts once it has one; speeds per leg. */
    private static Walk walk(List<List<Visit>> trips, Instant from, Instant to) {
        Walk walk = new Walk();
        for (List<Visit> trip : trips) {
            Visit previous = null;
            for (Visit v : trip) {
                if (v.arrival().isBefore(from) || v.arrival().isAfter(to)) {
                    continue;
                }
                if (previous == null) {
                    walk.trips++;
                } else {
                    double km = StubData.km(lat(previous.point()), lon(previous.point()), lat(v.point()), lon(v.point()));
                    double hours = Duration.between(previous.departure(), v.arrival()).toSeconds() / 3600.0;
                    walk.km += km;
                    walk.movingHours += hours;
                    if (hours > 0) {
                        walk.maxSpeed = Math.max(walk.maxSpeed, km / hours);
                    }
                }
                if (Duration.between(v.arrival(), v.departure()).compareTo(LONG_STOP) > 0) {
                    walk.longStops++;
                }
                walk.visits.add(v);
                previous = v;
            }
        }
        return walk;
    }

    // ---- small helpers ----

    /** The account named by userId; an unknown one fails the request. */
    static JsonObject user(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            throw new Call.BadRequest("Unknown user");
        }
        return account;
    }

    /** The user's companies: its own, else those of its vehicles. */
    static Set<Integer> companiesOf(StubData data, JsonObject account) {
        Set<Integer> ids = new TreeSet<>(StubData.ints(account, "companyIds"));
        if (!account.has("companyIds")) {
            data.vehiclesOf(account).forEach(v -> ids.add(v.get("companyId").getAsInt()));
        }
        return ids;
    }

    /**
     * The ids of a comma-separated list among the allowed ones ("0", the "All" row, is skipped);
     * all allowed ids when the list names none. An id not allowed fails the request.
     */
    static Set<Integer> chosen(String list, Set<Integer> allowed, String what) {
        Set<Integer> out = new TreeSet<>();
        for (String part : list == null ? new String[0] : list.split(",")) {
            if (part.isBlank()) {
                continue;
            }
            int id = number(part, what);
            if (id == 0) {
                continue;
            }
            if (!allowed.contains(id)) {
                throw new Call.BadRequest("Unknown " + what + " " + id);
            }
            out.add(id);
        }
        return out.isEmpty() ? new TreeSet<>(allowed) : out;
    }

    static int number(String text, String what) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Call.BadRequest("Invalid " + what + " " + text.trim());
        }
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim(), DAY);
        } catch (DateTimeParseException e) {
            throw new Call.BadRequest("Invalid date " + text.trim());
        }
    }

    /** fromDate..toDate of the request in the zone; a to date before the from date fails. */
    static Instant[] range(Call call, ZoneId zone) {
        Instant from = moment(call.required("fromDate"), zone);
        Instant to = moment(call.required("toDate"), zone);
        if (to.isBefore(from)) {
            throw new Call.BadRequest("The to date is before the from date");
        }
        return new Instant[]{from, to};
    }

    private static Instant moment(String text, ZoneId zone) {
        try {
            return LocalDateTime.parse(text.trim(), MOMENT).atZone(zone).toInstant();
        } catch (DateTimeParseException e) {
            throw new Call.BadRequest("Invalid date " + text.trim());
        }
    }

    /** The account's clock: "hh:mm a" for a 12-hour user, else "HH:mm". */
    private static String clockPattern(JsonObject account) {
        return "12".equals(str(account, "timeFormat")) ? "hh:mm a" : "HH:mm";
    }

    private static JsonObject route(StubData data, JsonObject employee) {
        return byId(data.patrolRoutes, employee.get("routeId").getAsInt());
    }

    private static JsonObject point(StubData data, int pointId) {
        return byId(data.patrolPoints, pointId);
    }

    private static JsonObject vehicle(StubData data, int vehicleId) {
        return byId(data.vehicles, vehicleId);
    }

    private static JsonObject byId(List<JsonObject> table, int wanted) {
        for (JsonObject o : table) {
            if (id(o) == wanted) {
                return o;
            }
        }
        throw new IllegalStateException("no id " + wanted);
    }

    private static List<Integer> points(JsonObject route) {
        List<Integer> out = new ArrayList<>();
        route.getAsJsonArray("points").forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    private static double lat(JsonObject point) {
        return point.get("lat").getAsDouble();
    }

    private static double lon(JsonObject point) {
        return point.get("lon").getAsDouble();
    }

    static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
