package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the travel detail, one per day: the distance run (in the report's distance unit), the
 * time running, idle, stopped and inactive, the average and top speed and the day's alerts.
 */
public class TravelDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<TravelItem> items = new ArrayList<>();
    private String distanceUnit = "";

    public TravelDetailAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TravelItem> days, String distanceUnit) {
        items.clear();
        items.addAll(days);
        this.distanceUnit = distanceUnit == null ? "" : distanceUnit;
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TravelItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.lay_travel_detail_item, parent, false);
        TravelItem day = items.get(position);
        text(row, R.id.tv_travel_date, day.getDate());
        text(row, R.id.tv_travel_distance, (day.getRunningDistance() + " " + distanceUnit).trim());
        text(row, R.id.tv_travel_running, label(R.string.running, day.getRunningTime()));
        text(row, R.id.tv_travel_idle, label(R.string.idle, day.getIdleTime()));
        text(row, R.id.tv_travel_stop, label(R.string.stop, day.getStopDuration()));
        text(row, R.id.tv_travel_inactive, label(R.string.inactive, day.getInActiveTime()));
        text(row, R.id.tv_travel_avg_speed, label(R.string.master_report_avg_speed, day.getAvgSpeed()));
        text(row, R.id.tv_travel_max_speed, label(R.string.master_report_max_speed, day.getMaxSpeed()));
        text(row, R.id.tv_travel_alerts, label(R.string.alert, day.getAcAlert()));
        return row;
    }

    private String label(int label, String value) {
        return context.getString(label).concat(": ").concat(value);
    }

    private static void text(View row, int id, String value) {
        ((TextView) row.findViewById(id)).setText(value);
    }
}
