package com.taltator.flitrack.vts.models;

/**
 * One of the user's vehicles as the nearby map's search box lists it (getDashboardData with the
 * status TOTAL): the same row as a live-tracking position.
 */
public class FindNearbyVehicleModel extends LiveTrackingItem {
}
