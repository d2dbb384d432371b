package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.AlertDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the alert report: vehicle number, alert type, time and location of each alert.
 */
public class AlertAdapter extends BaseAdapter {

    private final Context context;
    private final List<AlertDetailItem> items = new ArrayList<>();

    public AlertAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<AlertDetailItem> alerts) {
        items.clear();
        items.addAll(alerts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AlertDetailItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.lay_alert_item, parent, false);
        AlertDetailItem alert = items.get(position);
        ((TextView) row.findViewById(R.id.tv_alert_vehicle)).setText(alert.getVehicle_number());
        ((TextView) row.findViewById(R.id.tv_alert_type)).setText(alert.getAlert_type());
        ((TextView) row.findViewById(R.id.tv_alert_time)).setText(alert.getAlert_datetime());
        ((TextView) row.findViewById(R.id.tv_alert_location)).setText(alert.getLocation());
        return row;
    }
}
