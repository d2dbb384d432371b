/*
 * Shows GPS devices as an expandable list in which each group row is one device (vehicle number
 * and name, status dot, expand arrow) and its single child row lists the device's details with an
 * edit button. setItems sets the visible list and adds to a full list. The filter searches that
 * full list by vehicle number or location on a worker thread, then swaps the visible list on the
 * UI thread. The last query is kept so group rows can paint the matching part of the vehicle
 * number red and bold.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.GpsDeviceItem;

import java.util.ArrayList;
import java.util.Locale;

public class GpsDeviceOverviewAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * The list currently shown: the list last passed to setItems, a filtered copy, or allItems
     * itself after an empty query.
     */
    private ArrayList<GpsDeviceItem> items;
    /**
     * Every item added since the last clearItems; the filter always searches this list.
     */
    private final ArrayList<GpsDeviceItem> allItems;
    private Context context;
    private GpsDeviceEditListener editListener;
    private GpsDeviceFilter deviceFilter;
    /**
     * Label of the group row most recently inflated; highlightMatch writes into it, so
     * getGroupView must set it before calling highlightMatch.
     */
    private TextView groupText;
    /**
     * Lowercased text of the last filter query; it starts empty, and every vehicle number contains
     * the empty string.
     */
    private String filterQuery = "";
    int matchStart, matchEnd;

    public GpsDeviceOverviewAdapter(Context context, GpsDeviceEditListener listener) {
        this.context = context;
        editListener = listener;
        items = new ArrayList<>();
        allItems = new ArrayList<>();
    }

    /**
     * Red colour and bold style cover the same range, and the label is then given the spanned
     * copy.
     */
    private void highlightMatch(Spannable spannable, int start, int end) {
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        groupText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Also empties whichever list items refers to, which can be the caller's own list from
     * setItems.
     */
    public void clearItems() {
        items.clear();
        allItems.clear();
        notifyDataSetChanged();
    }

    /**
     * allItems grows with every call: setItems with 3 devices then with 2 shows 2 rows, but the
     * filter searches 5; only clearItems resets it.
     */
    public void setItems(ArrayList<GpsDeviceItem> items) {
        this.items = items;
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every group has exactly one child, so the child is the group's own device and
        // childPosition is ignored.
        return items.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    static class MyChildViewHolder {
        FloatingActionButton fabEdit;
        TextView tvVehicleNumber;
        TextView tvVehicleName;
        TextView tvSimNumber;
        TextView tvCreatedDate;
        TextView tvActivateDate;
        TextView tvTotalPort;
        TextView tvCompany;
        TextView tvLocation;
        TextView tvDeviceModel;
        TextView tvImeiNumber;

        MyChildViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MyChildViewHolder viewHolder;
        // The holder is built once per inflated child view and kept as its tag, so recycled views
        // skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lay_child_gps_device, parent, false);
            viewHolder = new MyChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyChildViewHolder) convertView.getTag();
        }
        GpsDeviceItem item = items.get(groupPosition);
        // Every getter used below must return non-null, since String.concat throws
        // NullPointerException on a null argument.
        viewHolder.tvVehicleNumber.setText(":  ".concat(item.getVehicleNo()));
        viewHolder.tvVehicleName.setText(":  ".concat(item.getVehicleName()));
        viewHolder.tvSimNumber.setText(":  ".concat(item.getSimNumber()));
        viewHolder.tvCreatedDate.setText(":  ".concat(item.getCreatedDate()));
        viewHolder.tvActivateDate.setText(":  ".concat(item.getActivationDate()));
        viewHolder.tvTotalPort.setText(":  ".concat(item.getTotalPort()));
        viewHolder.tvCompany.setText(":  ".concat(item.getCompany()));
        viewHolder.tvLocation.setText(":  ".concat(item.getLocation()));
        viewHolder.tvDeviceModel.setText(":  ".concat(item.getDeviceModel()));
        viewHolder.tvImeiNumber.setText(":  ".concat(item.getImeiNumber()));

        // The listener is replaced on each bind, so a recycled view reports the device it shows
        // now, not an earlier one.
        viewHolder.fabEdit.setOnClickListener(v -> {
            if (editListener != null) {
                editListener.onEditClick(item);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Filter getFilter() {
        if (deviceFilter == null) {
            deviceFilter = new GpsDeviceFilter();
        }
        return deviceFilter;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh view is inflated on every call; the passed convertView is not reused.
        convertView = inflater.inflate(R.layout.lay_group_gps_device, parent, false);
        groupText = convertView.findViewById(R.id.tv_group);
        ImageView imgStatus = convertView.findViewById(R.id.img_status);
        ImageView imgIndicator = convertView.findViewById(R.id.img_indicator);
        GpsDeviceItem item = items.get(groupPosition);
        groupText.setText(item.getVehicleNo().concat(" - ").concat(item.getVehicleName()));
        // The match is looked for in the lowercased number, but the displayed text begins with
        // that number, so the same offsets mark the right span.
        String vehicleNumber = items.get(groupPosition).getVehicleNo().toLowerCase(Locale.ENGLISH);
        // The filter's worker thread may rewrite filterQuery meanwhile, so it is read once here.
        String filterQuery = this.filterQuery;
        // Example: number "MH12AB" with query "12" gives "mh12ab", matchStart 2 and matchEnd 4, so
        // "12" turns red and bold.
        if (vehicleNumber.contains(filterQuery)) {
            matchStart = vehicleNumber.indexOf(filterQuery);
            matchEnd = matchStart + filterQuery.length();
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(groupText.getText());
            highlightMatch(spannable, matchStart, matchEnd);
        }

        // Only the exact string "true" shows the green dot; any other value, other letter case
        // included, shows red.
        imgStatus.setImageResource(item.getStatus().equals("true") ? R.drawable.green_dot : R.drawable.red_dot);
        imgIndicator.setImageResource(isExpanded ? R.drawable.ic_up_arrow : R.drawable.ic_down_arrow);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GpsDeviceFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Saved for getGroupView even when empty; this method runs on the filter's worker
            // thread.
            filterQuery = charSequence.toString().toLowerCase(Locale.ENGLISH);
            FilterResults results = new FilterResults();
            if (charSequence.length() > 0) {
                ArrayList<GpsDeviceItem> filters = new ArrayList<>();
                String query = charSequence.toString().toLowerCase();
                for (int i = 0, l = allItems.size(); i < l; i++) {
                    // A match in either field keeps the device, in allItems order, but group rows
                    // highlight only matches in the vehicle number.
                    if (allItems.get(i).getVehicleNo().toLowerCase().contains(query) || allItems.get(i).getLocation().toLowerCase().contains(query)) {
                        filters.add(allItems.get(i));
                    }
                }
                results.count = filters.size();
                results.values = filters;
            } else {
                results.count = allItems.size();
                // An empty query returns allItems itself, not a copy, so items and allItems then
                // share one list.
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Runs on the UI thread, after performFiltering; notifyDataSetChanged makes the list
            // redraw every group from the new items.
            items = (ArrayList<GpsDeviceItem>) results.values;
            notifyDataSetChanged();
        }
    }

    public interface GpsDeviceEditListener {
        void onEditClick(GpsDeviceItem item);
    }
}
