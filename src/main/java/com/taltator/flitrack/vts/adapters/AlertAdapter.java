/*
 * Shows each alert as one lay_alert_item row through RowsAdapter, which inflates or reuses the row
 * and hands it to bind with the alert at that position. bind copies the vehicle number, alert
 * type, date-time and location into the row's four text views as given, with no formatting.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.AlertDetailItem;

/**
 * Rows of the alert report: vehicle number, alert type, time and location of each alert.
 */
public class AlertAdapter extends RowsAdapter<AlertDetailItem> {

    public AlertAdapter(Context context) {
        super(context, R.layout.lay_alert_item);
    }

    @Override
    protected void bind(View row, AlertDetailItem alert) {
        ((TextView) row.findViewById(R.id.tv_alert_vehicle)).setText(alert.getVehicle_number());
        ((TextView) row.findViewById(R.id.tv_alert_type)).setText(alert.getAlert_type());
        ((TextView) row.findViewById(R.id.tv_alert_time)).setText(alert.getAlert_datetime());
        ((TextView) row.findViewById(R.id.tv_alert_location)).setText(alert.getLocation());
    }
}
