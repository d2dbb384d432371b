package com.taltator.flitrack.vts.models;

/**
 * One RFID read of the RFID report: the unit (weapon) id and type, the tag read, the company and
 * branch of the unit, and when it was read.
 */
public class RfIdItem {

    /**
     * All values are text as given, the read time included. Nothing here parses or checks them.
     */
    private final String weaponId;
    private final String rfId;
    private final String weaponType;
    private final String company;
    private final String branch;
    private final String dateTime;

    /**
     * The order is weapon id, tag, weapon type, company, branch, time. All are Strings, so a swap
     * still compiles.
     */
    public RfIdItem(String weaponId, String rfId, String weaponType, String company, String branch, String dateTime) {
        this.weaponId = weaponId;
        this.rfId = rfId;
        this.weaponType = weaponType;
        this.company = company;
        this.branch = branch;
        this.dateTime = dateTime;
    }

    public String getWeaponId() {
        return weaponId;
    }

    public String getRfId() {
        return rfId;
    }

    public String getWeaponType() {
        return weaponType;
    }

    public String getCompany() {
        return company;
    }

    public String getBranch() {
        return branch;
    }

    public String getDateTime() {
        return dateTime;
    }
}
