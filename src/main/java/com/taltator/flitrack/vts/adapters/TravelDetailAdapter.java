/*
 * Shows a travel report one day per row through RowsAdapter, with one distance unit held by the
 * adapter and applied to every row. The two-argument setItems stores the unit before loading the
 * days, so every row drawn afterwards already carries it; clearItems empties the rows but keeps
 * the unit. bind fills the date, the distance and seven labelled values.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.TravelItem;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the travel detail, one per day: the distance run (in the report's distance unit), the
 * time running, idle, stopped and inactive, the average and top speed and the day's alerts.
 */
public class TravelDetailAdapter extends RowsAdapter<TravelItem> {

    private String distanceUnit = "";

    public TravelDetailAdapter(Context context) {
        super(context, R.layout.lay_travel_detail_item);
    }

    public void setItems(List<TravelItem> days, String distanceUnit) {
        // A null unit is stored as "", so the distance then shows alone.
        this.distanceUnit = distanceUnit == null ? "" : distanceUnit;
        setItems(days);
    }

    public void clearItems() {
        setItems(Collections.<TravelItem>emptyList());
    }

    @Override
    protected void bind(View row, TravelItem day) {
        text(row, R.id.tv_travel_date, day.getDate());
        // The trim drops the trailing space when no unit is set: "12.5" with "km" gives "12.5 km",
        // with "" gives "12.5".
        text(row, R.id.tv_travel_distance, (day.getRunningDistance() + " " + distanceUnit).trim());
        text(row, R.id.tv_travel_running, label(R.string.running, day.getRunningTime()));
        text(row, R.id.tv_travel_idle, label(R.string.idle, day.getIdleTime()));
        text(row, R.id.tv_travel_stop, label(R.string.stop, day.getStopDuration()));
        text(row, R.id.tv_travel_inactive, label(R.string.inactive, day.getInActiveTime()));
        text(row, R.id.tv_travel_avg_speed, label(R.string.master_report_avg_speed, day.getAvgSpeed()));
        text(row, R.id.tv_travel_max_speed, label(R.string.master_report_max_speed, day.getMaxSpeed()));
        text(row, R.id.tv_travel_alerts, label(R.string.alert, day.getAcAlert()));
    }

    private String label(int label, String value) {
        return context.getString(label).concat(": ").concat(value);
    }

    private static void text(View row, int id, String value) {
        ((TextView) row.findViewById(id)).setText(value);
    }
}
