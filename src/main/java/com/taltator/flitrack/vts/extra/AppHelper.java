package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.taltator.cartrack.vts.R;

/**
 * The session as the splash screen and the Kotlin screens see it: the same store as
 * AppPreferences, plus the icons they draw.
 */
public class AppHelper extends AppPreferences {

    public AppHelper(Context context) {
        super(context);
    }

    /** The icon of an AC or ignition status ("ac" or "ignition"; "ON" or else off); 0 for another kind. */
    public int getStatusIcon(String kind, String status) {
        // "on" and "On" count as on too. Null or any other value is off.
        boolean on = "ON".equalsIgnoreCase(status);
        if ("ac".equalsIgnoreCase(kind)) return on ? R.drawable.ic_ac_on : R.drawable.ic_ac_off;
        if ("ignition".equalsIgnoreCase(kind)) return on ? R.drawable.ic_ignition_on : R.drawable.ic_ignition_off;
        // 0 is never a valid resource id, so callers can test for it.
        return 0;
    }

    /** Shows the picture at the URL in the view; the view keeps its own picture while none comes. */
    public static void loadImage(Context context, ImageView view, String url) {
        // The view's current drawable serves as both placeholder and error picture. A slow or
        // failed load leaves the old picture in place.
        Glide.with(context).load(url).placeholder(view.getDrawable()).error(view.getDrawable()).into(view);
    }

    /** The map icon of a patrol point's category: 1 checkpoint, 2 gate, 3 station; another, a plain point. */
    public int getCategoryIcon(String categoryId) {
        // Matched as exact text, so "01" or " 1" fall to the plain point.
        switch (categoryId) {
            case "1":
                return R.drawable.poi_checkpoint;
            case "2":
                return R.drawable.poi_gate;
            case "3":
                return R.drawable.poi_station;
            default:
                return R.drawable.poi_marker;
        }
    }

    /** The marker icon of a vehicle; the info marker shows the number and turns the icon by the heading. */
    public int getMarkerIcon(String type, String status, String number, float angle) {
        return getVehicleIcon(type, status);
    }

    /** The drawable of a vehicle of the type in the status (see VehicleIconFactory). */
    public int getVehicleIcon(String type, String status) {
        // A new factory on every call.
        return new VehicleIconFactory(context).getVehicleIcon(type, status);
    }
}
