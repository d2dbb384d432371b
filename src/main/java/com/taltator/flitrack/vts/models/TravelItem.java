/*
 * Holds one day's travel figures for a vehicle as a fixed set of texts. The constructor takes all
 * twelve values at once, and the getters hand them back unchanged, with no parsing or formatting.
 */
package com.taltator.flitrack.vts.models;

/**
 * One day of a vehicle's travel in the travel detail: the distance run, the time spent running,
 * idle, stopped and inactive, the average and top speed and the alerts of the day, with the
 * vehicle's number, company and type.
 */
public class TravelItem {

    /**
     * Every field is final and set only by the constructor, so an item never changes once it is
     * built; a different value needs a new item.
     */
    private final String date;
    private final String runningDistance;
    private final String runningTime;
    private final String idleTime;
    private final String stopDuration;
    private final String inActiveTime;
    private final String avgSpeed;
    private final String maxSpeed;
    private final String acAlert;
    private final String vehicleNumber;
    private final String orgName;
    private final String vehicleType;

    /**
     * All twelve parameters are Strings, so a call that swaps two of them, such as idleTime and
     * stopDuration, still compiles. Arguments must follow this order: date, the five distance and
     * time figures, the two speeds, the alert, then vehicle number, company and type.
     */
    public TravelItem(String date, String runningDistance, String runningTime, String idleTime, String stopDuration,
                      String inActiveTime, String avgSpeed, String maxSpeed, String acAlert, String vehicleNumber,
                      String orgName, String vehicleType) {
        this.date = date;
        this.runningDistance = runningDistance;
        this.runningTime = runningTime;
        this.idleTime = idleTime;
        this.stopDuration = stopDuration;
        this.inActiveTime = inActiveTime;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.acAlert = acAlert;
        this.vehicleNumber = vehicleNumber;
        this.orgName = orgName;
        this.vehicleType = vehicleType;
    }

    public String getDate() {
        return date;
    }

    public String getRunningDistance() {
        return runningDistance;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public String getIdleTime() {
        return idleTime;
    }

    public String getStopDuration() {
        return stopDuration;
    }

    public String getInActiveTime() {
        return inActiveTime;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getAcAlert() {
        return acAlert;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getVehicleType() {
        return vehicleType;
    }
}
