package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

/**
 * The live map's helpers: the map style, the permission check on an array (ScreenHelper's takes
 * varargs) and the checked rows of its filter lists.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** Shows the Google map in the map type chosen in the session. */
    public static void setMapStyle(Context context, GoogleMap map) {
        // A null context does nothing, so a map callback that arrives after the screen has gone
        // needs no check.
        if (context != null) new ScreenHelper(context).applyMapType(map);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return ScreenHelper.hasPermissions(context, permissions);
    }

    /**
     * The values of the checked rows (the value list is in row order), comma-separated; null when
     * no row is checked.
     */
    public static String getSelectedIds(ListView listView, ArrayList<String> values) {
        // SparseBooleanArray also keeps unchecked rows, as false, so each value is tested.
        // Positions beyond the value list are skipped.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked == null) return null;
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i) && checked.keyAt(i) < values.size()) selected.add(values.get(checked.keyAt(i)));
        }
        // Null when no row is checked, where ScreenHelper.getSelectedIds gives "".
        return selected.isEmpty() ? null : TextUtils.join(",", selected);
    }
}
