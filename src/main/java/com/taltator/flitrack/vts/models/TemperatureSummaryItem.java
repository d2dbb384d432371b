/*
 * Gson fills the keyed fields from a temperature summary reply. The report table takes its headers
 * from the single Companion instance and each row from getTableRowData, which joins every number
 * to its unit. objectId and portId travel with the row but are not among its cells.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;
import android.view.Gravity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltator.cartrack.vts.R;
import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the temperature summary: one temperature port of one object over the chosen range.
 * Its seven cells line up with the seven headers of Companion.getTitleItems. The object and port
 * ids are what the detail screen asks the server for.
 */
public final class TemperatureSummaryItem implements Serializable, TableRowData {

    /**
     * The only Companion instance, since its constructor is private; callers reach the headers as
     * TemperatureSummaryItem.Companion.getTitleItems(context).
     */
    public static final Companion Companion = new Companion();

    @Expose
    @SerializedName("object_id")
    private String objectId = "";

    @Expose
    @SerializedName("object_name")
    private String objectName = "";

    /**
     * A missing key leaves this field and the readings below at zero, and a zero reading still
     * becomes a cell such as "0.0C".
     */
    @Expose
    @SerializedName("port_id")
    private int portId;

    @Expose
    @SerializedName("avg_temp")
    private double avgTemp;

    @Expose
    @SerializedName("min_temp")
    private double minTemp;

    @Expose
    @SerializedName("max_temp")
    private double maxTemp;

    @Expose
    @SerializedName("distance")
    private double distance;

    @Expose
    @SerializedName("start_location")
    private String startLocation = "";

    @Expose
    @SerializedName("end_location")
    private String endLocation = "";

    @Expose
    @SerializedName("temperature_unit")
    private String temperatureUnit = "";

    @Expose
    @SerializedName("distance_unit")
    private String distanceUnit = "";

    public static final class Companion {
        private Companion() {
        }

        /** Headers in the order of getTableRowData: object, average, minimum, maximum, distance, start and end location. */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            // Seven headers that match the seven cells of getTableRowData in order; a change to
            // one list needs the same change to the other.
            ArrayList<TitleItem> titleItems = new ArrayList<>();
            titleItems.add(new TitleItem(context.getString(R.string.master_report_object), 160, false, Gravity.START, 4, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_avg_temprature), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_min_temprature), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_max_temprature), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_distance), 0, false, 0, 14, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_start_location), 200, false, 0, 12, null));
            titleItems.add(new TitleItem(context.getString(R.string.master_report_end_location), 200, false, 0, 12, null));
            return titleItems;
        }
    }

    @Override
    public ArrayList<String> getTableRowData() {
        ArrayList<String> row = new ArrayList<>();
        row.add(objectName);
        // Joining a double to text keeps its decimal part and puts no space before the unit. For
        // example, 23.5 with "C" gives "23.5C" and 24 gives "24.0C", while an empty unit leaves
        // just "24.0".
        row.add(avgTemp + temperatureUnit);
        row.add(minTemp + temperatureUnit);
        row.add(maxTemp + temperatureUnit);
        // Unlike the temperatures, the distance gets a space before its unit, so 12.5 and "km"
        // give "12.5 km". A value of ten million or more prints in exponent form, such as "1.0E7
        // km".
        row.add(distance + " " + distanceUnit);
        row.add(startLocation);
        row.add(endLocation);
        return row;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public int getPortId() {
        return portId;
    }

    public double getAvgTemp() {
        return avgTemp;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public double getDistance() {
        return distance;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public String getEndLocation() {
        return endLocation;
    }
}
