package com.taltator.flitrack.vts.models;

import java.util.ArrayList;

/**
 * One property of a device model (MODELPORTSPECIFICATIONID, PROPERTYNAME, PROPERTYCATEGORY) with
 * the ports it may be allocated to. A new device has no allocation yet: not checked, no port and
 * no device port specification id; an existing device's allocation is given to the longer
 * constructor.
 */
public class PortAllocationItem {
    private int propertyId;
    private String propertyName;
    private String propertyCategory;
    /**
     * The list is held as given, not copied, so changes to it show through getAlPortData.
     */
    private ArrayList<AddDeviceSpinnerItem> alPortData;
    private boolean checked;
    /**
     * It defaults to "". The longer constructor overwrites it with whatever it gets, null
     * included.
     */
    private String selectedPortName = "";
    private int devicePortSpeciId;

    /**
     * For a new device, checked stays false, selectedPortName stays "" and devicePortSpeciId stays
     * 0.
     */
    public PortAllocationItem(int propertyId, String propertyName, String propertyCategory, ArrayList<AddDeviceSpinnerItem> alPortData) {
        this.propertyId = propertyId;
        this.propertyName = propertyName;
        this.propertyCategory = propertyCategory;
        this.alPortData = alPortData;
    }

    public PortAllocationItem(int propertyId, String propertyName, String propertyCategory, ArrayList<AddDeviceSpinnerItem> alPortData,
                              boolean checked, String selectedPortName, int devicePortSpeciId) {
        // It delegates first so both constructors set the same four fields. The three allocation
        // values then replace the defaults.
        this(propertyId, propertyName, propertyCategory, alPortData);
        this.checked = checked;
        this.selectedPortName = selectedPortName;
        this.devicePortSpeciId = devicePortSpeciId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyCategory() {
        return propertyCategory;
    }

    public ArrayList<AddDeviceSpinnerItem> getAlPortData() {
        return alPortData;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getSelectedPortName() {
        return selectedPortName;
    }

    public int getDevicePortSpeciId() {
        return devicePortSpeciId;
    }
}
