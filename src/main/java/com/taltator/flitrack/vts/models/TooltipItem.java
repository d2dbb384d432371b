package com.taltator.flitrack.vts.models;

/**
 * A vehicle's tooltip (getToolTipData): where it is and how it has been today. The fields carry
 * the server's key names, which the screens read directly. ISIMMOBILIZE and ISSECURITY are "TRUE"
 * when the vehicle's device has that relay.
 */
public class TooltipItem {

    /**
     * A key missing from the reply keeps the default. LAT and LON fall back to 0.0, a real
     * position.
     */
    public String VEHICLE_NUMBER = "";
    public String VEHICLETYPE = "";
    public String VEHICLESTATUS = "";
    public String LOCATION = "";
    public double LAT;
    public double LON;
    public float ANGLE;
    public String SPEED = "";
    public String SPEEDUNIT = "";
    public String DATA_RECEIVED_TIME = "";
    public String TRAVELDISTANCE = "";
    public String TRAVELDURATION = "";
    public String STOPDURATION = "";
    public String IMEINO = "";
    /**
     * The "FALSE" defaults mean a reply without these keys shows neither relay.
     */
    public String ISIMMOBILIZE = "FALSE";
    public String ISSECURITY = "FALSE";
}
