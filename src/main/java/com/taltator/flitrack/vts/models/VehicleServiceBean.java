package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * One vehicle of the vehicle info list: number, name, type and driver, its company and branch,
 * and the tracking device fitted to it with its SIM and the expiry of its service ("--" if none).
 */
public class VehicleServiceBean {

    /**
     * No field has a default, so a missing key leaves a String null and the id 0.
     */
    @SerializedName("VEHICLE_ID")
    private int vehicleId;

    @SerializedName("VEHICLE_NUMBER")
    private String vehicleNumber;

    @SerializedName("VEHICLE_NAME")
    private String vehicleName;

    @SerializedName("VEHICLE_TYPE")
    private String vehicleType;

    @SerializedName("DRIVER")
    private String driver;

    @SerializedName("COMPANY")
    private String company;

    @SerializedName("BRANCH")
    private String branch;

    @SerializedName("DEVICE_MODEL")
    private String deviceModel;

    /**
     * The IMEI is kept as text. Its 15 digits exceed the int range, and text also keeps leading
     * zeros.
     */
    @SerializedName("IMEI")
    private String imei;

    @SerializedName("SIM_NUMBER")
    private String simNumber;

    /**
     * This may be "--" instead of a date, so parse it only after checking for that.
     */
    @SerializedName("EXPIRY_DATE")
    private String expiryDate;

    public int getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getDriver() {
        return driver;
    }

    public String getCompany() {
        return company;
    }

    public String getBranch() {
        return branch;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getImei() {
        return imei;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
