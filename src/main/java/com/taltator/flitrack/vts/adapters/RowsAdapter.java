/*
 * Base for simple list adapters that show every item with one layout: it keeps its own copy of the
 * items, counts and indexes into it, and in getView inflates the layout only when no row is
 * offered for reuse, then hands row and item to the subclass's bind. Item ids are the positions.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Rows of one layout over a list of items: the subclass fills a row from its item. */
public abstract class RowsAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final int layout;
    private final List<T> items = new ArrayList<>();

    protected RowsAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still shows its previous item, so bind has to set every view it fills.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        bind(row, items.get(position));
        return row;
    }

    /** Shows the item in the row. */
    protected abstract void bind(View row, T item);
}
