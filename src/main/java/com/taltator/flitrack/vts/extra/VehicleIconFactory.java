package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.taltator.cartrack.vts.R;

import java.util.Locale;

/**
 * The vehicle icons of the maps: the icon of a vehicle's status, and marker bitmaps of that icon
 * turned to the vehicle's heading with its number below.
 */
public class VehicleIconFactory {

    protected final Context context;

    public VehicleIconFactory(Context context) {
        this.context = context;
    }

    /**
     * The drawable of a vehicle in a status as the server names it (RUNNING, IDLE, STOP,
     * INACTIVE); any other status shows as "no data". All vehicle types share the icons.
     */
    public int getVehicleIcon(String type, String status) {
        switch (status == null ? "" : status.toUpperCase(Locale.ROOT)) {
            case "RUNNING":
                return R.drawable.vehicle_running;
            case "IDLE":
                return R.drawable.vehicle_idle;
            case "STOP":
                return R.drawable.vehicle_stop;
            case "INACTIVE":
                return R.drawable.vehicle_inactive;
            default:
                return R.drawable.vehicle_nodata;
        }
    }

    public Bitmap createMarkerIcon(String type, String status, String vehicleNo, int angle) {
        return drawMarker(type, status, vehicleNo, angle);
    }

    /**
     * The status icon turned clockwise by the angle (degrees), on a label with the vehicle number
     * below it when there is a number; the icon's tip is the bottom centre of the bitmap.
     */
    protected Bitmap drawMarker(String type, String status, String vehicleNo, float angle) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), getVehicleIcon(type, status));
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap turned = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        if (TextUtils.isEmpty(vehicleNo)) return turned;

        float density = context.getResources().getDisplayMetrics().density;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(11 * density);
        text.setColor(Color.WHITE);
        Rect bounds = new Rect();
        text.getTextBounds(vehicleNo, 0, vehicleNo.length(), bounds);
        int pad = (int) (3 * density);
        int labelWidth = bounds.width() + 2 * pad;
        int labelHeight = bounds.height() + 2 * pad;
        int width = Math.max(turned.getWidth(), labelWidth);
        Bitmap marker = Bitmap.createBitmap(width, turned.getHeight() + labelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        canvas.drawBitmap(turned, (width - turned.getWidth()) / 2f, 0, null);
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(Color.argb(200, 33, 33, 33));
        float left = (width - labelWidth) / 2f;
        canvas.drawRect(left, turned.getHeight(), left + labelWidth, marker.getHeight(), label);
        canvas.drawText(vehicleNo, left + pad - bounds.left, turned.getHeight() + pad - bounds.top, text);
        return marker;
    }
}
