/*
 * Stores a point of interest read by Gson from upper-case JSON keys and adapts it to the
 * VehicleMarkerItem interface, so it can be handled as a map marker alongside vehicles. The
 * interface methods reuse POI fields: the name serves as the vehicle number, the address book id
 * as the vehicle type, and the image id, parsed to an int, as the vehicle id. Title, snippet and
 * status are null and the angle is 0.
 */
package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLng;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.widgets.map.VehicleMarkerItem;

public class PoiBean implements VehicleMarkerItem {

    @SerializedName("IMAGEID")
    private String imageid;
    @SerializedName("ADDRESSBOOKID")
    private String addressbookid;
    @SerializedName("LAT")
    private Double lat;
    @SerializedName("LON")
    private Double lon;
    @SerializedName("NAME")
    private String poiName;
    /**
     * Starts as AppConstants.TYPE_POI on every instance. No setter is shown, and getType returns
     * this value.
     */
    private int type =AppConstants.TYPE_POI;

    /**
     * 
     * @return
     *     The imageid
     */
    public String getImageid() {
        return imageid;
    }

    /**
     * 
     * @param imageid
     *     The IMAGEID
     */
    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    /**
     * 
     * @return
     *     The addressbookid
     */
    public String getAddressbookid() {
        return addressbookid;
    }

    /**
     * 
     * @param addressbookid
     *     The ADDRESSBOOKID
     */
    public void setAddressbookid(String addressbookid) {
        this.addressbookid = addressbookid;
    }

    /**
     * 
     * @return
     *     The lat
     */
    public Double getLat() {
        return lat;
    }

    /**
     * 
     * @param lat
     *     The LAT
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * 
     * @return
     *     The lon
     */
    public Double getLon() {
        return lon;
    }

    /**
     * 
     * @param lon
     *     The LON
     */
    public void setLon(Double lon) {
        this.lon = lon;
    }

    /**
     * 
     * @return
     *     The poiName
     */
    public String getPoiName() {
        return poiName;
    }

    /**
     * 
     * @param poiName
     *     The NAME
     */
    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    /**
     * lat and lon are boxed Doubles, so both must be set before this call, because unboxing a null
     * throws NullPointerException.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(lat,lon);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getVehicleNumber() {
        return poiName;
    }

    @Override
    public String getVehicleType()
    {
        return addressbookid;
    }

    @Override
    public String getVehicleStatus() {
        return null;
    }

    /**
     * Parses imageid on every call: "12" gives 12, while a null or non-numeric value such as "abc"
     * throws NumberFormatException.
     */
    @Override
    public int getVehicleId() {
        return Integer.parseInt(imageid);
    }

    @Override
    public int getAngle()
    {
        return 0;
    }
}
