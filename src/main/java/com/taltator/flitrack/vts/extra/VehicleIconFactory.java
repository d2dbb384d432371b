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
        // Rotating through createBitmap returns a bitmap sized to the rotated bounds, so at 45° a
        // 40×40 icon comes back about 57×57. Everything below measures turned, not icon.
        Bitmap turned = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        if (TextUtils.isEmpty(vehicleNo)) return turned;

        float density = context.getResources().getDisplayMetrics().density;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size scales with density: at density 2 the text is 22 px.
        text.setTextSize(11 * density);
        text.setColor(Color.WHITE);
        Rect bounds = new Rect();
        // These bounds are tight around the glyphs and relative to the baseline, so bounds.top is
        // negative.
        text.getTextBounds(vehicleNo, 0, vehicleNo.length(), bounds);
        int pad = (int) (3 * density);
        int labelWidth = bounds.width() + 2 * pad;
        int labelHeight = bounds.height() + 2 * pad;
        // The icon and the label are each centred on the wider of the two. Example: icon 57 px and
        // label 80 px give width 80, with the icon drawn at x 11.5.
        int width = Math.max(turned.getWidth(), labelWidth);
        Bitmap marker = Bitmap.createBitmap(width, turned.getHeight() + labelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        canvas.drawBitmap(turned, (width - turned.getWidth()) / 2f, 0, null);
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(Color.argb(200, 33, 33, 33));
        float left = (width - labelWidth) / 2f;
        canvas.drawRect(left, turned.getHeight(), left + labelWidth, marker.getHeight(), label);
        // Subtracting bounds.left and bounds.top puts the glyph box exactly pad inside the label.
        // Example: top -16 and pad 6 put the baseline 22 px below the icon.
        canvas.drawText(vehicleNo, left + pad - bounds.left, turned.getHeight() + pad - bounds.top, text);
        return marker;
    }

    /**
     * The marker of a playback stop: "Start", "Continue" and "End" (any case) are flags on a pole
     * whose foot, at 10% of the width and the bottom, stands on the place (green, orange, red, with
     * the first letter); any other stop is a blue disc with its number, centred on the place. For
     * the map (forMap) the marker is 28 dp wide, for the stop sheet's icon 40 dp.
     */
    public Bitmap getStoppageMarker(String stopNo, boolean forMap) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 28 dp at density 2.625 is 73.5, which rounds to 74 px.
        int size = Math.round((forMap ? 28 : 40) * density);
        Bitmap marker = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setFakeBoldText(true);
        text.setTextAlign(Paint.Align.CENTER);
        String label = stopNo == null ? "" : stopNo;
        int flagColor;
        switch (label.toUpperCase(Locale.ROOT)) {
            case "START":
                flagColor = Color.rgb(46, 125, 50);
                break;
            case "CONTINUE":
                flagColor = Color.rgb(239, 108, 0);
                break;
            case "END":
                flagColor = Color.rgb(198, 40, 40);
                break;
            default:
                // 0 marks "not a flag". Color.rgb gives full alpha, so the three flag colours are
                // never 0.
                flagColor = 0;
        }
        if (flagColor != 0) {
            float pole = size * 0.1f;
            paint.setColor(Color.DKGRAY);
            // The pole is at least 2 px thick, so it stays visible on small markers.
            paint.setStrokeWidth(Math.max(2f, size * 0.06f));
            canvas.drawLine(pole, 0, pole, size, paint);
            paint.setColor(flagColor);
            canvas.drawRect(pole, 0, size, size * 0.55f, paint);
            text.setTextSize(size * 0.4f);
            // The label is one of the three words here, so it always has a first letter. The
            // letter is centred between the pole and the right edge. 0.275 is half the flag height
            // of 0.55. Subtracting half of ascent plus descent centres the glyphs on that line,
            // because ascent is negative.
            canvas.drawText(label.substring(0, 1).toUpperCase(Locale.ROOT), (pole + size) / 2f,
                    size * 0.275f - (text.ascent() + text.descent()) / 2f, text);
        } else {
            paint.setColor(Color.rgb(21, 101, 192));
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // Labels of three or more characters, such as "123", get the smaller size so they fit
            // inside the disc.
            text.setTextSize(size * (label.length() > 2 ? 0.3f : 0.45f));
            canvas.drawText(label, size / 2f, size / 2f - (text.ascent() + text.descent()) / 2f, text);
        }
        return marker;
    }
}
