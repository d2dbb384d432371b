package com.taltator.flitrack.vts.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.widgets.map.VehicleMarkerItem;

import java.io.Serializable;

/**
 * A vehicle's last position as the live map polls it (getLiveTrackingData): drawn as a clustered
 * marker and handed to the single-vehicle screen as an Intent extra.
 * <p>
 * The heading is kept in the public field {@code angle} (degrees, as the server sends it, with
 * decimals), which the Kotlin live map reads and turns; the marker reads it rounded through
 * {@link #getAngle()}.
 */
public class LiveTrackingItem implements VehicleMarkerItem, Serializable {

    /**
     * It is explicit so the serialized form used for the Intent extra stays readable across
     * compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("VEHICLE_ID")
    private int vehicleId;
    @SerializedName("VEHICLE_NUMBER")
    private String vehicleNumber;
    @SerializedName("VEHICLESTATUS")
    private String vehicleStatus;
    @SerializedName("VEHICLETYPE")
    private String vehicleType;
    @SerializedName("LAT")
    private double lat;
    @SerializedName("LON")
    private double lon;
    /**
     * The field is public and a float so fractional headings can be written directly. setAngle
     * only takes whole degrees.
     */
    @SerializedName("ANGLE")
    public float angle;

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on each call. Moving the vehicle means calling setLat and setLon.
        return new LatLng(lat, lon);
    }

    /** The vehicle number, shown as the marker's title. */
    @Override
    public String getTitle() {
        return vehicleNumber;
    }

    @Override
    public String getSnippet() {
        // Null means the marker carries only its title.
        return null;
    }

    @Override
    public int getType() {
        return AppConstants.TYPE_VEHICLE;
    }

    @Override
    public String getVehicleNumber() {
        return vehicleNumber;
    }

    @Override
    public String getVehicleType() {
        return vehicleType;
    }

    @Override
    public String getVehicleStatus() {
        return vehicleStatus;
    }

    @Override
    public int getVehicleId() {
        return vehicleId;
    }

    @Override
    public int getAngle() {
        // Math.round rounds half up: 89.5 gives 90, -0.5 gives 0, and 359.6 gives 360, not 0.
        return Math.round(angle);
    }
}
