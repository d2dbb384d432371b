/*
 * Holds one patrol employee's route record, filled by Gson from snake_case JSON keys, and turns it
 * into a row for the report overview table. The static Companion builds the header list and
 * getTableRowData builds the cell list. Both lists have 18 entries matched by position, so header
 * i labels cell i. Numbers are rendered with String.valueOf or string concatenation, speeds get
 * the speed unit appended, and the last cell joins the actual start and end times. The id and
 * millisecond fields reach callers only through getters and never appear in the row.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;
import android.view.Gravity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;
import com.taltator.cartrack.vts.R;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class PatrolManReportItem implements TableRowData {

    @Expose
    @SerializedName("employee_id")
    private int employeeId;

    /**
     * String fields start as empty strings so a key missing from the JSON gives an empty cell
     * rather than null. Gson keeps these initializers because the class has a no-arg constructor,
     * though an explicit JSON null still overwrites them.
     */
    @Expose
    @SerializedName("employee_name")
    private String employeeName = "";

    @Expose
    @SerializedName("route_name")
    private String routeName = "";

    @Expose
    @SerializedName("allocated_start_time")
    private String allocatedStartTime = "";

    @Expose
    @SerializedName("actual_start_time")
    private String actualStartTime = "";

    @Expose
    @SerializedName("allocated_end_time")
    private String allocatedEndTime = "";

    @Expose
    @SerializedName("actual_end_time")
    private String actualEndTime = "";

    @Expose
    @SerializedName("start_point")
    private String startPoint = "";

    @Expose
    @SerializedName("end_point")
    private String endPoint = "";

    /**
     * Rendered through String.valueOf, so a whole value such as 12 shows as "12.0" in its cell.
     */
    @Expose
    @SerializedName("allocated_km")
    private double allocatedKm;

    @Expose
    @SerializedName("actual_total_km")
    private double actualTotalKm;

    @Expose
    @SerializedName("allocated_trip")
    private int allocatedTrip;

    @Expose
    @SerializedName("actual_trip")
    private int actualTrip;

    /**
     * Shown with speedUnit appended after a space: 45.5 and "km/h" give "45.5 km/h". With the
     * default empty unit the cell is "45.5 " with a trailing space.
     */
    @Expose
    @SerializedName("max_speed")
    private double maxSpeed;

    @Expose
    @SerializedName("avg_speed")
    private double avgSpeed;

    @Expose
    @SerializedName("speed_unit")
    private String speedUnit = "";

    /**
     * Shown as a plain integer under the header taken from R.string.master_report_stoppage_10min.
     */
    @Expose
    @SerializedName("stoppage_greater_then")
    private int stoppageGreaterThen;

    @Expose
    @SerializedName("last_location")
    private String lastLocation = "";

    /**
     * vehicleId, like employeeId, is kept for callers but has no column in the table.
     */
    @Expose
    @SerializedName("vehicle_id")
    private int vehicleId;

    /**
     * Defaults to "NA" rather than an empty string, so the device cell reads "NA" when the JSON
     * has no device_name key.
     */
    @Expose
    @SerializedName("device_name")
    private String deviceName = "NA";
    /**
     * This and endTimeMillis are not part of the table row; the last cell uses the actualStartTime
     * and actualEndTime strings instead.
     */
    @Expose
    @SerializedName("actual_start_millis")
    private long startTimeMillis;

    @Expose
    @SerializedName("actual_end_millis")
    private long endTimeMillis;


    /**
     * Single static instance through which callers reach the header builder, as
     * PatrolManReportItem.Companion.getTitleItems(context). The private constructor below keeps it
     * the only one.
     */
    public final static Companion Companion = new Companion();

    public final static class Companion {

        private Companion() {

        }

        /**
         * Returns a new list of 18 headers read from string resources through the given context,
         * in exactly the order getTableRowData emits cells. Adding, removing or moving a column
         * means changing both methods together.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            final ArrayList<TitleItem> list = new ArrayList<>();

            String string = context.getString(R.string.master_report_employee_name);
            list.add(new TitleItem(string, 0, false, Gravity.START, 6, null));

            string = context.getString(R.string.device_name);
            list.add(new TitleItem(string, 0, false, Gravity.START, 6, null));

            string = context.getString(R.string.master_report_route_names);
            list.add(new TitleItem(string, 0, false, Gravity.START, 6, null));

            // The allocated start, actual start and allocated end headers share the arguments 160,
            // 0 and 12. The actual end header below uses the 0, 0 and 14 set of the numeric
            // columns instead.
            string = context.getString(R.string.master_report_allocated_start_time);
            list.add(new TitleItem(string, 160, false, 0, 12, null));

            string = context.getString(R.string.master_report_actual_start_time);
            list.add(new TitleItem(string, 160, false, 0, 12, null));

            string = context.getString(R.string.master_report_allocated_end_time);
            list.add(new TitleItem(string, 160, false, 0, 12, null));

            string = context.getString(R.string.master_report_actual_end_time);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            string = context.getString(R.string.master_report_start_point);
            list.add(new TitleItem(string, 0, false, Gravity.START, 6, null));

            string = context.getString(R.string.master_report_end_point);
            list.add(new TitleItem(string, 0, false, Gravity.START, 6, null));

            string = context.getString(R.string.master_report_allocated_km);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            string = context.getString(R.string.master_report_actual_km);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            string = context.getString(R.string.master_report_allocated_trip);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            string = context.getString(R.string.master_report_actual_trip);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            // The two speed headers are the only ones that use Gravity.END.
            string = context.getString(R.string.master_report_max_speed);
            list.add(new TitleItem(string, 0, false, Gravity.END, 6, null));

            string = context.getString(R.string.master_report_avg_speed);
            list.add(new TitleItem(string, 0, false, Gravity.END, 6, null));

            string = context.getString(R.string.master_report_stoppage_10min);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            string = context.getString(R.string.master_report_last_location);
            list.add(new TitleItem(string, 0, false, Gravity.START, 6, null));

            // Last header, labelling the cell that joins the actual start and end times.
            string = context.getString(R.string.playback);
            list.add(new TitleItem(string, 0, false, 0, 10, null));

            return list;
        }
    }

    /**
     * Builds the 18 cells fresh on each call from the current field values, so values set
     * afterwards appear in the next row built. For example, allocatedTrip 3 and actualTrip 2 give
     * "3" and "2", and actualStartTime "09:00" with actualEndTime "17:30" gives the final cell
     * "09:00 17:30".
     */
    @Override
    public ArrayList<String> getTableRowData() {
        return CollectionsKt.arrayListOf(
                employeeName,
                deviceName,
                routeName,
                allocatedStartTime,
                actualStartTime,
                allocatedEndTime,
                actualEndTime,
                startPoint,
                endPoint,
                String.valueOf(allocatedKm),
                String.valueOf(actualTotalKm),
                String.valueOf(allocatedTrip),
                String.valueOf(actualTrip),
                maxSpeed + " " + speedUnit,
                avgSpeed + " " + speedUnit,
                String.valueOf(stoppageGreaterThen),
                lastLocation,
                actualStartTime + " " + actualEndTime
        );
    }


    /*Setter getter*/

    public final int getEmployeeId() {
        return employeeId;
    }

    public final String getEmployeeName() {
        return employeeName;
    }

    public final String getRouteName() {
        return routeName;
    }

    public final String getAllocatedStartTime() {
        return allocatedStartTime;
    }

    public final String getActualStartTime() {
        return actualStartTime;
    }

    public final String getAllocatedEndTime() {
        return allocatedEndTime;
    }

    public final String getActualEndTime() {
        return actualEndTime;
    }

    public final String getStartPoint() {
        return startPoint;
    }

    public final String getEndPoint() {
        return endPoint;
    }

    public final double getAllocatedKm() {
        return allocatedKm;
    }

    public final double getActualTotalKm() {
        return actualTotalKm;
    }

    public final int getAllocatedTrip() {
        return allocatedTrip;
    }

    public final int getActualTrip() {
        return actualTrip;
    }

    public final double getMaxSpeed() {
        return maxSpeed;
    }

    public final double getAvgSpeed() {
        return avgSpeed;
    }

    public final String getSpeedUnit() {
        return speedUnit;
    }

    public final int getStoppageGreaterThen() {
        return stoppageGreaterThen;
    }

    public final String getLastLocation() {
        return lastLocation;
    }

    public final int getVehicleId() {
        return vehicleId;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final long getStartTimeMillis() {
        return startTimeMillis;
    }

    public final long getEndTimeMillis() {
        return endTimeMillis;
    }


    public final void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * There is no null check here, so a null name becomes a null entry in the row list instead of
     * the empty default.
     */
    public final void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public final void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public final void setAllocatedStartTime(String allocatedStartTime) {
        this.allocatedStartTime = allocatedStartTime;
    }

    public final void setActualStartTime(String actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public final void setAllocatedEndTime(String allocatedEndTime) {
        this.allocatedEndTime = allocatedEndTime;
    }

    public final void setActualEndTime(String actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    public final void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public final void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public final void setAllocatedKm(double allocatedKm) {
        this.allocatedKm = allocatedKm;
    }

    public final void setActualTotalKm(double actualTotalKm) {
        this.actualTotalKm = actualTotalKm;
    }

    public final void setAllocatedTrip(int allocatedTrip) {
        this.allocatedTrip = allocatedTrip;
    }

    public final void setActualTrip(int actualTrip) {
        this.actualTrip = actualTrip;
    }

    public final void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public final void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    /**
     * A null unit is concatenated as the text "null", so maxSpeed 40.0 would show as "40.0 null".
     */
    public final void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public final void setStoppageGreaterThen(int stoppageGreaterThen) {
        this.stoppageGreaterThen = stoppageGreaterThen;
    }

    public final void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public final void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Replaces the "NA" default; passing an empty string gives an empty device cell.
     */
    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public final void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }
}
