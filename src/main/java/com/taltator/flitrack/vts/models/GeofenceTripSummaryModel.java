/*
 * Gson model of one geofence trip summary row that also acts as a table row.
 * Companion.getTitleItems builds the 15 headers and getTableRowData builds the 15 cell strings in
 * the same order, so adding, removing or moving a column means changing both together. Numeric
 * fields are joined with their unit strings only when turned into cells, and the raw values stay
 * reachable through the getters.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;
import android.view.Gravity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltator.cartrack.vts.R;
import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the geofence trip summary: a vehicle's trip from the geofence it left to the next one
 * it entered. Its 15 cells line up with Companion.getTitleItems; column 14 is the playback icon,
 * which plays the trip back from exitMillis to entryMillis.
 */
public final class GeofenceTripSummaryModel implements Serializable, TableRowData {

    /**
     * Single static instance, so Java callers write
     * GeofenceTripSummaryModel.Companion.getTitleItems(context), the same form used for
     * RailwayEmployeeDetailItem.
     */
    public static final Companion Companion = new Companion();

    @Expose
    @SerializedName("vehicle_id")
    private int vehicleId;

    @Expose
    @SerializedName("vehicle_number")
    private String vehicleNumber = "";

    @Expose
    @SerializedName("vehicle_type")
    private String vehicleType = "";

    @Expose
    @SerializedName("driver_name")
    private String driverName = "";

    @Expose
    @SerializedName("from_geofence")
    private String fromGeofence = "";

    @Expose
    @SerializedName("exit_time")
    private String exitTime = "";

    /**
     * Kept alongside the formatted exitTime; no cell shows the millisecond values, which are read
     * only through getExitMillis and getEntryMillis.
     */
    @Expose
    @SerializedName("exit_millis")
    private long exitMillis;

    @Expose
    @SerializedName("to_geofence")
    private String toGeofence = "";

    @Expose
    @SerializedName("entry_time")
    private String entryTime = "";

    @Expose
    @SerializedName("entry_millis")
    private long entryMillis;

    @Expose
    @SerializedName("duration")
    private String duration = "";

    @Expose
    @SerializedName("distance")
    private double distance;

    @Expose
    @SerializedName("running_time")
    private String runningTime = "";

    @Expose
    @SerializedName("idle_time")
    private String idleTime = "";

    @Expose
    @SerializedName("max_speed")
    private double maxSpeed;

    @Expose
    @SerializedName("avg_speed")
    private double avgSpeed;

    @Expose
    @SerializedName("stops")
    private int stops;

    @Expose
    @SerializedName("alerts")
    private int alerts;

    /**
     * Text fields start as "", so a key missing from the reply gives an empty cell or unit instead
     * of the word "null".
     */
    @Expose
    @SerializedName("distance_unit")
    private String distanceUnit = "";

    @Expose
    @SerializedName("speed_unit")
    private String speedUnit = "";

    /**
     * The private constructor leaves the static Companion field as the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        /** Headers in the order of getTableRowData; the playback column does not sort. */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            // Each header's index must equal its cell's index in getTableRowData: index 0 is the
            // vehicle number, index 14 the playback header.
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            titleItems.add(new TitleItem(context.getString(R.string.vehicle_number), 0, false, Gravity.START, 6, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_driver), 0, false, Gravity.START, 6, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_from_geofence), 0, false, Gravity.START, 6, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_exit_time), 160, false, 0, 12, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_to_geofence), 0, false, Gravity.START, 6, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_entry_time), 160, false, 0, 12, null));
            titleItems.add(new TitleItem(context.getString(R.string.playback_duration), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_distance), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.running), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.idle), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_max_speed), 0, false, Gravity.END, 6, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_avg_speed), 0, false, Gravity.END, 6, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_stopage_count), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.playback_alerts), 0, false, 0, 14, null));
            // Pairs with the empty string added last in getTableRowData.
            titleItems.add(new TitleItem(context.getString(R.string.playback), 0, false, 0, 10, null));
            return titleItems;
        }
    }

    @Override
    public ArrayList<String> getTableRowData() {
        // The list is built fresh on each call, so changing it does not touch this object.
        ArrayList<String> row = new ArrayList<>();
        row.add(vehicleNumber);
        row.add(driverName);
        row.add(fromGeofence);
        row.add(exitTime);
        row.add(toGeofence);
        row.add(entryTime);
        row.add(duration);
        // A double is joined with Java's default text form, so 12.5 with unit "km" gives "12.5 km"
        // and 12.0 gives "12.0 km"; an empty unit leaves a trailing space, as in "12.5 ".
        row.add(distance + " " + distanceUnit);
        row.add(runningTime);
        row.add(idleTime);
        // Both speeds share speedUnit, so 80.0 with "km/h" shows "80.0 km/h".
        row.add(maxSpeed + " " + speedUnit);
        row.add(avgSpeed + " " + speedUnit);
        // The counts become plain text, so zero stops shows "0".
        row.add(String.valueOf(stops));
        row.add(String.valueOf(alerts));
        // The empty cell keeps the row at 15 entries to match the playback header.
        row.add("");
        return row;
    }

    /**
     * Driver, geofence names, times, duration and units have no getter; they are reachable only as
     * cells of getTableRowData.
     */
    public int getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public long getExitMillis() {
        return exitMillis;
    }

    public long getEntryMillis() {
        return entryMillis;
    }

    public double getDistance() {
        return distance;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public int getStops() {
        return stops;
    }

    public int getAlerts() {
        return alerts;
    }
}
