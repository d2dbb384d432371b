package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The map-type spinner's items: the names of the chosen map's types, in the order of its types.
 */
public class MapTypeSpinnerAdapter extends RowsAdapter<String> {

    public MapTypeSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The closed spinner draws with simple_spinner_item through RowsAdapter, and the open list
        // with this layout. Both are a single TextView, which bind casts to.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        bind(row, getItem(position));
        return row;
    }

    @Override
    protected void bind(View row, String item) {
        ((TextView) row).setText(item);
    }
}
