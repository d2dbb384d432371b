package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltator.cartrack.vts.R;

/**
 * Marker bitmaps under the names the map screens use: a vehicle's marker (VehicleIconFactory) and
 * a point of interest's marker.
 */
public class ImageHelper extends VehicleIconFactory {

    public ImageHelper(Context context) {
        super(context);
    }

    public Bitmap getMarkerBitmap(String type, String status, String number, float angle) {
        return drawMarker(type, status, number, angle);
    }

    /** The marker of a point of interest; every point of interest (image id) has the same pin. */
    public Bitmap getMarker(String imageId) {
        // The image id is not used. Each call decodes a new bitmap from the drawable.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_marker);
    }
}
