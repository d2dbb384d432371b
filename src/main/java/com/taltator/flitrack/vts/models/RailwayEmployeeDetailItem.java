/*
 * Holds one stop from an employee's stop detail, filled by Gson, and turns it into a row for the
 * report overview table. The static Companion builds five headers and getTableRowData builds five
 * cells in the same order: stop number, start time, stop duration, end time and location. Header i
 * therefore labels cell i. employeeId is read and written through its accessors but has no column.
 */
package com.taltator.flitrack.vts.models;

import android.content.Context;
import android.view.Gravity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;
import com.taltator.cartrack.vts.R;

import java.util.ArrayList;

public final class RailwayEmployeeDetailItem implements TableRowData {

    @Expose
    @SerializedName("employee_id")
    private int employeeId;

    @Expose
    @SerializedName("stop_no")
    private int stopNo;

    /**
     * String fields default to empty, so a missing JSON key gives an empty cell instead of null.
     */
    @Expose
    @SerializedName("location")
    private String location = "";

    @Expose
    @SerializedName("end_time")
    private String endTime = "";

    @Expose
    @SerializedName("stop_duration")
    private String stopDuration = "";

    @Expose
    @SerializedName("start_time")
    private String startTime = "";


    /**
     * Single static instance for the header builder, reached as
     * RailwayEmployeeDetailItem.Companion.getTitleItems(context).
     */
    public final static Companion Companion = new Companion();

    public final static class Companion {

        private Companion() {

        }

        /**
         * Returns a new list of five headers from string resources. Keep its order in step with
         * getTableRowData, since the table pairs headers and cells by position.
         */
        public final ArrayList<TitleItem> getTitleItems(Context context) {
            final ArrayList<TitleItem> list = new ArrayList<>();

            // The stop number header alone uses Gravity.CENTER, and the location header alone uses
            // Gravity.START.
            String string = context.getString(R.string.master_report_stop_no);
            list.add(new TitleItem(string, 80, false, Gravity.CENTER, 4, null));

            string = context.getString(R.string.master_report_start_time);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            string = context.getString(R.string.master_report_stop_duration);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            string = context.getString(R.string.master_report_end_time);
            list.add(new TitleItem(string, 0, false, 0, 14, null));

            string = context.getString(R.string.master_report_location);
            list.add(new TitleItem(string, 200, false, Gravity.START, 4, null));

            return list;
        }
    }

    /**
     * Builds a fresh list per call. stopNo is converted with String.valueOf, so stop 3 gives "3",
     * and the string fields are passed through unchanged.
     */
    @Override
    public ArrayList<String> getTableRowData() {
        final ArrayList<String> list = new ArrayList<>();
        list.add( String.valueOf(getStopNo()) );
        list.add( startTime );
        list.add( stopDuration );
        list.add( endTime );
        list.add( location );
        return list;
    }


    /*Setter getter*/

    public final int getEmployeeId() {
        return employeeId;
    }

    public final int getStopNo() {
        return stopNo;
    }

    public final String getLocation() {
        return location;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final String getStopDuration() {
        return stopDuration;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setEmployeeId( int employeeId ) {
        this.employeeId = employeeId;
    }

    public final void setStopNo( int stopNo ) {
        this.stopNo = stopNo;
    }

    public final void setLocation( String location ) {
        this.location = location;
    }

    public final void setEndTime( String endTime ) {
        this.endTime = endTime;
    }

    public final void setStopDuration( String stopDuration ) {
        this.stopDuration = stopDuration;
    }

    public final void setStartTime( String startTime ) {
        this.startTime = startTime;
    }
}
