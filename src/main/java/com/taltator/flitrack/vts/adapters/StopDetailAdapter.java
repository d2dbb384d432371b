/*
 * Shows each stop of a stop report as one lay_stop_detail_item row through RowsAdapter. bind puts
 * localized labels in front of the stop number and the arrival and departure times, while the
 * duration and location go in unchanged.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.StopReportDetailItem;

/**
 * Rows of the stop detail: the stop's number and place, its arrival and departure, and how long
 * the vehicle stood there.
 */
public class StopDetailAdapter extends RowsAdapter<StopReportDetailItem> {

    public StopDetailAdapter(Context context) {
        super(context, R.layout.lay_stop_detail_item);
    }

    /**
     * Values join their labels by concat: stop "3" reads as the stop-number label, a space and
     * "3", and the arrival as the start-time label, ": " and the time.
     */
    @Override
    protected void bind(View row, StopReportDetailItem stop) {
        ((TextView) row.findViewById(R.id.tv_stop_no)).setText(
                context.getString(R.string.master_report_stop_no).concat(" ").concat(stop.getStopNo()));
        ((TextView) row.findViewById(R.id.tv_stop_duration)).setText(stop.getDuration());
        ((TextView) row.findViewById(R.id.tv_stop_location)).setText(stop.getLocation());
        ((TextView) row.findViewById(R.id.tv_stop_arrival)).setText(
                context.getString(R.string.master_report_start_time).concat(": ").concat(stop.getArrival()));
        ((TextView) row.findViewById(R.id.tv_stop_departure)).setText(
                context.getString(R.string.master_report_end_time).concat(": ").concat(stop.getDeparture()));
    }
}
