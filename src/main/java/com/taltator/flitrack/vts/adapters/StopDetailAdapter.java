package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.StopReportDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the stop detail: the stop's number and place, its arrival and departure, and how long
 * the vehicle stood there.
 */
public class StopDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<StopReportDetailItem> items = new ArrayList<>();

    public StopDetailAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<StopReportDetailItem> stops) {
        items.clear();
        items.addAll(stops);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.lay_stop_detail_item, parent, false);
        StopReportDetailItem stop = items.get(position);
        ((TextView) row.findViewById(R.id.tv_stop_no)).setText(
                context.getString(R.string.master_report_stop_no).concat(" ").concat(stop.getStopNo()));
        ((TextView) row.findViewById(R.id.tv_stop_duration)).setText(stop.getDuration());
        ((TextView) row.findViewById(R.id.tv_stop_location)).setText(stop.getLocation());
        ((TextView) row.findViewById(R.id.tv_stop_arrival)).setText(
                context.getString(R.string.master_report_start_time).concat(": ").concat(stop.getArrival()));
        ((TextView) row.findViewById(R.id.tv_stop_departure)).setText(
                context.getString(R.string.master_report_end_time).concat(": ").concat(stop.getDeparture()));
        return row;
    }
}
