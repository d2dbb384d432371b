package com.taltator.flitrack.vts.extra;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The session: activation, the logged-in user and the user's settings, kept in one
 * SharedPreferences file with one key per value. AppHelper extends it, so a value saved through
 * either is read through the other. Some values are read under several names by the screens;
 * those getters read the same key.
 */
public class AppPreferences {

    /**
     * Package-private so other classes of this package open the same file. A new name would start
     * every install with an empty session.
     */
    static final String FILE = "vts_session";

    /**
     * These strings are the stored keys, and renaming one loses whatever was saved under the old
     * name. Each key holds one type; reading it with a getter of another type throws
     * ClassCastException.
     */
    private static final String SERVER_URL = "server_url";
    private static final String ACTIVATION_KEY = "activation_key";
    private static final String SERVER_NAME = "server_name";
    private static final String IP_ADDRESS = "ip_address";
    private static final String SENDER_ID = "sender_id";
    private static final String PACKAGE_NAME = "package_name";
    private static final String APP_LANGUAGE = "app_language";
    private static final String FCM_TOKEN = "fcm_token";

    private static final String LOGGED_IN = "logged_in";
    private static final String USER_ID = "user_id";
    private static final String USER_GROUP_ID = "user_group_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_TYPE = "user_type";
    private static final String RESELLER_ID = "reseller_id";
    private static final String PASSWORD = "password";
    private static final String TIME_ZONE = "time_zone";
    private static final String SERVER_TIME = "server_time";
    private static final String TIME_FORMAT = "time_format";
    private static final String DATE_FORMAT = "date_format";
    private static final String USER_LEVEL_RIGHTS = "user_level_rights";
    private static final String GEOFENCE = "geofence";
    private static final String BATTERY_VOLTAGE = "battery_voltage";
    private static final String BATTERY_PERCENTAGE = "battery_percentage";
    private static final String SUPPORT_NAME = "support_name";
    private static final String SUPPORT_EMAIL = "support_email";
    private static final String SUPPORT_MOBILE = "support_mobile";
    private static final String SUPPORT_LOGO = "support_logo";
    private static final String SHOW_SUPPORT_DETAIL = "show_support_detail";
    private static final String SHOW_CHANGE_PASSWORD = "show_change_password";
    private static final String SMOOTH = "smooth";
    private static final String SCREEN_INFO = "screen_info";
    private static final String PORT_ORDER = "port_order";
    private static final String MAPS = "maps";
    private static final String MAP_PROVIDER = "map_provider";
    private static final String STARTUP_SCREEN = "startup_screen";
    private static final String DASHBOARD_ID = "dashboard_id";
    private static final String LIVE_TRACKING_ID = "live_tracking_id";
    private static final String SUB_ACTION = "sub_action";
    private static final String RINGTONE = "ringtone";
    private static final String VIBRATE = "vibrate";

    /**
     * One shared object. It is replaced only when asked for with another application context.
     */
    private static AppPreferences instance;

    protected final Context context;
    protected final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // The application context is kept so the shared object never holds on to an activity.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        // A second object over the same file reads the same values, so replacing the instance
        // loses nothing.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new AppPreferences(context);
        return instance;
    }

    protected String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background. A
        // getter called right after the put already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // ---- activation ----

    /** Records the app package the session belongs to. */
    public void setPackageName(String packageName) {
        putString(PACKAGE_NAME, packageName);
    }

    public String getPackageName() {
        // Without a stored value this is the package of the running app.
        return getString(PACKAGE_NAME, context.getPackageName());
    }

    public void setServerUrl(String serverUrl) {
        putString(SERVER_URL, serverUrl);
    }

    public String getServerUrl() {
        return getString(SERVER_URL, "");
    }

    /** Keeps what the look-up answered for the server name the user entered. */
    public void saveActivation(String activationKey, String serverName, String ipAddress, String senderId) {
        // One edit, so the four values are stored together. The URL is stored separately, by
        // setServerUrl.
        preferences.edit()
                .putString(ACTIVATION_KEY, activationKey)
                .putString(SERVER_NAME, serverName)
                .putString(IP_ADDRESS, ipAddress)
                .putString(SENDER_ID, senderId)
                .apply();
    }

    public boolean isActivated() {
        // Needs both the activation key and the server URL. A null stored value counts as empty.
        return !TextUtils.isEmpty(getString(ACTIVATION_KEY, "")) && !TextUtils.isEmpty(getServerUrl());
    }

    /** The server name shown on the login screen. */
    public String getServerName() {
        return getString(SERVER_NAME, "");
    }

    /** The tracking server's host, where the device-command port listens. */
    public String getServerHost() {
        return getString(IP_ADDRESS, "");
    }

    /** The push sender id given at activation. */
    public String getSenderId() {
        return getString(SENDER_ID, "");
    }

    // ---- device ----

    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null; "" is returned instead so callers can send the result as it is.
        return id != null ? id : "";
    }

    /** The phone's identity sent with the login; the Android id stands in for the IMEI. */
    public String getImei() {
        return getDeviceId();
    }

    /**
     * The push token sent with the login: the one stored at the last login, else the device's
     * current instance-id token.
     */
    public String getFcmToken() {
        String token = getString(FCM_TOKEN, "");
        // A stored token wins even if the device's token has changed since. Only setFcmToken
        // stores a new one.
        if (TextUtils.isEmpty(token)) {
            String current = FirebaseInstanceId.getInstance().getToken();
            // getToken() gives null while no token exists yet, and the result is then "".
            if (current != null) token = current;
        }
        return token;
    }

    public void setFcmToken(String token) {
        putString(FCM_TOKEN, token);
    }

    public String getAppLanguage() {
        return getString(APP_LANGUAGE, "en");
    }

    public void setAppLanguage(String language) {
        putString(APP_LANGUAGE, language);
    }

    // ---- login ----

    /** Stores the logged-in user from the login reply; the user counts as logged in from here. */
    public void saveUser(String userId, Integer userGroupId, String userName, String userType,
                         String resellerId, String password, String timeZone, String serverTime,
                         String timeFormat, String userDateFormat, String userLevelRights,
                         boolean geofence, boolean batteryVoltage, boolean batteryPercentage,
                         String supportName, String supportEmail, String supportMobile,
                         String supportLogo, boolean showSupportDetail) {
        // All values go in one edit with LOGGED_IN, so the user is never counted as logged in
        // without them. putInt unboxes userGroupId: a null throws NullPointerException before
        // apply, and nothing is stored.
        preferences.edit()
                .putBoolean(LOGGED_IN, true)
                .putString(USER_ID, userId)
                .putInt(USER_GROUP_ID, userGroupId)
                .putString(USER_NAME, userName)
                .putString(USER_TYPE, userType)
                .putString(RESELLER_ID, resellerId)
                .putString(PASSWORD, password)
                .putString(TIME_ZONE, timeZone)
                .putString(SERVER_TIME, serverTime)
                .putString(TIME_FORMAT, timeFormat)
                .putString(DATE_FORMAT, userDateFormat)
                .putString(USER_LEVEL_RIGHTS, userLevelRights)
                .putBoolean(GEOFENCE, geofence)
                .putBoolean(BATTERY_VOLTAGE, batteryVoltage)
                .putBoolean(BATTERY_PERCENTAGE, batteryPercentage)
                .putString(SUPPORT_NAME, supportName)
                .putString(SUPPORT_EMAIL, supportEmail)
                .putString(SUPPORT_MOBILE, supportMobile)
                .putString(SUPPORT_LOGO, supportLogo)
                .putBoolean(SHOW_SUPPORT_DETAIL, showSupportDetail)
                .apply();
    }

    public boolean isLoggedIn() {
        return getBoolean(LOGGED_IN, false);
    }

    public String getUserId() {
        return getString(USER_ID, "");
    }

    /** The login name. */
    public String getUserName() {
        return getString(USER_NAME, "");
    }

    public String getPassword() {
        return getString(PASSWORD, "");
    }

    public String getUserType() {
        return getString(USER_TYPE, "");
    }

    public String getResellerId() {
        return getString(RESELLER_ID, "");
    }

    public String getTimeZone() {
        return getString(TIME_ZONE, "");
    }

    public String getTimeFormat() {
        // The default contains an "H", so is24HourFormat counts a user with no stored format as
        // 24-hour.
        return getString(TIME_FORMAT, "HH:mm:ss");
    }

    public String getDateFormat() {
        return getString(DATE_FORMAT, "dd-MM-yyyy");
    }

    public void setShowChangePassword(boolean show) {
        putBoolean(SHOW_CHANGE_PASSWORD, show);
    }

    public void setSmooth(boolean smooth) {
        putBoolean(SMOOTH, smooth);
    }

    /** The screen-right ids of the user (menu entries and features). */
    public void setScreenInfo(ArrayList<String> screenInfo) {
        // A null list is stored as "", which getScreenInfo reads as no ids. An id holding a comma
        // would come back as two.
        putString(SCREEN_INFO, screenInfo == null ? "" : TextUtils.join(",", screenInfo));
    }

    /** The status-port order, e.g. "IGNITION,AC". */
    public void setPortOrder(String portOrder) {
        // A null order is stored as "", so getPortOrder gives "" either way.
        putString(PORT_ORDER, portOrder == null ? "" : portOrder);
    }

    public String getPortOrder() {
        return getString(PORT_ORDER, "");
    }

    /** The map types the server offers, as JSON. */
    public void setMaps(String maps) {
        putString(MAPS, maps);
    }

    public String getMapTypeJson() {
        return getString(MAPS, "");
    }

    /** The map the user draws with, as the JSON of one MapTypeBean. */
    public void setSelectedMapType(String map) {
        putString(MAP_PROVIDER, map);
    }

    public String getMapProvider() {
        return getString(MAP_PROVIDER, "");
    }

    /** The start-up screen id (a menu id). */
    public void setStartupScreen(String screenId) {
        putString(STARTUP_SCREEN, screenId);
    }

    public String getStartupScreen() {
        return getString(STARTUP_SCREEN, "");
    }

    public void setDashboardId(String dashboardId) {
        putString(DASHBOARD_ID, dashboardId);
    }

    public String getDashboardId() {
        return getString(DASHBOARD_ID, "");
    }

    public void setLiveTrackingId(String liveTrackingId) {
        putString(LIVE_TRACKING_ID, liveTrackingId);
    }

    public String getLiveTrackingId() {
        return getString(LIVE_TRACKING_ID, "");
    }

    /**
     * The value sent once with the next request after login, then cleared.
     */
    public void setSubAction(String value) {
        putString(SUB_ACTION, value);
    }

    public String getSubAction() {
        return getString(SUB_ACTION, "");
    }

    // ---- dashboards ----

    private static final String PROJECT_ID = "project_id";
    private static final String TOTAL_VEHICLES = "total_vehicles";

    /** The project the user's screens work in; "16" is the default project. */
    public void setProjectId(String projectId) {
        putString(PROJECT_ID, projectId);
    }

    public String getProjectId() {
        // With no stored project the id is "16", so getAppId gives 16.
        return getString(PROJECT_ID, "16");
    }

    /** The number of the user's vehicles the last dashboard showed. */
    public void setTotalVehicles(int count) {
        preferences.edit().putInt(TOTAL_VEHICLES, count).apply();
    }

    public int getTotalVehicles() {
        return preferences.getInt(TOTAL_VEHICLES, 0);
    }

    /** Every value is read from the preferences when asked, so there is nothing to load first. */
    public void initSession() {
    }

    // ---- map settings ----

    private static final String MAP_TYPE_POSITION = "map_type_position";
    private static final String TRAFFIC = "traffic";

    /**
     * The type chosen for the chosen map: a type id of its types list (on Google Maps the map
     * type, GoogleMap.MAP_TYPE_*, 1 = normal).
     */
    public int getMapType() {
        // The same key serves both map engines. On Google Maps it is the GoogleMap map type; on
        // OSM it is a MapProviderFactory type id. On each, 1 is the normal or standard map.
        return preferences.getInt(MAP_TYPE_POSITION, 1);
    }

    public void setMapType(int typeId) {
        preferences.edit().putInt(MAP_TYPE_POSITION, typeId).apply();
    }

    /** Whether the Google map shows the traffic layer. */
    public boolean isTrafficEnabled() {
        return getBoolean(TRAFFIC, false);
    }

    public void setTrafficEnabled(boolean enabled) {
        putBoolean(TRAFFIC, enabled);
    }

    // ---- GPS devices ----

    // ---- master reports ----

    private static final String REPORT_PARAMETER = "report_parameter";
    private static final String SELECTED_OBJECT_ID = "selected_object_id";

    /** The parameter sent with the next report request; the report screens clear it on each answer. */
    public String getReportParameter() {
        return getString(REPORT_PARAMETER, "");
    }

    public void setReportParameter(String value) {
        putString(REPORT_PARAMETER, value);
    }

    /** The object chosen for the temperature detail. */
    public void setSelectedObjectId(String objectId) {
        putString(SELECTED_OBJECT_ID, objectId);
    }

    // ---- settings and support ----

    private static final String SOUND = "sound";
    private static final String NOTIFICATION = "notification";
    private static final String CUSTOM_NOTIFICATION = "custom_notification";
    private static final String LAST_ROUTE = "last_route";

    /** Forgets the whole session at logout, activation included (the app starts again at activation). */
    public void clearSession() {
        // clear() removes every key. Afterwards each getter returns its default and isActivated is
        // false.
        preferences.edit().clear().apply();
    }

    /** Logs the user out but keeps the server and the user name: the next login asks for the password. */
    public void clearCredentials() {
        // Only the logged-in flag and the password go. User id, name, server and settings stay.
        preferences.edit().remove(LOGGED_IN).remove(PASSWORD).apply();
    }

    /** Any user below the top user type 2 (resellers and their customers), who is supported by his reseller. */
    public boolean isNormalUser() {
        // An empty user type, as before any login, counts as a normal user.
        return !"2".equals(getUserType());
    }

    /** The support contact of the login reply. */
    public String getSupportName() {
        return getString(SUPPORT_NAME, "");
    }

    public String getSupportPhone() {
        return getString(SUPPORT_MOBILE, "");
    }

    public String getSupportEmail() {
        return getString(SUPPORT_EMAIL, "");
    }

    public String getSupportLogo() {
        return getString(SUPPORT_LOGO, "");
    }

    public boolean isPasswordChangeHidden() {
        // The key stores "show" and defaults to true, so the option is shown until
        // setShowChangePassword(false).
        return !getBoolean(SHOW_CHANGE_PASSWORD, true);
    }

    /** The screen-right ids of the user (setScreenInfo). */
    public Collection<String> getScreenInfo() {
        String ids = getString(SCREEN_INFO, "");
        // "".split(",") would give one empty id, so the empty text is caught first. Arrays.asList
        // is fixed-size: add or remove on the result throws UnsupportedOperationException.
        return ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split(","));
    }

    /** The app's project on the server as a number (0 when none is set). */
    public int getAppId() {
        try {
            // Without a stored project the default "16" gives 16. The result is 0 only when the
            // stored value is not a whole number, "" included.
            return Integer.parseInt(getProjectId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The start-up screen id as a number; 1 when none is chosen. */
    public int getStartupScreenId() {
        try {
            // No stored screen gives "", which fails to parse and falls back to 1.
            return Integer.parseInt(getStartupScreen());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Forgets the chosen start-up screen. */
    public void clearStartupScreen() {
        preferences.edit().remove(STARTUP_SCREEN).apply();
    }

    /** The route playback drew last ("" for none). */
    public void setLastRoute(String route) {
        putString(LAST_ROUTE, route);
    }

    /** The notification sound (the URI text), by default the phone's notification sound. */
    public String getRingtoneUri() {
        // The default is the system's default notification URI, as text.
        return getString(RINGTONE, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    public void setRingtoneUri(String ringtoneUri) {
        putString(RINGTONE, ringtoneUri);
    }

    public boolean isVibrateEnabled() {
        return getBoolean(VIBRATE, true);
    }

    public void setVibrateEnabled(boolean vibrate) {
        putBoolean(VIBRATE, vibrate);
    }

    public boolean isSoundEnabled() {
        return getBoolean(SOUND, true);
    }

    public void setSoundEnabled(boolean sound) {
        putBoolean(SOUND, sound);
    }

    public boolean isNotificationEnabled() {
        return getBoolean(NOTIFICATION, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean(NOTIFICATION, enabled);
    }

    /** Whether notifications use the chosen ringtone (getRingtoneUri). */
    public boolean isCustomNotificationEnabled() {
        return getBoolean(CUSTOM_NOTIFICATION, false);
    }

    public void setCustomNotification(boolean enabled) {
        putBoolean(CUSTOM_NOTIFICATION, enabled);
    }

    // ---- parking watch ----

    private static final String PARKING_ENABLED = "parking_enabled";
    private static final String PARKING_OBJECT_IDS = "parking_object_ids";
    private static final String PARKING_JSON = "parking_json";
    private static final String PARKING_SOUND = "parking_sound";

    /** Whether vehicles are watched while parked (the parking service runs). */
    public boolean isParkingEnabled() {
        return getBoolean(PARKING_ENABLED, false);
    }

    public void setParkingEnabled(boolean enabled) {
        putBoolean(PARKING_ENABLED, enabled);
    }

    /** The ids of the watched vehicles. */
    public void setParkingObjectIds(ArrayList<String> objectIds) {
        // Needs a list: unlike setScreenInfo, a null is not turned into "".
        putString(PARKING_OBJECT_IDS, TextUtils.join(",", objectIds));
    }

    public List<String> getParkingObjectIds() {
        String ids = getString(PARKING_OBJECT_IDS, "");
        // Returns a modifiable copy, so callers may add or remove ids and store the list again.
        return ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    /**
     * The watched vehicles as the server reads them: a JSON array of {object_id, lat, lon, imei_no},
     * lat/lon being where each was parked.
     */
    public void setParkingJson(String json) {
        putString(PARKING_JSON, json);
    }

    public String getParkingObjectData() {
        // The "[]" default lets a JSON parse of an unset value give an empty array.
        return getString(PARKING_JSON, "[]");
    }

    /** Whether the app is in the foreground (its process is the one the user sees). */
    public boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Fills in the state of this process only.
        ActivityManager.getMyMemoryState(process);
        // Smaller importance values mean more important. Visible-only and background processes
        // have larger values, so they give false.
        return process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** Whether the parking alarm sounds (the user muted it when false). */
    public void setParkingSound(boolean sound) {
        putBoolean(PARKING_SOUND, sound);
    }

    // ---- playback ----

    private static final String GEOFENCE_DATA = "geofence_data";
    private static final String STOPPAGE_POINT_DURATION = "stoppage_point_duration";
    private static final String OVER_SPEED = "over_speed";

    // ---- live tracking ----

    private static final String REFRESH_INTERVAL = "refresh_interval";
    private static final String REFRESH_RUNNING = "refresh_running";
    private static final String VEHICLE_TITLE = "vehicle_title";

    /** Whether the maps show the geofences: the login's geofence setting, changed by setGeofenceTooltip. */
    public boolean isGeofenceEnabled() {
        // Uses the same key as the geofence flag of saveUser, so each login resets what
        // setGeofenceEnabled chose.
        return getBoolean(GEOFENCE, false);
    }

    public void setGeofenceEnabled(boolean enabled) {
        putBoolean(GEOFENCE, enabled);
    }

    /** The user's geofences as the JSON of a GeofenceDataBean list; "[]" until they are fetched. */
    public String getGeofenceData() {
        // Stays "[]" until the geofences are fetched, so a parse before the first fetch gives an
        // empty list.
        return getString(GEOFENCE_DATA, "[]");
    }

    public void setGeofenceData(String geofences) {
        putString(GEOFENCE_DATA, geofences);
    }

    /** The fewest minutes a stop lasts to be marked on the playback route. */
    public int getStoppagePointDuration() {
        // Defaults to 5 minutes until the user sets another.
        return preferences.getInt(STOPPAGE_POINT_DURATION, 5);
    }

    public void setStoppagePointDuration(int minutes) {
        preferences.edit().putInt(STOPPAGE_POINT_DURATION, minutes).apply();
    }

    /** The speed above which the playback route is drawn red, in the vehicle's speed unit. */
    public int getOverSpeed() {
        // Defaults to 60 until the user sets another speed.
        return preferences.getInt(OVER_SPEED, 60);
    }

    public void setOverSpeed(int speed) {
        preferences.edit().putInt(OVER_SPEED, speed).apply();
    }

    /** Drops the value sent once (see setSubAction). */
    public void clearSubAction() {
        // Stores "" rather than removing the key; getSubAction gives "" either way.
        setSubAction("");
    }

    /** The milliseconds between two polls of the live maps. */
    public long getRefreshInterval() {
        // Read as a long, so the key must be written with putLong; an int stored under it throws
        // ClassCastException. The 10000 ms default is one poll every 10 s.
        return preferences.getLong(REFRESH_INTERVAL, 10000);
    }

    /** Whether a live map's refresh timer is running. */
    public void setRefreshRunning(boolean running) {
        putBoolean(REFRESH_RUNNING, running);
    }

    /** Whether a followed vehicle's number and last report time replace the screen title. */
    public boolean isVehicleTitleEnabled() {
        return getBoolean(VEHICLE_TITLE, true);
    }
}
