// Playback action of the stand-in tracking server: a vehicle's (or a patrolman's device's) route over
// a range of time, with its stops, computed from the GPS points (Trips) or the patrol visits.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vts.stub.StubData.Point;

import static vts.stub.StubData.id;
import static vts.stub.StubData.str;

/**
 * getPlayBackData. The range's ends are "dd-MM-yyyy HH:mm:ss" in the account's zone; the times
 * answered are in the account's date format and clock.
 */
final class PlaybackActions {

    static final DateTimeFormatter MOMENT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final String SPEED_UNIT = "km/h";

    /** One entry of STOPPAGE: Start, a numbered stop, Continue (still standing at the end) or End. */
    private record Entry(String label, Point place, Instant arrival, Instant departure, Duration parking) { }

    private PlaybackActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getPlayBackData", PlaybackActions::playback);
    }

    /**
     * One row: PATH (every point of the range), STOPPAGE, VECHICLEINFO, speed_limit, vehicle_type,
     * speed_unit and, with isFromPatrolMan, patrol_poi (the points of the patrolman's beat). With
     * isFromPatrolMan the vehicleId is the id of a patrolman's device.
     */
    static Reply playback(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            return Reply.fail("Unknown user");
        }
        int vehicleId = number(call.required("vehicleId"));
        boolean patrol = call.bool("isFromPatrolMan");
        ZoneId zone = call.zone(account);
        Instant from = moment(call.required("fromDate"), zone);
        Instant to = moment(call.required("toDate"), zone);
        if (to.isBefore(from)) {
            return Reply.fail("The to date is before the from date").user(account);
        }
        JsonObject vehicle = null;
        JsonObject employee = null;
        if (patrol) {
            for (JsonObject e : call.data.employees) {
                if (e.get("deviceId").getAsInt() == vehicleId
                        && MasterReportActions.companiesOf(call.data, account).contains(e.get("companyId").getAsInt())) {
                    employee = e;
                }
            }
        } else {
            for (JsonObject v : call.data.vehiclesOf(account)) {
                if (id(v) == vehicleId) {
                    vehicle = v;
                }
            }
        }
        if (vehicle == null && employee == null) {
            return Reply.fail("Unknown vehicle " + vehicleId).user(account);
        }
        List<Point> points = new ArrayList<>();
        List<Trips.Stop> stops = new ArrayList<>();
        if (vehicle != null) {
            points.addAll(Trips.points(call.data, vehicleId, from, to));
            stops.addAll(Trips.stops(call.data, points, 0));
        } else {
            walk(call, employee, zone, from, to, points, stops);
        }
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern(str(account, "dateFormat") + " "
                + ("12".equals(str(account, "timeFormat")) ? "hh:mm:ss a" : "HH:mm:ss"), Locale.ENGLISH).withZone(zone);

        JsonObject row = new JsonObject();
        row.add("PATH", path(call.data, points, stamp));
        row.add("STOPPAGE", stoppage(call.data, vehicleId, points, stops, stamp));
        JsonObject info = new JsonObject();
        info.addProperty("VehicleNumber", vehicle != null ? str(vehicle, "number") : str(employee, "deviceName"));
        JsonArray infos = new JsonArray();
        infos.add(info);
        row.add("VECHICLEINFO", infos);
        row.addProperty("speed_limit", call.data.setting("overspeedKmh"));
        row.addProperty("vehicle_type", vehicle != null ? str(vehicle, "type") : "person");
        row.addProperty("speed_unit", SPEED_UNIT);
        if (patrol) {
            row.add("patrol_poi", patrolPoints(call.data, employee));
        }
        return Reply.success(row).user(account);
    }

    /** Each point with its time, the distance driven since the first and the vehicle's status. */
    private static JsonArray path(StubData data, List<Point> points, DateTimeFormatter stamp) {
        double[] km = distances(points);
        int running = data.setting("runningAboveKmh");
        JsonArray rows = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("lat", p.lat());
            row.addProperty("lng", p.lon());
            row.addProperty("spd", String.valueOf(p.speed()));
            row.addProperty("agl", String.valueOf(p.angle()));
            row.addProperty("tm", stamp.format(p.time()));
            row.addProperty("km", String.format(Locale.ENGLISH, "%.1f", km[i]));
            row.addProperty("spdUnit", SPEED_UNIT);
            row.addProperty("sts", !p.ignition() ? "STOP" : p.speed() > running ? "RUNNING" : "IDLE");
            rows.add(row);
        }
        return rows;
    }

    /**
     * Start (the first point, or the stop the range begins in), the stops in between numbered from
     * 1, and End (the last point) or Continue (the stop the vehicle still stands in at the end).
     * Each carries the leg that led to it (distance, travel time, average speed, alerts), its
     * parking time and the totals since the start.
     */
    private static JsonArray stoppage(StubData data, int vehicleId, List<Point> points, List<Trips.Stop> allStops,
                                      DateTimeFormatter stamp) {
        JsonArray rows = new JsonArray();
        if (points.isEmpty()) {
            return rows;
        }
        Point first = points.get(0);
        Point last = points.get(points.size() - 1);
        List<Trips.Stop> stops = new ArrayList<>(allStops);
        List<Entry> entries = new ArrayList<>();
        if (!stops.isEmpty() && stops.get(0).arrival().equals(first)) {
            Trips.Stop s = stops.remove(0);
            entries.add(new Entry("Start", first, first.time(), s.departure(), s.duration(last.time())));
        } else {
            entries.add(new Entry("Start", first, first.time(), first.time(), Duration.ZERO));
        }
        Trips.Stop open = !stops.isEmpty() && stops.get(stops.size() - 1).departure() == null
                ? stops.remove(stops.size() - 1) : null;
        for (int i = 0; i < stops.size(); i++) {
            Trips.Stop s = stops.get(i);
            entries.add(new Entry(String.valueOf(i + 1), s.arrival(), s.arrival().time(), s.departure(),
                    s.duration(last.time())));
        }
        if (open != null) {
            entries.add(new Entry("Continue", open.arrival(), open.arrival().time(), null, open.duration(last.time())));
        } else if (points.size() > 1) {
            entries.add(new Entry("End", last, last.time(), null, Duration.ZERO));
        }

        double[] km = distances(points);
        Instant legStart = first.time();
        double legStartKm = 0;
        for (Entry e : entries) {
            double total = km[points.indexOf(e.place())];
            double legKm = total - legStartKm;
            Duration leg = Duration.between(legStart, e.arrival());
            double hours = leg.toSeconds() / 3600.0;
            Instant since = legStart;
            long alerts = data.alerts.stream().filter(a -> a.vehicleId() == vehicleId
                    && !a.time().isBefore(since) && !a.time().isAfter(e.arrival())).count();
            JsonObject row = new JsonObject();
            row.addProperty("LOCATION", data.placeText(e.place().lat(), e.place().lon()));
            row.addProperty("LAT", e.place().lat());
            row.addProperty("LON", e.place().lon());
            row.addProperty("STOPNO", e.label());
            row.addProperty("ARRIVAL", stamp.format(e.arrival()));
            row.addProperty("DEPARTURE", e.departure() != null ? stamp.format(e.departure()) : "--");
            row.addProperty("DURATION", hoursMinutes(leg));
            row.addProperty("DISTANCE", String.format(Locale.ENGLISH, "%.1f", legKm));
            row.addProperty("AVGSPEED", String.format(Locale.ENGLISH, "%.1f", hours > 0 ? legKm / hours : 0));
            row.addProperty("NOOFALERT", String.valueOf(alerts));
            row.addProperty("PARKING", hoursMinutes(e.parking()));
            row.addProperty("TOTALDISTANCE", String.format(Locale.ENGLISH, "%.1f", total));
            row.addProperty("TOTALDURATION", hoursMinutes(Duration.between(first.time(), e.arrival())));
            row.addProperty("spdUnit", SPEED_UNIT);
            row.addProperty("millis", String.valueOf(e.arrival().toEpochMilli()));
            rows.add(row);
            if (e.departure() != null) {
                legStart = e.departure();
                legStartKm = total;
            }
        }
        return rows;
    }

    /**
     * The points and stops of a patrolman's device in the range: it stands at each patrol point it
     * visited from the arrival to the departure (a stop), then walks straight to the next point at
     * the speed that takes.
     */
    private static void walk(Call call, JsonObject employee, ZoneId zone, Instant from, Instant to,
                             List<Point> points, List<Trips.Stop> stops) {
        List<MasterReportActions.Visit> visits = new ArrayList<>();
        MasterReportActions.trips(call, employee, zone).forEach(visits::addAll);
        for (int i = 0; i < visits.size(); i++) {
            MasterReportActions.Visit v = visits.get(i);
            MasterReportActions.Visit next = i + 1 < visits.size() ? visits.get(i + 1) : null;
            double lat = v.point().get("lat").getAsDouble();
            double lon = v.point().get("lon").getAsDouble();
            int speed = 0;
            int angle = 0;
            if (next != null) {
                double nextLat = next.point().get("lat").getAsDouble();
                double nextLon = next.point().get("lon").getAsDouble();
                double hours = Duration.between(v.departure(), next.arrival()).toSeconds() / 3600.0;
                speed = hours > 0 ? (int) Math.round(StubData.km(lat, lon, nextLat, nextLon) / hours) : 0;
                angle = bearing(lat, lon, nextLat, nextLon);
            }
            Point arrival = new Point(v.arrival(), lat, lon, 0, angle, true);
            Point departure = new Point(v.departure(), lat, lon, speed, angle, true);
            boolean arrived = within(arrival, from, to);
            boolean left = within(departure, from, to);
            if (arrived) {
                points.add(arrival);
            }
            if (left) {
                points.add(departure);
            }
            if (arrived || left) {
                stops.add(new Trips.Stop(arrived ? arrival : departure, left ? v.departure() : null, lat, lon));
            }
        }
    }

    private static boolean within(Point p, Instant from, Instant to) {
        return !p.time().isBefore(from) && !p.time().isAfter(to);
    }

    /** The points of the patrolman's beat, in the beat's order. */
    private static JsonArray patrolPoints(StubData data, JsonObject employee) {
        JsonObject route = StubData.byId(data.patrolRoutes, employee.get("routeId").getAsInt());
        JsonArray rows = new JsonArray();
        int no = 0;
        for (var pointId : route.getAsJsonArray("points")) {
            JsonObject point = StubData.byId(data.patrolPoints, pointId.getAsInt());
            int category = point.get("category").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("lat", point.get("lat").getAsDouble());
            row.addProperty("lng", point.get("lon").getAsDouble());
            row.addProperty("tolerance", point.get("tolerance").getAsInt());
            row.addProperty("point_no", ++no);
            row.addProperty("place_name", str(point, "name"));
            row.addProperty("category_id", category);
            row.addProperty("category_name", str(StubData.byId(data.patrolCategories, category), "name"));
            row.addProperty("address_book_id", id(point));
            row.addProperty("sub_id", id(route));
            rows.add(row);
        }
        return rows;
    }

    /** The distance driven from the first point to each point, in kilometres. */
    private static double[] distances(List<Point> points) {
        double[] km = new double[points.size()];
        for (int i = 1; i < points.size(); i++) {
            km[i] = km[i - 1] + Trips.km(points.subList(i - 1, i + 1));
        }
        return km;
    }

    /** The initial bearing from one place to the other, whole degrees clockwise from north (0..359). */
    private static int bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360) % 360;
    }

    private static String hoursMinutes(Duration d) {
        long minutes = d.toMinutes();
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Call.BadRequest("Invalid vehicleId " + text.trim());
        }
    }

    private static Instant moment(String text, ZoneId zone) {
        try {
            return LocalDateTime.parse(text.trim(), MOMENT).atZone(zone).toInstant();
        } catch (DateTimeParseException e) {
            throw new Call.BadRequest("Invalid date " + text.trim());
        }
    }
}
