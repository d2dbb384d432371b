package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltator.flitrack.vts.models.MapTypeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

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

    // ---- forms and dates ----

    /** A short message at the bottom of the screen that holds the view. */
    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /** False, with the message shown on the anchor view, when the field holds no text. */
    public static boolean validateNotEmpty(TextView field, String message, View anchor) {
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            showSnackbar(anchor, message);
            return false;
        }
        return true;
    }

    /** Now, in the logged-in user's time zone (the device's when none is stored). */
    public static Calendar getCalendar(Context context) {
        return Calendar.getInstance(userTimeZone(context));
    }

    /** A date format of the pattern that reads and writes in the user's time zone. */
    public static SimpleDateFormat createDateFormat(Context context, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(userTimeZone(context));
        return format;
    }

    private static TimeZone userTimeZone(Context context) {
        String zone = AppPreferences.getInstance(context).getTimeZone();
        return TextUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
    }
}
