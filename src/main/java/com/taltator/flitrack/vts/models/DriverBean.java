package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * A driver (or soldier) of a unit as the tooltip's DRIVER_INFO lists them: the unit's number, the
 * person's name, phone number ("NONUMBER" when none is known) and photo id ("" or "0" for none).
 */
public class DriverBean {

    /**
     * A key missing from the reply leaves the field's empty-string default, so the getters then
     * return "" rather than null.
     */
    @SerializedName("VEHICLENO")
    private String vehicleNo = "";
    @SerializedName("EMPLOYEE")
    private String employee = "";
    @SerializedName("CONTACTNO1")
    private String contactNo1 = "";
    @SerializedName("IMAGEOFEMPLOYEE")
    private String imageOfEmployee = "";

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getEmployee() {
        return employee;
    }

    public String getContactNo1() {
        return contactNo1;
    }

    public String getImageOfEmployee() {
        return imageOfEmployee;
    }
}
