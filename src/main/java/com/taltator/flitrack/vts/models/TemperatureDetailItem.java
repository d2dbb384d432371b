/*
 * Holds one temperature report entry that Gson reads from JSON, and lays it out as one table row.
 * Companion.getTitleItems returns seven headers and getTableRowData returns seven cells in the
 * same order, from date first to end location last. Any column change has to be made in both
 * places. Readings and distance are stored as numbers and are only joined to their unit strings
 * when the row is built.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;
import com.taltator.cartrack.vts.R;

import java.io.Serializable;
import java.util.ArrayList;

public final class TemperatureDetailItem implements Serializable,TableRowData {
    /**
     * The private constructor makes this the only Companion instance. Callers use
     * TemperatureDetailItem.Companion.getTitleItems(context).
     */
    public static final Companion Companion = new Companion();
    @Expose
    @SerializedName("end_location")
    private String endLocation = "";

    @Expose
    @SerializedName("date")
    private String date = "";
    /**
     * millis, port_id and port_name are stored and readable through getters, but they do not
     * appear in the row built below.
     */
    @Expose
    @SerializedName("millis")
    private long millis;
    @Expose
    @SerializedName("max_temp")
    private double maxTemp;
    @Expose
    @SerializedName("avg_temp")
    private double avgTemp;
    @Expose
    @SerializedName("start_location")
    private String startLocation = "";
    @Expose
    @SerializedName("min_temp")
    private double minTemp;
    @Expose
    @SerializedName("port_name")
    private String portName = "";

    @Expose
    @SerializedName("distance")
    private double distance;
    @Expose
    @SerializedName("temperature_unit")
    private String temperatureUnit = "";
    @Expose
    @SerializedName("port_id")
    private int portId;
    @Expose
    @SerializedName("distance_unit")
    private String distanceUnit = "";


    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a new list on each call, with header text read from the Context's resources. The
         * average temperature header and both location headers pass 200 and 12 as the second and
         * fifth arguments. The rest pass 0 and 14.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            String dateTitle = context.getString(R.string.master_report_date);
            titleItems.add(new TitleItem(dateTitle, 0, false, 0, 14, null));
            String distanceTitle = context.getString(R.string.master_report_distance);
            titleItems.add(new TitleItem(distanceTitle, 0, false, 0, 14, null));
            String avgTempTitle = context.getString(R.string.master_report_avg_temprature);
            titleItems.add(new TitleItem(avgTempTitle, 200, false, 0, 12, null));
            String minTempTitle = context.getString(R.string.master_report_min_temprature);
            titleItems.add(new TitleItem(minTempTitle, 0, false, 0, 14, null));
            String maxTempTitle = context.getString(R.string.master_report_max_temprature);
            titleItems.add(new TitleItem(maxTempTitle, 0, false, 0, 14, null));
            String startLocationTitle = context.getString(R.string.master_report_start_location);
            titleItems.add(new TitleItem(startLocationTitle, 200, false, 0, 12, null));
            String endLocationTitle = context.getString(R.string.master_report_end_location);
            titleItems.add(new TitleItem(endLocationTitle, 200, false, 0, 12, null));
            return titleItems;
        }
    }

    public final double getAvgTemp() {
        return this.avgTemp;
    }

    public final String getDate() {
        return this.date;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final String getDistanceUnit() {
        return this.distanceUnit;
    }

    public final String getEndLocation() {
        return this.endLocation;
    }

    public final double getMaxTemp() {
        return this.maxTemp;
    }

    public final long getMillis() {
        return this.millis;
    }

    public final double getMinTemp() {
        return this.minTemp;
    }

    public final int getPortId() {
        return this.portId;
    }

    public final String getPortName() {
        return this.portName;
    }

    public final String getStartLocation() {
        return this.startLocation;
    }

    /**
     * Distance is joined to its unit with a space, but temperatures are joined with none. Distance
     * 15.2 with "km" gives "15.2 km", while avgTemp 23.5 with "°C" gives "23.5°C". Doubles use
     * Java's default conversion, so 20 shows as "20.0". An empty temperatureUnit leaves the bare
     * number, and a null unit appends "null".
     */
    @Override
    public ArrayList<String> getTableRowData() {
        ArrayList<String> row = new ArrayList<>();
        row.add(this.date);
        row.add(distance + " " + distanceUnit);
        row.add(avgTemp + temperatureUnit);
        row.add(minTemp + temperatureUnit);
        row.add(maxTemp + temperatureUnit);
        row.add(startLocation);
        row.add(endLocation);
        return row;
    }

    public final String getTemperatureUnit() {
        return this.temperatureUnit;
    }

    public final void setAvgTemp(double avgTemp) {
        this.avgTemp = avgTemp;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public final void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public final void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public final void setMillis(long millis) {
        this.millis = millis;
    }

    public final void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public final void setPortId(int portId) {
        this.portId = portId;
    }

    public final void setPortName(String portName) {
        this.portName = portName;
    }

    public final void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public final void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
