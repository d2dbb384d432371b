package com.taltator.flitrack.vts.extra;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.SphericalUtil;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.MapTypeBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: messages, keyboard, locale and time formats; an
 * instance applies the stored map settings.
 */
public class ScreenHelper {

    /**
     * Kept as passed. A screen's context ties this instance, and any playing siren, to that
     * screen.
     */
    private final Context context;

    public ScreenHelper(Context context) {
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
            // Only the language is compared, with case ignored, so "ar" matches the Arabic locale
            // of any country.
            if (locale.getLanguage().equalsIgnoreCase(language)) return true;
        }
        return false;
    }

    /** A short snackbar on the screen that holds the view. */
    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /** The time pattern for the user's clock setting: "12" gives a 12-hour clock, else 24-hour. */
    public static String getTimeFormat(String timeFormat) {
        // Only exactly "12" gives the 12-hour pattern. Null or any other value gives the 24-hour
        // one.
        return "12".equals(timeFormat) ? "hh:mm:ss a" : "HH:mm:ss";
    }

    /**
     * Chooses the map the app draws with: the stored selection if there is one, else the default
     * of the maps the server offered (mapId 1 is Google Maps, any other OSM).
     */
    public void loadMapProvider() {
        AppPreferences session = AppPreferences.getInstance(context);
        Gson gson = new Gson();
        // Gson gives null for the empty text of no selection. Malformed JSON throws
        // JsonSyntaxException.
        MapTypeBean selected = gson.fromJson(session.getMapProvider(), MapTypeBean.class);
        if (selected == null) {
            ArrayList<MapTypeBean> maps = gson.fromJson(session.getMapTypeJson(),
                    new TypeToken<ArrayList<MapTypeBean>>() {}.getType());
            if (maps == null || maps.isEmpty()) return;
            // The first map is the fallback. If several are marked default, the last of them wins.
            selected = maps.get(0);
            for (MapTypeBean map : maps) {
                if (map.isDefaultMap()) selected = map;
            }
            // Storing the choice makes later calls take the first branch and skip the list.
            session.setSelectedMapType(gson.toJson(selected));
        }
        // VTSApplication.instance must exist by now. The provider is set for the whole app.
        VTSApplication.instance.setMapProvider(selected.getMapId() == 1
                ? MapProvider.MAP_PROVIDER_GOOGLE : MapProvider.MAP_PROVIDER_OSM);
    }

    /** A relay state or command "ON"/"OFF" (any case) in the app's words; any other value as it is. */
    public static String toOnOff(Context context, String value) {
        // A null value matches neither and comes back null.
        if ("ON".equalsIgnoreCase(value)) return context.getString(R.string.on);
        if ("OFF".equalsIgnoreCase(value)) return context.getString(R.string.off);
        return value;
    }

    // ---- maps ----

    /** Whether every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty permission list gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The point the distance (metres) away from the start in the bearing (degrees from north). */
    public static LatLng destinationPoint(LatLng start, double distance, double bearing) {
        // Assumes a spherical Earth; the bearing runs clockwise from north.
        return SphericalUtil.computeOffset(start, distance, bearing);
    }

    /** Of the points, the one farthest from the centre of the bounds (where a shape's label goes). */
    public static LatLng farthestPoint(LatLngBounds bounds, java.util.ArrayList<LatLng> points) {
        LatLng centre = bounds.getCenter();
        LatLng farthest = centre;
        // Starting at -1 lets the first point win even at distance 0. An empty list returns the
        // centre itself.
        double distance = -1;
        for (LatLng point : points) {
            double d = SphericalUtil.computeDistanceBetween(centre, point);
            if (d > distance) {
                distance = d;
                farthest = point;
            }
        }
        return farthest;
    }

    /** Whether the unit is a person or a weapon (drawn upright, whatever its heading). */
    public static boolean isPersonOrWeapon(String vehicleType) {
        return "person".equalsIgnoreCase(vehicleType) || "weapon".equalsIgnoreCase(vehicleType);
    }

    /**
     * Adds a label to the Google map: a marker whose icon is the text on white, with the padding
     * (dp) around it, standing on the point.
     */
    public static Marker addTextMarker(LatLng position, Context context, GoogleMap map, String text, int padding) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The size is 14 scaled by density only, so the system font size does not change the
        // label.
        paint.setTextSize(14 * density);
        paint.setColor(Color.BLACK);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // At least 1 px, so even empty text gives a bitmap of positive size; createBitmap throws
        // on a zero width or height.
        int pad = Math.max(1, (int) (padding * density));
        Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2 * pad, bounds.height() + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // drawText puts the baseline at y, and bounds.top is negative. For example, top -14 with
        // pad 3 puts the baseline at 17, so the text starts just inside the padding.
        canvas.drawText(text, pad - bounds.left, pad - bounds.top, paint);
        // Anchor (0.5, 1) puts the label's bottom centre on the position.
        return map.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 1f));
    }

    public static Marker addTextMarker(LatLng position, Context context, GoogleMap map, String text) {
        return addTextMarker(position, context, map, text, 2);
    }

    /** Shows the Google map in the map type chosen in the session (GoogleMap.MAP_TYPE_*). */
    public void applyMapType(GoogleMap map) {
        // The stored number goes straight to setMapType, so it must be a GoogleMap.MAP_TYPE_*
        // value. Here the OSM ids 2 and 3 would show satellite and terrain.
        if (map != null) map.setMapType(AppPreferences.getInstance(context).getMapType());
    }

    // ---- forms and dates ----

    /** False, with the message shown on the anchor view, when the field holds no text. */
    public static boolean validateNotEmpty(TextView field, String message, View anchor) {
        // Whitespace alone counts as empty.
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
        // Locale.ENGLISH keeps digits and month names in English whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(userTimeZone(context));
        return format;
    }

    private static TimeZone userTimeZone(Context context) {
        String zone = AppPreferences.getInstance(context).getTimeZone();
        // TimeZone.getTimeZone gives GMT for an id it does not know, not the device's zone.
        return TextUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
    }

    // ---- master reports ----

    /** The moment in the pattern, e.g. "dd-MM-yyyy HH:mm:ss" as the server reads it. */
    public static String formatDate(String pattern, long millis) {
        // Uses the device time zone, unlike createDateFormat.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /** The first second of the moment's day, as the server reads it. */
    public static String formatStartOfDay(long millis) {
        // The day is taken in the device time zone; the time of day is literal text.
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
        // SparseBooleanArray is sorted by position, so values come out in row order. Unticked rows
        // stay in it as false.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        if (checked == null) return null;
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i) && checked.keyAt(i) < values.size()) selected.add(values.get(checked.keyAt(i)));
        }
        return TextUtils.join(",", selected);
    }

    /** The texts of the ticked rows, comma-separated. */
    public static String getCheckedItems(ListView list) {
        ArrayList<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each row's text is its adapter item's toString.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (list.isItemChecked(i)) texts.add(String.valueOf(adapter.getItem(i)));
        }
        return TextUtils.join(",", texts);
    }

    /** A short toast at the top of the screen. */
    public static void showToastTop(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /** Whether the user's time format is a 24-hour clock. */
    public static boolean is24HourFormat(Context context) {
        // The default "HH:mm:ss" gives true; "hh:mm:ss a" gives false.
        return AppPreferences.getInstance(context).getTimeFormat().contains("H");
    }

    /**
     * A report range: the end not before the start and at most seven whole days after it; else
     * a toast says which rule failed.
     */
    public static boolean isRangeValid(Calendar from, Calendar to, Context context) {
        long diff = to.getTimeInMillis() - from.getTimeInMillis();
        // Integer division truncates toward zero. An end 30 s before the start gives -30000 /
        // 60000 = 0 and passes; only an end a minute or more before the start is refused.
        if (diff / DateUtils.MINUTE_IN_MILLIS < 0) {
            showLongToast(context, context.getString(R.string.to_date_must_be_grater_then_from_date));
            return false;
        } else if (diff / DateUtils.DAY_IN_MILLIS > 7) {
            showLongToast(context, context.getString(R.string.date_difference_not_allow_more_then_seven_day));
            return false;
        }
        return true;
    }

    // ---- settings ----

    /** Whether the field's text has a space in it (passwords may not). */
    public static boolean containsSpace(EditText field) {
        // Only the space character is checked, not tabs or other whitespace.
        return field.getText().toString().contains(" ");
    }

    /**
     * The app variants with fewer settings, told by a word in their application id: the retail
     * app, the personal tracker and the asset tag.
     */
    public static boolean isRetailVariant(String applicationId) {
        // Matches the word anywhere in the id. A null id throws NullPointerException.
        return applicationId.contains("retail");
    }

    public static boolean isPersonalTrackerVariant(String applicationId) {
        return applicationId.contains("personaltracker");
    }

    public static boolean isAssetTagVariant(String applicationId) {
        return applicationId.contains("assettag");
    }

    // ---- parking alarm ----

    private MediaPlayer siren;

    /** Colours the activity's status bar with the colour resource. */
    public void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // The flag must be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** Sounds the phone's alarm tone over and over until stopSiren. */
    public void playSiren() {
        try {
            // The field holds one player. Call stopSiren before playing again so the earlier
            // player is released.
            siren = new MediaPlayer();
            // Audio attributes must be set before prepare. USAGE_ALARM plays at the alarm volume.
            siren.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            siren.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            siren.setLooping(true);
            siren.prepare();
            siren.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Releases a player that failed part-way and clears the field.
            stopSiren();
        }
    }

    public void stopSiren() {
        if (siren != null) {
            // release() also stops playback.
            siren.release();
            siren = null;
        }
    }

    // ---- playback ----

    /** The dp value in pixels of the screen, rounded. */
    public static int dpToPx(Context context, int dp) {
        // For example, 8 dp at density 2.75 is 22 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The minutes of a duration written "HH:mm" (or "HH:mm:ss"; the seconds are dropped). */
    public static int timeToMinutes(String time) {
        String[] parts = time.trim().split(":");
        // "01:30" gives 90. Text with no colon throws ArrayIndexOutOfBoundsException; a non-number
        // throws NumberFormatException.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * The initial bearing (degrees east of north, -180..180) of the way from one point to the
     * other, as Location.distanceBetween reports it beside the distance.
     */
    public static float bearingBetween(LatLng from, LatLng to) {
        // With a length of 2 or more, distanceBetween puts the distance at index 0 and the initial
        // bearing at index 1.
        float[] results = new float[2];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[1];
    }
}
