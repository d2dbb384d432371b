// Trip arithmetic of the stand-in tracking server: a vehicle's points in a time range, the stops
// among them and the distance driven. Playback and the stoppage/travel reports share it.
package vts.stub;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import vts.stub.StubData.Point;

/** Points, stops and distances of one vehicle over a range of time. */
final class Trips {

    /** A stop: where the vehicle stood still, from its arrival to its departure (null while it still stands). */
    record Stop(Point arrival, Instant departure, double lat, double lon) {

        Duration duration(Instant until) {
            return Duration.between(arrival.time(), departure != null ? departure : until);
        }
    }

    private Trips() {
    }

    /** The vehicle's points from {@code from} to {@code to}, both included, oldest first. */
    static List<Point> points(StubData data, int vehicleId, Instant from, Instant to) {
        List<Point> out = new ArrayList<>();
        for (Point p : data.tracks.getOrDefault(vehicleId, List.of())) {
            if (!p.time().isBefore(from) && !p.time().isAfter(to)) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * The stops among the points: each run of points standing still (ignition off, or speed at or
     * below the running threshold) that lasts at least {@code minMinutes}. The stop's place is its
     * first point.
     */
    static List<Stop> stops(StubData data, List<Point> points, long minMinutes) {
        int running = data.setting("runningAboveKmh");
        List<Stop> stops = new ArrayList<>();
        Point start = null;
        for (Point p : points) {
            boolean still = !p.ignition() || p.speed() <= running;
            if (still && start == null) {
                start = p;
            } else if (!still && start != null) {
                addStop(stops, start, p.time(), minMinutes);
                start = null;
            }
        }
        if (start != null) {
            addStop(stops, start, null, minMinutes);
        }
        return stops;
    }

    private static void addStop(List<Stop> stops, Point arrival, Instant departure, long minMinutes) {
        Instant end = departure != null ? departure : arrival.time();
        if (departure == null || Duration.between(arrival.time(), end).toMinutes() >= minMinutes) {
            stops.add(new Stop(arrival, departure, arrival.lat(), arrival.lon()));
        }
    }

    /** The distance driven along the points, in kilometres. */
    static double km(List<Point> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1);
            Point b = points.get(i);
            km += StubData.km(a.lat(), a.lon(), b.lat(), b.lon());
        }
        return km;
    }
}
