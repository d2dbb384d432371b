/*
 * Holds one timed temperature reading that Gson reads from JSON, and lays it out as a report table
 * row. Companion.getTitleItems returns six headers and getTableRowData returns six cells in
 * matching order, from time first to location last. The time is kept as a raw long and is only
 * formatted when read back through getTime.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.ScreenHelper;

import java.io.Serializable;
import java.util.ArrayList;

public final class TemperatureDetailSummaryItem implements Serializable, TableRowData {
    public static final Companion Companion = new Companion();
    @Expose
    @SerializedName("location")
    private String location = "";
    @Expose
    @SerializedName("time")
    private long time;
    @Expose
    @SerializedName("ignition_status")
    private String ignitionStatus = "";
    @Expose
    @SerializedName("temperature_value")
    private double temperatureValue;
    @Expose
    @SerializedName("temperature_unit")
    private String temperatureUnit = "";
    @Expose
    @SerializedName("speed")
    private double speed;
    @Expose
    @SerializedName("ac_status")
    private String acStatus = "";

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a new list on each call. The temperature value, AC status and location headers
         * pass a nonzero second argument (160, 200, 200) with 12. The others pass 0 with 14.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            String timeTitle = context.getString(R.string.master_report_temprature_time);
            titleItems.add(new TitleItem(timeTitle, 0, false, 0, 14, null));
            String temperatureValueTitle = context.getString(R.string.master_report_temprature_value);
            titleItems.add(new TitleItem(temperatureValueTitle, 160, false, 0, 12, null));
            String acStatusTitle = context.getString(R.string.master_report_temprature_ac_status);
            titleItems.add(new TitleItem(acStatusTitle, 200, false, 0, 12, null));
            String ignitionStatusTitle = context.getString(R.string.master_report_temprature_ignition_status);
            titleItems.add(new TitleItem(ignitionStatusTitle, 0, false, 0, 14, null));
            String speedTitle = context.getString(R.string.master_report_temprature_speed);
            titleItems.add(new TitleItem(speedTitle, 0, false, 0, 14, null));
            String locationTitle = context.getString(R.string.master_report_temprature_location);
            titleItems.add(new TitleItem(locationTitle, 200, false, 0, 12, null));
            return titleItems;
        }
    }

    public final String getAcStatus() {
        return this.acStatus;
    }

    public final String getIgnitionStatus() {
        return this.ignitionStatus;
    }

    public final String getLocation() {
        return this.location;
    }

    public final double getSpeed() {
        return this.speed;
    }

    /**
     * The first cell comes from getTime, so it holds the formatted clock time, not the stored
     * number. Temperature is joined to its unit with no space, so 4.5 and "°C" give "4.5°C". Speed
     * is printed alone without a unit, so 40 shows as "40.0".
     */
    @Override
    public ArrayList<String> getTableRowData() {
        ArrayList<String> row = new ArrayList<>();
        row.add(getTime());
        row.add(temperatureValue + temperatureUnit);
        row.add(acStatus);
        row.add(ignitionStatus);
        row.add(String.valueOf(speed));
        row.add(location);
        return row;
    }

    public final String getTemperatureUnit() {
        return this.temperatureUnit;
    }

    public final double getTemperatureValue() {
        return this.temperatureValue;
    }

    /**
     * Boxes the stored long and passes it to ScreenHelper.formatDate with a 24-hour
     * hours:minutes:seconds pattern. Because the result is text, calling setTime(t) and then
     * getTime() gives formatted text, not t.
     */
    public final String getTime() {
        return ScreenHelper.formatDate("HH:mm:ss", Long.valueOf(this.time));
    }

    public final void setAcStatus(String acStatus) {
        this.acStatus = acStatus;
    }

    public final void setIgnitionStatus(String ignitionStatus) {
        this.ignitionStatus = ignitionStatus;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setSpeed(double speed) {
        this.speed = speed;
    }

    public final void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public final void setTemperatureValue(double temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public final void setTime(long time) {
        this.time = time;
    }
}
