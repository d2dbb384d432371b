package com.taltator.flitrack.vts.models;

/**
 * A status port (IGNITION, AC, ...) in the port-order setting, ticked or not.
 */
public class PortSettingModel {
    private String portName;
    private boolean isSelect;

    /**
     * It starts unticked and only setIsSelect changes that. portName never changes.
     */
    public PortSettingModel(String portName) {
        this.portName = portName;
    }

    public String getPortName() {
        return portName;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
