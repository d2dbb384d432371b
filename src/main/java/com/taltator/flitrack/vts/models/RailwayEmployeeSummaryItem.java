/*
 * Holds one employee summary record that Gson fills from JSON, and turns it into a row for a
 * report table. The nested Companion builds the column headers from string resources, and
 * getTableRowData builds the cells in the same order. The two lists must keep the same length and
 * order, so the fourteenth title and the fourteenth cell describe the same field. Plain getters
 * and setters read and replace each stored value.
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

import java.io.Serializable;
import java.util.ArrayList;

public final class RailwayEmployeeSummaryItem implements Serializable, TableRowData {
    /**
     * The private constructor makes this the only Companion instance. Callers reach it as
     * RailwayEmployeeSummaryItem.Companion.getTitleItems(context).
     */
    public static final Companion Companion = new Companion();
    @Expose
    @SerializedName("start_point")
    private String startPoint = "";
    @Expose
    @SerializedName("actual_end_time")
    private String actualEndTime = "";
    @Expose
    @SerializedName("actual_total_km")
    private double actualTotalKm;
    @Expose
    @SerializedName("actual_start_time")
    private String actualStartTime = "";
    @Expose
    @SerializedName("end_point")
    private String endPoint = "";
    @Expose
    @SerializedName("detail_end_time")
    private String detailEndTime = "";
    @Expose
    @SerializedName("visited_point")
    private String visitedPoint = "";
    @Expose
    @SerializedName("status")
    private String status = "";
    @Expose
    @SerializedName("stoppage_count")
    private int stoppageCount;
    @Expose
    @SerializedName("route_name")
    private String routeName = "";
    @Expose
    @SerializedName("avg_speed")
    private double avgSpeed;
    @Expose
    @SerializedName("employee_name")
    private String employeeName = "";
    @Expose
    @SerializedName("device")
    private String device = "";
    @Expose
    @SerializedName("detail_start_time")
    private String detailStartTime = "";
    @Expose
    @SerializedName("non_visited_point")
    private String nonVisitedPoint = "";
    @Expose
    @SerializedName("speed_unit")
    private String speedUnit = "";
    @Expose
    @SerializedName("vehicle_id")
    private int vehicleId;
    @Expose
    @SerializedName("device_name")
    private String deviceName = "NA";

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns a new list on every call, in exactly the column order that getTableRowData uses.
         * Adding, removing or moving a header here needs the same change there, or cells end up
         * under the wrong titles. Header text comes from the given Context's resources, so it
         * follows the current locale.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            String employeeNameTitle = context.getString(R.string.master_report_employee_name);
            // Text columns pass Gravity.START and 6 as the fourth and fifth arguments. The time
            // and point columns below pass 0 with 14 instead.
            titleItems.add(new TitleItem(employeeNameTitle, 0, false, Gravity.START, 6, null));
            String deviceNameTitle = context.getString(R.string.device_name);
            titleItems.add(new TitleItem(deviceNameTitle, 0, false, Gravity.START, 6, null));
            String routeNameTitle = context.getString(R.string.master_report_route_names);
            titleItems.add(new TitleItem(routeNameTitle, 0, false, Gravity.START, 6, null));
            String statusTitle = context.getString(R.string.master_report_status);
            titleItems.add(new TitleItem(statusTitle, 0, false, Gravity.START, 6, null));
            String actualStartTimeTitle = context.getString(R.string.master_report_actual_start_time);
            titleItems.add(new TitleItem(actualStartTimeTitle, 0, false, 0, 14, null));
            String actualEndTimeTitle = context.getString(R.string.master_report_actual_end_time);
            titleItems.add(new TitleItem(actualEndTimeTitle, 0, false, 0, 14, null));
            String startPointTitle = context.getString(R.string.master_report_start_point);
            titleItems.add(new TitleItem(startPointTitle, 0, false, Gravity.START, 6, null));
            String endPointTitle = context.getString(R.string.master_report_end_point);
            titleItems.add(new TitleItem(endPointTitle, 0, false, Gravity.START, 6, null));
            String actualTotalKmTitle = context.getString(R.string.master_report_actual_total_km);
            // Kilometres, average speed and stoppage count are the numeric cells, and only these
            // three pass Gravity.END.
            titleItems.add(new TitleItem(actualTotalKmTitle, 0, false, Gravity.END, 6, null));
            String avgSpeedTitle = context.getString(R.string.master_report_avg_speed);
            titleItems.add(new TitleItem(avgSpeedTitle, 0, false, Gravity.END, 6, null));
            String stoppageCountTitle = context.getString(R.string.master_report_stopage_count);
            titleItems.add(new TitleItem(stoppageCountTitle, 0, false, Gravity.END, 6, null));
            String visitedPointTitle = context.getString(R.string.master_report_visited_point);
            titleItems.add(new TitleItem(visitedPointTitle, 0, false, 0, 14, null));
            String nonVisitedPointTitle = context.getString(R.string.master_report_non_visited_point);
            titleItems.add(new TitleItem(nonVisitedPointTitle, 0, false, 0, 14, null));
            String deviceTitle = context.getString(R.string.master_report_device);
            titleItems.add(new TitleItem(deviceTitle, 0, false, Gravity.START, 6, null));
            return titleItems;
        }
    }

    public final String getActualEndTime() {
        return this.actualEndTime;
    }

    public final String getActualStartTime() {
        return this.actualStartTime;
    }

    public final double getActualTotalKm() {
        return this.actualTotalKm;
    }

    public final double getAvgSpeed() {
        return this.avgSpeed;
    }

    public final String getDetailEndTime() {
        return this.detailEndTime;
    }

    public final String getDetailStartTime() {
        return this.detailStartTime;
    }

    public final String getDevice() {
        return this.device;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final String getEmployeeName() {
        return this.employeeName;
    }

    public final String getEndPoint() {
        return this.endPoint;
    }

    public final String getNonVisitedPoint() {
        return this.nonVisitedPoint;
    }

    public final String getRouteName() {
        return this.routeName;
    }

    public final String getSpeedUnit() {
        return this.speedUnit;
    }

    public final String getStartPoint() {
        return this.startPoint;
    }

    public final String getStatus() {
        return this.status;
    }

    public final int getStoppageCount() {
        return this.stoppageCount;
    }

    /**
     * Builds the fourteen cells in the header order of Companion.getTitleItems. Numbers go through
     * String.valueOf, so 12.5 gives "12.5", a whole 100 gives "100.0" and 10,000,000 gives
     * "1.0E7". Average speed is joined to its unit with one space: 42.5 and "km/h" give "42.5
     * km/h". An empty unit leaves a trailing space, and a null unit prints "42.5 null". The detail
     * times and vehicle id are not part of the row.
     */
    @Override
    public ArrayList<String> getTableRowData() {
        return CollectionsKt.arrayListOf(this.employeeName, this.deviceName, this.routeName, this.status, this.actualStartTime, this.actualEndTime, this.startPoint, this.endPoint, String.valueOf(this.actualTotalKm), this.avgSpeed + " " + this.speedUnit, String.valueOf(this.stoppageCount), this.visitedPoint, this.nonVisitedPoint, this.device);
    }

    public final int getVehicleId() {
        return this.vehicleId;
    }

    public final String getVisitedPoint() {
        return this.visitedPoint;
    }

    /**
     * Setters store the value as given, without checks, so passing null here puts a null cell into
     * the row.
     */
    public final void setActualEndTime(String actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    public final void setActualStartTime(String actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public final void setActualTotalKm(double actualTotalKm) {
        this.actualTotalKm = actualTotalKm;
    }

    public final void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public final void setDetailEndTime(String detailEndTime) {
        this.detailEndTime = detailEndTime;
    }

    public final void setDetailStartTime(String detailStartTime) {
        this.detailStartTime = detailStartTime;
    }

    public final void setDevice(String device) {
        this.device = device;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public final void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public final void setNonVisitedPoint(String nonVisitedPoint) {
        this.nonVisitedPoint = nonVisitedPoint;
    }

    public final void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public final void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public final void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setStoppageCount(int stoppageCount) {
        this.stoppageCount = stoppageCount;
    }

    public final void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public final void setVisitedPoint(String visitedPoint) {
        this.visitedPoint = visitedPoint;
    }
}
