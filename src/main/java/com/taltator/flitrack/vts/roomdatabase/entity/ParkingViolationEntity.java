/*
 * One row per watched vehicle in parking_violation, read and written through ParkingViolationDao.
 */
package com.taltator.flitrack.vts.roomdatabase.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A vehicle watched while parked: where it was parked, its device, and whether it has been
 * reported as moved away (a violation not yet seen).
 */
@Entity(tableName = "parking_violation")
public class ParkingViolationEntity {

    /**
     * objectId is the key, so the DAO's REPLACE insert overwrites an existing row for the same
     * vehicle, including its violated flag.
     */
    @PrimaryKey
    private int objectId;

    /**
     * Defaults to "" and is marked non-null, so Room creates the column as NOT NULL; the setters
     * must not be given null.
     */
    @NonNull
    private String objectNumber = "";

    @NonNull
    private String imeiNo = "";

    private double lat;

    private double lon;

    /**
     * Room stores this as 0 or 1, which are the values the DAO's violated = 1 and violated = 0
     * queries compare with.
     */
    private boolean violated;

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    @NonNull
    public String getObjectNumber() {
        return objectNumber;
    }

    public void setObjectNumber(@NonNull String objectNumber) {
        this.objectNumber = objectNumber;
    }

    @NonNull
    public String getImeiNo() {
        return imeiNo;
    }

    public void setImeiNo(@NonNull String imeiNo) {
        this.imeiNo = imeiNo;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isViolated() {
        return violated;
    }

    public void setViolated(boolean violated) {
        this.violated = violated;
    }
}
