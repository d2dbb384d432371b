package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.taltator.cartrack.vts.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltator.flitrack.vts.models.MapTypeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: messages, keyboard, locale and time formats; an
 * instance applies the stored map settings.
 */
public class AppHelper2 {

    private final Context context;

    public AppHelper2(Context context) {
        this.context = context;
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whether this device has a locale for the language code, e.g. "ar". */
    public static boolean isLocaleAvailable(String language) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equalsIgnoreCase(language)) return true;
        }
        return false;
    }

    public static boolean isSupportedLanguage(String language) {
        return isLocaleAvailable(language);
    }

    /** The time pattern for the user's clock setting: "12" gives a 12-hour clock, else 24-hour. */
    public static String getTimeFormat(String timeFormat) {
        return "12".equals(timeFormat) ? "hh:mm:ss a" : "HH:mm:ss";
    }

    /**
     * Chooses the map the app draws with: the stored selection if there is one, else the default
     * of the maps the server offered (mapId 1 is Google Maps, any other OSM).
     */
    public void loadMapProvider() {
        AppPreferences session = AppPreferences.getInstance(context);
        Gson gson = new Gson();
        MapTypeBean selected = gson.fromJson(session.getMapProvider(), MapTypeBean.class);
        if (selected == null) {
            ArrayList<MapTypeBean> maps = gson.fromJson(session.getMapTypeJson(),
                    new TypeToken<ArrayList<MapTypeBean>>() {}.getType());
            if (maps == null || maps.isEmpty()) return;
            selected = maps.get(0);
            for (MapTypeBean map : maps) {
                if (map.isDefaultMap()) selected = map;
            }
            session.setSelectedMapType(gson.toJson(selected));
        }
        VTSApplication.instance.setMapProvider(selected.getMapId() == 1
                ? MapProvider.MAP_PROVIDER_GOOGLE : MapProvider.MAP_PROVIDER_OSM);
    }

    public void initialize() {
        loadMapProvider();
    }

    // ---- master reports ----

    /** Now, in the device's calendar. */
    public static Calendar getCalendar(Context context) {
        return Calendar.getInstance();
    }

    /** A date format of the pattern (e.g. the user's "dd-MM-yyyy"), with English names. */
    public static SimpleDateFormat getDateFormat(Context context, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    public static SimpleDateFormat createDateFormat(Context context, String pattern) {
        return getDateFormat(context, pattern);
    }

    /** The moment in the pattern, e.g. "dd-MM-yyyy HH:mm:ss" as the server reads it. */
    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    public static String formatTimestamp(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    public static String getFormatDate(String pattern, Long millis) {
        return formatDate(pattern, millis);
    }

    /** The first second of the moment's day, as the server reads it. */
    public static String formatStartOfDay(long millis) {
        return formatDate("dd-MM-yyyy", millis) + " 00:00:00";
    }

    /** The last second of the moment's day, as the server reads it. */
    public static String formatEndOfDay(long millis) {
        return formatDate("dd-MM-yyyy", millis) + " 23:59:59";
    }

    /**
     * The values of the ticked rows of a list, comma-separated, in row order ("" when none is
     * ticked); null when the list takes no ticks (no choice mode yet).
     */
    public static String getSelectedIds(ListView list, ArrayList<String> values) {
        SparseBooleanArray checked = list.getCheckedItemPositions();
        if (checked == null) return null;
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i) && checked.keyAt(i) < values.size()) selected.add(values.get(checked.keyAt(i)));
        }
        return TextUtils.join(",", selected);
    }

    public static String getCheckedValues(ListView list, ArrayList<String> values) {
        return getSelectedIds(list, values);
    }

    /** The texts of the ticked rows, comma-separated. */
    public static String getCheckedItems(ListView list) {
        ArrayList<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (list.isItemChecked(i)) texts.add(String.valueOf(adapter.getItem(i)));
        }
        return TextUtils.join(",", texts);
    }

    public static void showMessage(Context context, String message) {
        showShortToast(context, message);
    }

    /** A short toast at the top of the screen. */
    public static void showToastTop(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /** Whether the user's time format is a 24-hour clock. */
    public static boolean is24HourFormat(Context context) {
        return AppPreferences.getInstance(context).getTimeFormat().contains("H");
    }

    /**
     * A report range: the end not before the start and at most seven whole days after it; else
     * a toast says which rule failed.
     */
    public static boolean isRangeValid(Calendar from, Calendar to, Context context) {
        long diff = to.getTimeInMillis() - from.getTimeInMillis();
        if (diff / DateUtils.MINUTE_IN_MILLIS < 0) {
            showLongToast(context, context.getString(R.string.to_date_must_be_grater_then_from_date));
            return false;
        } else if (diff / DateUtils.DAY_IN_MILLIS > 7) {
            showLongToast(context, context.getString(R.string.date_difference_not_allow_more_then_seven_day));
            return false;
        }
        return true;
    }
}
