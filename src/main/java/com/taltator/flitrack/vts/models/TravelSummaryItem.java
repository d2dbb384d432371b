/*
 * Gson fills the keyed fields from a travel summary reply, and the report table shows
 * getTitleItems as headers over the six cells of getTableRowData. The numeric fields become text
 * only there, with distanceUnit joined to the distance, and vehicleId is kept out of the cells.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.taltator.cartrack.vts.R;
import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;

import java.util.ArrayList;

/**
 * One row of the travel summary: one vehicle's travel over the chosen range, its distance (in
 * distanceUnit), running time ("HH:mm") and top and average speed. Its cells line up with
 * getTitleItems.
 */
public class TravelSummaryItem implements TableRowData {

    @SerializedName("VEHICLE_ID")
    private int vehicleId;

    @SerializedName("VEHICLE_NUMBER")
    private String vehicleNumber = "";

    @SerializedName("BRANCH")
    private String branch = "";

    /**
     * A missing DISTANCE, MAXSPEED or AVGSPEED key leaves zero, which still shows as a cell such
     * as "0.0 km", "0" or "0.0".
     */
    @SerializedName("DISTANCE")
    private double distance;

    @SerializedName("RUNNINGTIME")
    private String runningTime = "";

    @SerializedName("MAXSPEED")
    private int maxSpeed;

    @SerializedName("AVGSPEED")
    private double avgSpeed;

    /**
     * Used only in the distance cell; the two speed cells carry no unit.
     */
    @SerializedName("DISTANCE_UNIT")
    private String distanceUnit = "";

    /** Headers in the order of getTableRowData: vehicle, branch, distance, running time, max and average speed. */
    public static ArrayList<TitleItem> getTitleItems(Context context) {
        // Six headers in the same order and count as the cells of getTableRowData; a change to one
        // list needs the same change to the other.
        ArrayList<TitleItem> titleItems = new ArrayList<>();
        titleItems.add(new TitleItem(context.getString(R.string.vehicle_number), 140, false, 0, 8, null));
        titleItems.add(new TitleItem(context.getString(R.string.branch), 140, false, 0, 8, null));
        titleItems.add(new TitleItem(context.getString(R.string.distance), 0, false, 0, 10, null));
        titleItems.add(new TitleItem(context.getString(R.string.running), 0, false, 0, 10, null));
        titleItems.add(new TitleItem(context.getString(R.string.master_report_max_speed), 0, false, 0, 10, null));
        titleItems.add(new TitleItem(context.getString(R.string.master_report_avg_speed), 0, false, 0, 10, null));
        return titleItems;
    }

    @Override
    public ArrayList<String> getTableRowData() {
        ArrayList<String> cells = new ArrayList<>();
        cells.add(vehicleNumber);
        cells.add(branch);
        // 12.5 and "km" give "12.5 km", and a whole distance keeps its decimal part, such as "40.0
        // km".
        cells.add(distance + " " + distanceUnit);
        cells.add(runningTime);
        // maxSpeed is an int and prints with no decimals, such as "88", while avgSpeed is a double
        // and keeps its decimal part, so 42 gives "42.0".
        cells.add(String.valueOf(maxSpeed));
        cells.add(String.valueOf(avgSpeed));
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

    public double getDistance() {
        return distance;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }
}
