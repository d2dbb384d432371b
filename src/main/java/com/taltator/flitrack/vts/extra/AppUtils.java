package com.taltator.flitrack.vts.extra;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

/**
 * The live map's helpers under the names it calls them by; the work is ScreenHelper's where
 * ScreenHelper has it (ScreenHelper takes the permissions as varargs, the live map passes an array).
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** Shows the Google map in the map type chosen in the session. */
    public static void setMapStyle(Context context, GoogleMap map) {
        if (context != null) new ScreenHelper(context).applyMapType(map);
    }

    public static void showToast(Activity activity, String message) {
        ScreenHelper.showShortToast(activity, message);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return ScreenHelper.hasPermissions(context, permissions);
    }

    public static void hideKeyboard(Context context, View view) {
        ScreenHelper.hideKeyboard(context, view);
    }

    /**
     * The values of the checked rows (the value list is in row order), comma-separated; null when
     * no row is checked.
     */
    public static String getSelectedIds(ListView listView, ArrayList<String> values) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked == null) return null;
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i) && checked.keyAt(i) < values.size()) selected.add(values.get(checked.keyAt(i)));
        }
        return selected.isEmpty() ? null : TextUtils.join(",", selected);
    }

    /** The texts of the checked rows, comma-separated ("" when none is checked). */
    public static String getCheckedItemsText(ListView listView) {
        ArrayList<String> texts = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (listView.isItemChecked(i)) texts.add(String.valueOf(adapter.getItem(i)));
        }
        return TextUtils.join(",", texts);
    }
}
