/*
 * Holds process-wide values shared across screens: screen titles, tag and key strings, the marker
 * type codes, and a few pieces of mutable state. Every field is public static and none is final,
 * so any class can read or reassign them. The values last only as long as the process.
 */
package com.taltator.flitrack.vts.extra;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AppConstants {
    public static String tagMachine = "TagMachine";
    public static String openFromDashboard = "openFromDashBoard";
    public static String temperatureReportTitle = "Temperature Report";
    public static String fuelDrawerGraphTitle = "fuel_drawer Graph";
    public static String dashboardTitle = "Dashboard";
    public static String liveTrackingTitle = "Live Tracking";
    public static String alertTitle = "Alert";

    public static String vehicleStatusTitle = "Vehicle Status";
    public static String travelSummaryTitle = "Travel Summary";
    public static String dailyTravelDetailTitle = "Daily Travel Detail";
    public static String stoppageSummaryTitle = "Stoppage Summary";
    public static String systemLogTitle = "System Log";
    public static String gpsDeviceTitle = "GPS Device";
    public static String distanceSummaryTitle = "Distance Summary";
    public static String supportTitle = "Support";
    public static String ticketSummaryTitle = "Ticket Summary";

    public static String weaponTrackingTitle = "Weapon Tracking";
    public static String rfidReportTitle = "RFID Report";
    public static String parkingTitle = "Parking";

    public static String tagRailwayEmployeeSummary = "TagRailwayEmployeeSummary";
    public static String tagEstimatedFuelSummary = "TagEstimatedFuelSummary";
    public static String tagGeofenceTripSummary = "TagGeofenceTripSummary";
    public static String tagPatrolmanSummary = "TagPatrolmanSummary";
    /**
     * Set when the user opens the parking watch from the settings; from then on the parking
     * service notifies while the app is in the background.
     */
    public static boolean parkingWatchStarted = false;
    public static String privacyPolicyUrl = "http://fleet-portal.example/privacy_policy.html";


    /**
     * screenRights and menuEntries start empty and hold whatever other code stores in them;
     * nothing here fills them.
     */
    public static ArrayList<String> screenRights = new ArrayList<>();
    /**
     * A LinkedHashMap iterates in insertion order, so entries come back in the order they were
     * put.
     */
    public static LinkedHashMap<String, String> menuEntries = new LinkedHashMap<>();
    public static String digitalPortSummaryTitle = "Digital Port Summary";

    /**
     * These keys are matched by their exact text, misspellings included. Changing one alters what
     * any code using it writes and looks up.
     */
    public static String fromKey = "from";
    public static String toKey = "to";
    public static String temperatureSummaryDataKey = "tempratureSummaryData";
    public static String temperatureDetailDataKey = "tempratureDetailData";
    public static String portIdKey = "portId";
    public static String objectIdKey = "objectId";
    public static String fromDateKey = "fromDate";
    public static String toDateKey = "toDate";
    public static String allLabel = "All";
    public static String railwayEmployeeSummaryDataKey = "railwayEmployeeSummaryData";

    public static String distanceUnitKey="distanceUnit";
    /**
     * The marker types (VehicleMarkerItem.getType): a vehicle or a point of interest.
     */
    public static int TYPE_VEHICLE = 0;
    public static int TYPE_POI = 1;

}
