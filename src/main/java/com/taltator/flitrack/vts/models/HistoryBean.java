package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * One command sent to a vehicle's immobilizer or security relay: the command ("ON"/"OFF"), when and by
 * whom, its result ("SUCCESS", "FAIL", "SEND") and where it came from ("M" mobile app, "W" web).
 */
public class HistoryBean {

    /**
     * No field has a default, so a missing key leaves it null. Compare from the constant side,
     * e.g. "ON".equals(getCommand()).
     */
    @SerializedName("command")
    private String command;

    @SerializedName("time")
    private String time;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("status")
    private String status;

    @SerializedName("remark")
    private String remark;

    public String getCommand() {
        return command;
    }

    public String getTime() {
        return time;
    }

    public String getUserName() {
        return userName;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }
}
