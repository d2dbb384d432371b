/*
 * Gson fills the five keyed fields from a stoppage summary reply, and the report table takes its
 * headers from getTitleItems and each row from getTableRowData. vehicleId travels with the row but
 * is not one of its cells.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.taltator.cartrack.vts.R;
import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;

import java.util.ArrayList;

/**
 * One row of the stoppage summary: one vehicle's stops over the chosen range, their number and
 * their total time ("HH:mm"). Its cells line up with getTitleItems.
 */
public class StoppageSummaryItem implements TableRowData {

    /**
     * Not among the cells of getTableRowData; only getVehicleId hands it out.
     */
    @SerializedName("VEHICLE_ID")
    private int vehicleId;

    /**
     * Gson leaves a field untouched when the reply lacks its key, so these empty defaults keep the
     * text cells from being null for a missing key.
     */
    @SerializedName("VEHICLE_NUMBER")
    private String vehicleNumber = "";

    @SerializedName("BRANCH")
    private String branch = "";

    @SerializedName("STOPS")
    private int stops;

    @SerializedName("DURATION")
    private String duration = "";

    /** Headers in the order of getTableRowData: vehicle, branch, stops, stop duration. */
    public static ArrayList<TitleItem> getTitleItems(Context context) {
        // Four headers for the four cells of getTableRowData; both lists must keep the same count
        // and order.
        ArrayList<TitleItem> titleItems = new ArrayList<>();
        titleItems.add(new TitleItem(context.getString(R.string.vehicle_number), 140, false, 0, 8, null));
        titleItems.add(new TitleItem(context.getString(R.string.branch), 140, false, 0, 8, null));
        titleItems.add(new TitleItem(context.getString(R.string.master_report_stopage_count), 0, false, 0, 10, null));
        titleItems.add(new TitleItem(context.getString(R.string.master_report_stop_duration), 0, false, 0, 10, null));
        return titleItems;
    }

    @Override
    public ArrayList<String> getTableRowData() {
        // A new list is built on each call. stops becomes text through String.valueOf, so 3 gives
        // "3", and duration is passed on exactly as the server sent it.
        ArrayList<String> cells = new ArrayList<>();
        cells.add(vehicleNumber);
        cells.add(branch);
        cells.add(String.valueOf(stops));
        cells.add(duration);
        return cells;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getBranch() {
        return branch;
    }

    public int getStops() {
        return stops;
    }

    public String getDuration() {
        return duration;
    }
}
