package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * A watched vehicle that the server reports as moved away from where it was parked.
 */
public class ParkedObjectBean {

    /**
     * A missing key leaves objectId 0 and objectNumber null.
     */
    @SerializedName("object_id")
    private int objectId;

    @SerializedName("object_number")
    private String objectNumber;

    public int getObjectId() {
        return objectId;
    }

    public String getObjectNumber() {
        return objectNumber;
    }
}
