/*
 * Holds one per-object row of a fuel summary report as Gson reads it, and lays it out as eight
 * table cells. getTableRowData and Companion.getTitleItems list the same eight columns in the same
 * order, so adding or moving a column means editing both. The class is Serializable, so a row can
 * be put into an Intent extra or a Bundle. Missing keys leave strings empty and numbers at 0.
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

import java.io.Serializable;
import java.util.ArrayList;

public final class EstimatedFuelSummaryModel implements TableRowData, Serializable {
    /**
     * The single shared instance through which getTitleItems is reached.
     */
    public static final EstimatedFuelSummaryModel.Companion Companion = new EstimatedFuelSummaryModel.Companion(null);
    /**
     * Read from JSON but not shown in the table; getTableRowData leaves it out.
     */
    @SerializedName("object_id")
    @Expose
    private int objectId;
    @SerializedName("fuel_consumption")
    @Expose
    private double fuelConsumption;
    @SerializedName("working_duration")
    @Expose
    private String workingDuration = "";
    @SerializedName("distance")
    @Expose
    private double distance;
    @SerializedName("based_on")
    @Expose
    private String basedOn = "";
    @SerializedName("avg_fuel")
    @Expose
    private double avgFuel;
    @SerializedName("branch")
    @Expose
    private String branch = "";
    @SerializedName("company")
    @Expose
    private String company = "";
    /**
     * The JSON key object is stored here as objectNumber and fills the first cell.
     */
    @SerializedName("object")
    @Expose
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
        // Cell order: object, company, branch, distance, working duration, average fuel, based on,
        // fuel consumption; the three doubles go through String.valueOf, so 7 shows as "7.0".
        ArrayList<String> data = new ArrayList<>();
        data.add(this.objectNumber);
        data.add(this.company);
        data.add(this.branch);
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

    /**
     * String setters throw on null instead of storing it, so values set through them stay
     * non-null.
     */
    public final void setBasedOn(String basedOn) {
        Intrinsics.checkParameterIsNotNull(basedOn, "<set-?>");
        this.basedOn = basedOn;
    }

    public final void setBranch(String branch) {
        Intrinsics.checkParameterIsNotNull(branch, "<set-?>");
        this.branch = branch;
    }

    public final void setCompany(String company) {
        Intrinsics.checkParameterIsNotNull(company, "<set-?>");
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
        Intrinsics.checkParameterIsNotNull(objectNumber, "<set-?>");
        this.objectNumber = objectNumber;
    }

    public final void setWorkingDuration(String workingDuration) {
        Intrinsics.checkParameterIsNotNull(workingDuration, "<set-?>");
        this.workingDuration = workingDuration;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The public constructor only delegates to the private one, and the static field above is
         * what uses it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Titles follow the row order exactly. Text columns use Gravity.START and numeric ones
         * Gravity.END; object and working duration pass 0 instead.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            // A null context throws before any header is created.
            Intrinsics.checkParameterIsNotNull(context, "context");
            // A new list on each call, filled in the same cell order as getTableRowData.
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            String string = context.getString(R.string.master_report_object);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.master_report_object)");
            titleItems.add(new TitleItem(string, 0, false, 0, 14, null));
            string = context.getString(R.string.company);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.company)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.START, 6, null));
            string = context.getString(R.string.branch);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.branch)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.START, 6, null));
            string = context.getString(R.string.distance);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.distance)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.END, 6, null));
            string = context.getString(R.string.working_duration);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.working_duration)");
            titleItems.add(new TitleItem(string, 0, false, 0, 14, null));
            string = context.getString(R.string.average_fuel_consumption);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.stri…average_fuel_consumption)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.END, 6, null));
            string = context.getString(R.string.fuel_consumption_based_on);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.stri…uel_consumption_based_on)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.START, 6, null));
            string = context.getString(R.string.fuel_consumption);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.fuel_consumption)");
            titleItems.add(new TitleItem(string, 0, false, Gravity.END, 6, null));

            return titleItems;
        }
    }
}
