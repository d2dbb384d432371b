/*
 * Holds one row of a fuel detail report as Gson reads it from snake_case keys, and turns it into
 * table cells. getTableRowData returns eight strings in a fixed order, and Companion.getTitleItems
 * returns eight headers in the same order, so the two must change together. String fields default
 * to the empty string and numbers to 0 when a key is missing. Unlike the summary model, this class
 * is not Serializable.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;
import android.view.Gravity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;
import com.taltator.cartrack.vts.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class EstimatedFuelDetailModel implements TableRowData {
    /**
     * The single shared instance, reached as
     * EstimatedFuelDetailModel.Companion.getTitleItems(context).
     */
    public static final EstimatedFuelDetailModel.Companion Companion = new EstimatedFuelDetailModel.Companion(null);
    @SerializedName("fuel_consumption")
    @Expose
    private double fuelConsumption;
    @SerializedName("distance")
    @Expose
    private double distance;
    /**
     * Kept as text and shown unchanged, unlike distance and fuel consumption, which are numbers
     * formatted at display time.
     */
    @SerializedName("working_duration")
    @Expose
    private String workingDuration = "";
    @SerializedName("end_location")
    @Expose
    private String endLocation = "";
    /**
     * Times and the date are strings placed in the table as received, with no parsing or
     * reformatting.
     */
    @SerializedName("end_time")
    @Expose
    private String endTime = "";
    @SerializedName("start_location")
    @Expose
    private String startLocation = "";
    @SerializedName("start_time")
    @Expose
    private String startTime = "";
    @SerializedName("date")
    @Expose
    private String date = "";

    public final String getDate() {
        return this.date;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final String getEndLocation() {
        return this.endLocation;
    }

    public final String getEndTime() {
        return this.endTime;
    }

    public final double getFuelConsumption() {
        return this.fuelConsumption;
    }

    public final String getStartLocation() {
        return this.startLocation;
    }

    public final String getStartTime() {
        return this.startTime;
    }

    /**
     * Cell order: date, start time, start location, end time, end location, distance, working
     * duration, fuel consumption; indexes 2 and 4 are the location cells.
     */
    @Override
    public ArrayList<String> getTableRowData() {
        ArrayList<String> data = new ArrayList<>();
        data.add(this.date);
        data.add(this.startTime);
        data.add(this.startLocation);
        data.add(this.endTime);
        data.add(this.endLocation);
        // Doubles are rendered by String.valueOf, so 12.5 becomes "12.5" and 10 becomes "10.0"; no
        // rounding or unit is added.
        data.add(String.valueOf(this.distance));
        data.add(this.workingDuration);
        data.add(String.valueOf(this.fuelConsumption));
        return data;
    }

    public final String getWorkingDuration() {
        return this.workingDuration;
    }

    /**
     * Each String setter throws on null, so values set through them are never null.
     */
    public final void setDate(String date) {
        Intrinsics.checkParameterIsNotNull(date, "<set-?>");
        this.date = date;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setEndLocation(String endLocation) {
        Intrinsics.checkParameterIsNotNull(endLocation, "<set-?>");
        this.endLocation = endLocation;
    }

    public final void setEndTime(String endTime) {
        Intrinsics.checkParameterIsNotNull(endTime, "<set-?>");
        this.endTime = endTime;
    }

    public final void setFuelConsumption(double fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }

    public final void setStartLocation(String startLocation) {
        Intrinsics.checkParameterIsNotNull(startLocation, "<set-?>");
        this.startLocation = startLocation;
    }

    public final void setStartTime(String startTime) {
        Intrinsics.checkParameterIsNotNull(startTime, "<set-?>");
        this.startTime = startTime;
    }

    public final void setWorkingDuration(String workingDuration) {
        Intrinsics.checkParameterIsNotNull(workingDuration, "<set-?>");
        this.workingDuration = workingDuration;
    }

    /**
     * The public constructor only delegates to the private one, and the static field above is what
     * uses it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each title must match the row value at the same position. Only the two location columns
         * pass 200 as the second argument.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            // A null context throws at once, before any header string is read.
            Intrinsics.checkParameterIsNotNull(context, "context");
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            String string = context.getString(R.string.master_report_date);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.master_report_date)");
            // Date and working duration pass 0 as the gravity argument, while start time uses
            // Gravity.CENTER and end time, distance and fuel consumption use Gravity.END.
            titleItems.add(new TitleItem(string, 0, false, 0, 14, null));
            string = context.getString(R.string.master_report_start_time);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.stri…master_report_start_time)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.CENTER, 6, null));
            string = context.getString(R.string.master_report_start_location);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.stri…er_report_start_location)");
            titleItems.add(new TitleItem(string, 200, false, Gravity.START, 4, null));
            string = context.getString(R.string.master_report_end_time);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.master_report_end_time)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.END, 6, null));
            string = context.getString(R.string.master_report_end_location);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.stri…ster_report_end_location)");
            titleItems.add(new TitleItem(string, 200, false, Gravity.START, 4, null));
            string = context.getString(R.string.distance);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.distance)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.END, 6, null));
            string = context.getString(R.string.working_duration);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.working_duration)");
            titleItems.add(new TitleItem(string, 0, false, 0, 14, null));
            string = context.getString(R.string.fuel_consumption);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.fuel_consumption)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.END, 6, null));
            // A new list is built on every call, so a caller can change it without affecting later
            // calls.
            return titleItems;
        }
    }
}
