/*
 * Gson model of the login reply's user record. Each field is filled from the exact JSON key in its
 * @SerializedName and read back through a getter, with no setters and no logic. Two parts are
 * nested: userRights becomes a LoginDetailUserRights object and maps becomes a list of
 * MapTypeBean, each parsed by its own class.
 */
package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The logged-in user as the login reply describes it: identity, formats, support contact,
 * screen rights, status-port order, maps and start-up screen.
 */
public class LoginDetail {

    @SerializedName("userId")
    private String userId;
    @SerializedName("userGroupId")
    private String userGroupId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userType")
    private String userType;
    /**
     * The key "resellerId" maps to a field spelled reSellerId, so the getter is getReSellerId.
     */
    @SerializedName("resellerId")
    private String reSellerId;
    @SerializedName("timeZone")
    private String timeZone;
    /**
     * Server time and time zone stay as raw text; nothing here parses or converts them.
     */
    @SerializedName("serverTime")
    private String serverTime;
    /**
     * Gson matches the key exactly as written, so renaming the key here would leave timeFormate
     * null on every login.
     */
    @SerializedName("timeFormate")
    private String timeFormate;
    /**
     * Stays null if the reply has no userRights object, so callers reaching the date format must
     * check it first.
     */
    @SerializedName("userRights")
    private LoginDetailUserRights userRights;
    /**
     * Boolean flags default to false when their key is missing, so an absent flag reads as
     * switched off rather than as an error.
     */
    @SerializedName("geofence")
    private boolean geofence;
    @SerializedName("batteryVoltage")
    private boolean batteryVoltage;
    @SerializedName("batteryPercentage")
    private boolean batteryPercentage;
    @SerializedName("supportName")
    private String supportName;
    @SerializedName("supportEmail")
    private String supportEmail;
    @SerializedName("supportMobile")
    private String supportMobile;
    @SerializedName("supportLogo")
    private String supportLogo;
    @SerializedName("showSupportDetail")
    private boolean showSupportDetail;
    @SerializedName("showChangePassword")
    private boolean showChangePassword;
    @SerializedName("smooth")
    private boolean smooth;
    @SerializedName("privacyPolicyUrl")
    private String privacyPolicyUrl;
    /**
     * Unlike the boolean flags, the list and object fields stay null when their key is missing, so
     * check them before iterating.
     */
    @SerializedName("screenInfo")
    private ArrayList<String> screenInfo;
    /**
     * Kept as a single string; this class does not split it into ports.
     */
    @SerializedName("portInfo")
    private String portInfo;
    /**
     * Every map the reply lists is kept in reply order; this class does not pick the default,
     * which is a flag on each MapTypeBean.
     */
    @SerializedName("maps")
    private ArrayList<MapTypeBean> maps;
    @SerializedName("startupScreen")
    private String startupScreen;
    @SerializedName("acceptTerms")
    private boolean acceptTerms;

    public String getUserId() {
        return userId;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getReSellerId() {
        return reSellerId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getTimeFormate() {
        return timeFormate;
    }

    public LoginDetailUserRights getUserRights() {
        return userRights;
    }

    public boolean isGeofence() {
        return geofence;
    }

    public boolean isBatteryVoltage() {
        return batteryVoltage;
    }

    public boolean isBatteryPercentage() {
        return batteryPercentage;
    }

    public String getSupportName() {
        return supportName;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportMobile() {
        return supportMobile;
    }

    public String getSupportLogo() {
        return supportLogo;
    }

    public boolean isShowSupportDetail() {
        return showSupportDetail;
    }

    public boolean isShowChangePassword() {
        return showChangePassword;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public ArrayList<String> getScreenInfo() {
        return screenInfo;
    }

    public String getPortInfo() {
        return portInfo;
    }

    public ArrayList<MapTypeBean> getMaps() {
        return maps;
    }

    public String getStartupScreen() {
        return startupScreen;
    }

    public boolean isAcceptTerms() {
        return acceptTerms;
    }
}
