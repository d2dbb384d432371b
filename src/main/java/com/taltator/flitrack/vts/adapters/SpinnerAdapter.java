package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;

import java.util.ArrayList;

/**
 * Spinner adapter showing the names of AddDeviceSpinnerItem entries (the Add Device spinners and
 * the port spinners). The clear methods put back the placeholder entries a list starts with.
 */
public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AddDeviceSpinnerItem> items = new ArrayList<>();

    public SpinnerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<AddDeviceSpinnerItem> items) {
        // Keeps the caller's list, not a copy. getItems hands back this same list, and a change
        // through either shows after the next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<AddDeviceSpinnerItem> getItems() {
        return items;
    }

    /** Back to the "select" and "add new" entries of a list that can take a new name. */
    public void clear() {
        ArrayList<AddDeviceSpinnerItem> placeholders = new ArrayList<>();
        // Both placeholders carry id 0, so getItemId gives 0 for each and only the position tells
        // them apart.
        placeholders.add(new AddDeviceSpinnerItem(0, context.getString(R.string.select)));
        placeholders.add(new AddDeviceSpinnerItem(0, context.getString(R.string.add_new)));
        setItems(placeholders);
    }

    /** Back to the "select" entry alone. */
    public void resetItems() {
        ArrayList<AddDeviceSpinnerItem> placeholders = new ArrayList<>();
        placeholders.add(new AddDeviceSpinnerItem(0, context.getString(R.string.select)));
        setItems(placeholders);
    }

    /** No entries at all. */
    public void clearAll() {
        // Leaves the spinner empty: getCount is 0 and nothing can be selected.
        setItems(new ArrayList<>());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AddDeviceSpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows simple_spinner_item, and the open list uses the dropdown layout
        // below.
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Both layouts are a bare TextView, hence the cast. A reused view only gets new text.
     */
    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
