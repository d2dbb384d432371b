package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One temperature reading with its port, as TemperatureAdapter lists it: the reading as text
 * and its unit ("C" or "F").
 */
public class TemperatureItems {

    @Expose
    @SerializedName("temperature")
    private String temperature = "";

    @Expose
    @SerializedName("unit")
    private String unit = "";

    @Expose
    @SerializedName("temperature_port")
    private String temperaturePort = "";

    public String getTemperature() {
        return temperature;
    }

    public String getUnit() {
        return unit;
    }

    public String getTemperaturePort() {
        return temperaturePort;
    }
}
