/*
 * An ArrayAdapter over remembered logins, drawn in the platform's one-line drop-down rows, where
 * the row text is the item's toString.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.taltator.flitrack.vts.models.AutoCorrectItem;

import java.util.ArrayList;

/**
 * Suggests remembered user names while the user types one.
 */
public class AutoCorrectAdapter extends ArrayAdapter<AutoCorrectItem> {

    public AutoCorrectAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
    }

    /**
     * Replaces the whole list, so a login no longer in the store also leaves the suggestions.
     */
    public void updateItems(ArrayList<AutoCorrectItem> items) {
        clear();
        addAll(items);
        notifyDataSetChanged();
    }
}
