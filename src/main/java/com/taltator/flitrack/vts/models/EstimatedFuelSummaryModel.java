package com.taltator.flitrack.vts.models;

import android.content.Context;

import b.d.c.x.a_2;
import b.d.c.x.c_2;

import com.welratec.report.overview.model.RowItem;
import com.welratec.report.overview.title.TitleItem;
import com.taltator.cartrack.vts.R;

import d.y.d.g_2;
import d.y.d.j;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the estimated fuel summary table. It is Serializable so it can travel as an Intent
 * extra. objectId is kept on the model but is not shown as a column.
 */
public final class EstimatedFuelSummaryModel implements RowItem, Serializable {
    public static final EstimatedFuelSummaryModel.Companion Companion = new EstimatedFuelSummaryModel.Companion((g_2)null);
    @c_2("object_id")
    @a_2
    private int objectId;
    @c_2("fuel_consumption")
    @a_2
    private double fuelConsumption;
    @c_2("working_duration")
    @a_2
    private String workingDuration = "";
    @c_2("distance")
    @a_2
    private double distance;
    @c_2("based_on")
    @a_2
    private String basedOn = "";
    @c_2("avg_fuel")
    @a_2
    private double avgFuel;
    @c_2("branch")
    @a_2
    private String branch = "";
    @c_2("company")
    @a_2
    private String company = "";
    @c_2("object")
    @a_2
    private String objectNumber = "";

    public final double getAvgFuel() {
        return this.avgFuel;
    }

    public final String getBasedOn() {
        return this.basedOn;
    }

    public final String getBranch() {
        return this.branch;
    }

    public final String getCompany() {
        return this.company;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final double getFuelConsumption() {
        return this.fuelConsumption;
    }

    public final int getObjectId() {
        return this.objectId;
    }

    public final String getObjectNumber() {
        return this.objectNumber;
    }

    @Override
    public ArrayList<String> getTableRowData() {
        // Column order is object, company, branch, distance, working duration, average fuel, based
        // on and fuel consumption. It must match getTitleItems position by position.
        ArrayList<String> data = new ArrayList<>();
        data.add(this.objectNumber);
        data.add(this.company);
        data.add(this.branch);
        // Doubles use String.valueOf, so whole numbers display with ".0", for example 40 becomes
        // "40.0".
        data.add(String.valueOf(this.distance));
        data.add(this.workingDuration);
        data.add(String.valueOf(this.avgFuel));
        data.add(this.basedOn);
        data.add(String.valueOf(this.fuelConsumption));
        return data;
    }

    public final String getWorkingDuration() {
        return this.workingDuration;
    }

    public final void setAvgFuel(double avgFuel) {
        this.avgFuel = avgFuel;
    }

    public final void setBasedOn(String basedOn) {
        j.b(basedOn, "<set-?>");
        this.basedOn = basedOn;
    }

    public final void setBranch(String branch) {
        j.b(branch, "<set-?>");
        this.branch = branch;
    }

    public final void setCompany(String company) {
        j.b(company, "<set-?>");
        this.company = company;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setFuelConsumption(double fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }

    public final void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public final void setObjectNumber(String objectNumber) {
        j.b(objectNumber, "<set-?>");
        this.objectNumber = objectNumber;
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
         * Titles follow the row order exactly. Text columns use 8388611 (Gravity.START) and
         * numeric ones use 8388613 (Gravity.END); object and working duration pass 0 instead.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            j.b(context, "context");
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            String string = context.getString(R.string.master_report_object);
            j.a(string, "context.getString(R.string.master_report_object)");
            titleItems.add(new TitleItem(string, 0, false, 0, 14, (g_2) null));
            string = context.getString(R.string.company);
            j.a(string, "context.getString(R.string.company)");
            titleItems.add(new TitleItem(string, 0, false, 8388611, 6, (g_2) null));
            string = context.getString(R.string.branch);
            j.a(string, "context.getString(R.string.branch)");
            titleItems.add(new TitleItem(string, 0, false, 8388611, 6, (g_2) null));
            string = context.getString(R.string.distance);
            j.a(string, "context.getString(R.string.distance)");
            titleItems.add(new TitleItem(string, 0, false, 8388613, 6, (g_2) null));
            string = context.getString(R.string.working_duration);
            j.a(string, "context.getString(R.string.working_duration)");
            titleItems.add(new TitleItem(string, 0, false, 0, 14, (g_2) null));
            string = context.getString(R.string.average_fuel_consumption);
            j.a(string, "context.getString(R.stri…average_fuel_consumption)");
            titleItems.add(new TitleItem(string, 0, false, 8388613, 6, (g_2) null));
            string = context.getString(R.string.fuel_consumption_based_on);
            j.a(string, "context.getString(R.stri…uel_consumption_based_on)");
            titleItems.add(new TitleItem(string, 0, false, 8388611, 6, (g_2) null));
            string = context.getString(R.string.fuel_consumption);
            j.a(string, "context.getString(R.string.fuel_consumption)");
            titleItems.add(new TitleItem(string, 0, false, 8388613, 6, (g_2) null));

            return titleItems;
        }
    }
}
