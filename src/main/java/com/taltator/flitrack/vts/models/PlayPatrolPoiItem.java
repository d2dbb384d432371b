/*
 * Describes one point on a patrol route, read by Gson from JSON keys such as lat, lng, tolerance
 * and point_no. It is Serializable, so the whole object can be written out with Java
 * serialization. No setters are shown, so its values come from deserialization and are only read
 * back through getters.
 */
package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public final class PlayPatrolPoiItem implements Serializable {


    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    @SerializedName("tolerance")
    private int tolerance;

    @SerializedName("point_no")
    private int pointNo;


    @SerializedName("place_name")
    private final String placeName;


    @SerializedName("category_name")
    private final String categoryName;


    @SerializedName("category_id")
    private int categoryId;

    /**
     * addressBookId and subId, like the other int fields, stay 0 when their keys are absent from
     * the JSON.
     */
    @SerializedName("address_book_id")
    private int addressBookId;
    @SerializedName("sub_id")
    private int subId;

    // Assigned here rather than inline so the values are not compile-time constants
    // and the ones set during deserialization are returned by the getters.
    public PlayPatrolPoiItem() {
        placeName = "";
        categoryName = "";
    }


    /*
       ----------------------------------------------------------------------------------------------
                                       Getter Methods
       ----------------------------------------------------------------------------------------------
*/


    public final int getAddressBookId() {
        return addressBookId;
    }

    public final double getLat() {
        return lat;
    }

    public final double getLng() {
        return lng;
    }

    public final String getPlaceName() {
        return placeName;
    }

    public final int getPointNo() {
        return pointNo;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    /**
     * Builds a new LatLng from lat and lng on each call rather than caching one. A missing lat or
     * lng key leaves 0.0 in it.
     */
    public final LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public final int getCategoryId() {
        return categoryId;
    }

    public final int getSubId() {
        return subId;
    }

    public final int getTolerance() {
        return tolerance;
    }
}
