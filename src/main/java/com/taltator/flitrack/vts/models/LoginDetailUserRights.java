package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's date format and level rights, part of the login reply.
 */
public class LoginDetailUserRights {

    /**
     * Keys are matched exactly, "Formate" included, and a missing key leaves its field null.
     */
    @SerializedName("sUserDateFormate")
    private String sUserDateFormate;

    @SerializedName("sUserLevelRights")
    private String sUserLevelRights;

    public String getsUserDateFormate() {
        return sUserDateFormate;
    }

    public String getsUserLevelRights() {
        return sUserLevelRights;
    }
}
