/*
 * Immutable holder of one GPS device and the vehicle it is fitted to. All twenty values are passed
 * to the constructor as strings and kept in final fields with no setters, so a changed device
 * needs a new instance. It is Serializable with a fixed version id, so instances can be passed
 * between screens.
 */
package com.taltator.flitrack.vts.models;

import java.io.Serializable;

/**
 * One GPS device of the device list (a getGpsDeviceData row) with the vehicle it is fitted to.
 * portSpecifications is the JSON array of the device's port allocations; expiryDate is "" when
 * the device has no licence expiry.
 */
public class GpsDeviceItem implements Serializable {

    /**
     * An explicit id keeps serialized instances readable after class edits that Java treats as
     * compatible; without it, the runtime computes an id that changes with almost any edit to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ids, counts and dates are all kept as text exactly as given; nothing here parses, trims or
     * checks them.
     */
    private final String gpsDeviceId;
    private final String deviceName;
    private final String companyId;
    private final String company;
    private final String locationId;
    private final String location;
    private final String deviceModel;
    private final String deviceModelId;
    private final String imeiNumber;
    private final String vehicleId;
    private final String vehicleNo;
    private final String vehicleName;
    private final String simNumber;
    private final String createdDate;
    private final String activationDate;
    private final String status;
    private final String totalPort;
    private final String portSpecifications;
    private final String expiryDate;
    private final String timeZone;

    /**
     * Values are tied to fields only by parameter position. Since all twenty parameters are
     * String, swapping two arguments at a call site still compiles and silently mixes the values,
     * so keep the call sites in this exact order.
     */
    public GpsDeviceItem(String gpsDeviceId, String deviceName, String companyId, String company,
                         String locationId, String location, String deviceModel, String deviceModelId,
                         String imeiNumber, String vehicleId, String vehicleNo, String vehicleName,
                         String simNumber, String createdDate, String activationDate, String status,
                         String totalPort, String portSpecifications, String expiryDate, String timeZone) {
        this.gpsDeviceId = gpsDeviceId;
        this.deviceName = deviceName;
        this.companyId = companyId;
        this.company = company;
        this.locationId = locationId;
        this.location = location;
        this.deviceModel = deviceModel;
        this.deviceModelId = deviceModelId;
        this.imeiNumber = imeiNumber;
        this.vehicleId = vehicleId;
        this.vehicleNo = vehicleNo;
        this.vehicleName = vehicleName;
        this.simNumber = simNumber;
        this.createdDate = createdDate;
        this.activationDate = activationDate;
        this.status = status;
        this.totalPort = totalPort;
        this.portSpecifications = portSpecifications;
        this.expiryDate = expiryDate;
        this.timeZone = timeZone;
    }

    public String getGpsDeviceId() {
        return gpsDeviceId;
    }

    public String getCompany() {
        return company;
    }

    public String getLocation() {
        return location;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getActivationDate() {
        return activationDate;
    }

    /** "true" while the device reports. */
    public String getStatus() {
        return status;
    }

    public String getTotalPort() {
        return totalPort;
    }

    public String getPortSpecifications() {
        return portSpecifications;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
