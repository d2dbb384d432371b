/*
 * Stand-in for Google Play's in-app update service: the answer of an update check.
 */
package com.google.android.play.core.appupdate;

/**
 * Whether an update is available (the availability codes of Play's UpdateAvailability) and
 * which update types are allowed (none without an update).
 */
public class AppUpdateInfo {

    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        // Ignores updateType, unlike Play's, which answers for each type.
        return availability == UPDATE_AVAILABLE;
    }
}
