/*
 * Feeds an auto-complete box with device models: allItems holds every model given to setItems,
 * shown holds those the last filter pass kept, and counting, lookup and row ids all read shown.
 * The filter matches names by substring after lowering both sides with the English locale, builds
 * a fresh list and swaps it into shown when published. Picking a suggestion writes its name into
 * the box through convertResultToString.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The device-model suggestions of Add Device's model box: the models whose name contains the
 * typed text, ignoring case. Positions are those of the shown (filtered) list.
 */
public class ModelSuggestionAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private ArrayList<AddDeviceSpinnerItem> allItems = new ArrayList<>();
    private ArrayList<AddDeviceSpinnerItem> shown = new ArrayList<>();
    private Filter filter;

    public ModelSuggestionAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<AddDeviceSpinnerItem> items) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; shown
        // restarts unfiltered.
        allItems = new ArrayList<>(items);
        shown = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void clear() {
        allItems = new ArrayList<>();
        shown = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public AddDeviceSpinnerItem getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the model's own id, not its position, so a selection reports which model
        // was picked.
        return shown.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Takes the reference once; setItems and clear replace allItems with a new
                    // list instead of changing it, so this pass, which runs off the main thread,
                    // walks one fixed list.
                    ArrayList<AddDeviceSpinnerItem> source = allItems;
                    ArrayList<AddDeviceSpinnerItem> matches = new ArrayList<>();
                    // A null or blank query becomes "", which every name contains, so all models
                    // are kept; "  GT " becomes "gt" and keeps "GT06" and "MGT-1".
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ENGLISH);
                    for (AddDeviceSpinnerItem item : source) {
                        if (item.getName().toLowerCase(Locale.ENGLISH).contains(query)) {
                            matches.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (ArrayList<AddDeviceSpinnerItem>) results.values;
                    if (results.count > 0) notifyDataSetChanged();
                    else notifyDataSetInvalidated();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // The text put into the box when a suggestion is chosen is the model name, not
                    // the item's toString.
                    return ((AddDeviceSpinnerItem) resultValue).getName();
                }
            };
        }
        return filter;
    }
}
