package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.cartrack.vts.R;

/**
 * Rows of the vehicle status list: vehicle number, status, last location and the time of the last
 * data, from the server's vehicle rows (VEHICLE_NUMBER, VEHICLESTATUS, LOCATION,
 * DATA_RECEIVED_TIME).
 */
public class VehicleStatusAdapter extends RowsAdapter<JsonObject> {

    public VehicleStatusAdapter(Context context) {
        super(context, R.layout.lay_vehicle_status_item);
    }

    @Override
    protected void bind(View row, JsonObject vehicle) {
        ((TextView) row.findViewById(R.id.tv_vehicle_number)).setText(text(vehicle, "VEHICLE_NUMBER"));
        ((TextView) row.findViewById(R.id.tv_vehicle_status)).setText(statusLabel(text(vehicle, "VEHICLESTATUS")));
        ((TextView) row.findViewById(R.id.tv_vehicle_location)).setText(text(vehicle, "LOCATION"));
        ((TextView) row.findViewById(R.id.tv_vehicle_time)).setText(text(vehicle, "DATA_RECEIVED_TIME"));
    }

    private static String text(JsonObject o, String key) {
        // A missing key or a JSON null gives "", so a row never shows "null". A number comes back
        // as its text.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The status word in the user's language. */
    private String statusLabel(String status) {
        // The match is exact and case-sensitive. Any other status, "" included, is shown as sent.
        switch (status) {
            case "RUNNING":
                return context.getString(R.string.running);
            case "IDLE":
                return context.getString(R.string.idle);
            case "STOP":
                return context.getString(R.string.stop);
            case "INACTIVE":
                return context.getString(R.string.inactive);
            case "NODATA":
                return context.getString(R.string.no_data);
            default:
                return status;
        }
    }
}
