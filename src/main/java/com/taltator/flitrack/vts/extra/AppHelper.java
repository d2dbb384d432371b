package com.taltator.flitrack.vts.extra;

import android.content.Context;

import java.util.ArrayList;

/**
 * The session as the splash screen and the Kotlin screens see it: the same store as
 * AppPreferences, under the names those screens use, plus the icons they draw.
 */
public class AppHelper extends AppPreferences {

    public AppHelper(Context context) {
        super(context);
    }

    public String getLoggedUserName() {
        return getUsername();
    }

    public void saveLoginDetails(String userId, Integer userGroupId, String userName, String userType,
                                 String resellerId, String password, String timeZone, String serverTime,
                                 String timeFormat, String userDateFormat, String userLevelRights,
                                 boolean geofence, boolean batteryVoltage, boolean batteryPercentage,
                                 String supportName, String supportEmail, String supportMobile,
                                 String supportLogo, boolean showSupportDetail) {
        saveUser(userId, userGroupId, userName, userType, resellerId, password, timeZone, serverTime,
                timeFormat, userDateFormat, userLevelRights, geofence, batteryVoltage,
                batteryPercentage, supportName, supportEmail, supportMobile, supportLogo,
                showSupportDetail);
    }

    public void setMapProviderData(String maps) {
        setMaps(maps);
    }

    public void setScreenRights(ArrayList<String> screenInfo) {
        setScreenInfo(screenInfo);
    }

    public void setStartUpPosition(String screenId) {
        setStartupScreen(screenId);
    }

    public void setSubAction(String value) {
        setEmpty(value);
    }

    /** The drawable of a vehicle of the type in the status (see VehicleIconFactory). */
    public int getVehicleIcon(String type, String status) {
        return new VehicleIconFactory(context).getVehicleIcon(type, status);
    }
}
