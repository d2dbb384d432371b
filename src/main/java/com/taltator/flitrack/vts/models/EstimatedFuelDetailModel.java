package com.taltator.flitrack.vts.models;

import android.content.Context;

import b.d.c.x.a_2;
import b.d.c.x.c_2;

import com.welratec.report.overview.model.RowItem;
import com.welratec.report.overview.title.TitleItem;
import com.taltator.cartrack.vts.R;

import d.y.d.g_2;
import d.y.d.j;

import java.util.ArrayList;

/**
 * One row of the estimated fuel detail table. getTableRowData and getTitleItems must list the same
 * eight columns in the same order, or values end up under the wrong headings.
 */
public final class EstimatedFuelDetailModel implements RowItem {
    public static final EstimatedFuelDetailModel.Companion Companion = new EstimatedFuelDetailModel.Companion((g_2)null);
    @c_2("fuel_consumption")
    @a_2
    private double fuelConsumption;
    @c_2("distance")
    @a_2
    private double distance;
    @c_2("working_duration")
    @a_2
    private String workingDuration = "";
    @c_2("end_location")
    @a_2
    private String endLocation = "";
    @c_2("end_time")
    @a_2
    private String endTime = "";
    @c_2("start_location")
    @a_2
    private String startLocation = "";
    @c_2("start_time")
    @a_2
    private String startTime = "";
    @c_2("date")
    @a_2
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

    @Override
    public ArrayList<String> getTableRowData() {
        ArrayList<String> data = new ArrayList<>();
        data.add(this.date);
        data.add(this.startTime);
        data.add(this.startLocation);
        data.add(this.endTime);
        data.add(this.endLocation);
        data.add(String.valueOf(this.distance));
        data.add(this.workingDuration);
        data.add(String.valueOf(this.fuelConsumption));
        return data;
    }

    public final String getWorkingDuration() {
        return this.workingDuration;
    }

    public final void setDate(String date) {
        j.b(date, "<set-?>");
        this.date = date;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setEndLocation(String endLocation) {
        j.b(endLocation, "<set-?>");
        this.endLocation = endLocation;
    }

    public final void setEndTime(String endTime) {
        j.b(endTime, "<set-?>");
        this.endTime = endTime;
    }

    public final void setFuelConsumption(double fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }

    public final void setStartLocation(String startLocation) {
        j.b(startLocation, "<set-?>");
        this.startLocation = startLocation;
    }

    public final void setStartTime(String startTime) {
        j.b(startTime, "<set-?>");
        this.startTime = startTime;
    }

    public final void setWorkingDuration(String workingDuration) {
        j.b(workingDuration, "<set-?>");
        this.workingDuration = workingDuration;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        /**
         * Each title must match the row value at the same position. 8388611 and 8388613 are the
         * values of Android's Gravity.START and Gravity.END. Only the two location columns pass
         * 200 as the second argument.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            j.b(context, "context");
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            String string = context.getString(R.string.master_report_date);
            j.a(string, "context.getString(R.string.master_report_date)");
            titleItems.add(new TitleItem(string, 0, false, 0, 14, (g_2) null));
            string = context.getString(R.string.master_report_start_time);
            j.a(string, "context.getString(R.stri…master_report_start_time)");
            titleItems.add(new TitleItem(string, 0, false, 17, 6, (g_2) null));
            string = context.getString(R.string.master_report_start_location);
            j.a(string, "context.getString(R.stri…er_report_start_location)");
            titleItems.add(new TitleItem(string, 200, false, 8388611, 4, (g_2) null));
            string = context.getString(R.string.master_report_end_time);
            j.a(string, "context.getString(R.string.master_report_end_time)");
            titleItems.add(new TitleItem(string, 0, false, 8388613, 6, (g_2) null));
            string = context.getString(R.string.master_report_end_location);
            j.a(string, "context.getString(R.stri…ster_report_end_location)");
            titleItems.add(new TitleItem(string, 200, false, 8388611, 4, (g_2) null));
            string = context.getString(R.string.distance);
            j.a(string, "context.getString(R.string.distance)");
            titleItems.add(new TitleItem(string, 0, false, 8388613, 6, (g_2) null));
            string = context.getString(R.string.working_duration);
            j.a(string, "context.getString(R.string.working_duration)");
            titleItems.add(new TitleItem(string, 0, false, 0, 14, (g_2) null));
            string = context.getString(R.string.fuel_consumption);
            j.a(string, "context.getString(R.string.fuel_consumption)");
            titleItems.add(new TitleItem(string, 0, false, 8388613, 6, (g_2) null));
            return titleItems;
        }
    }
}
