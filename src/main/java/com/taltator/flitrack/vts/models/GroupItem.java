package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle group of the live map's filter, read from the "GROUPID" and "GROUPNAME" keys.
 */
public class GroupItem {

    /**
     * A key missing from the reply leaves groupId 0 and groupName "".
     */
    @SerializedName("GROUPID")
    private int groupId;

    @SerializedName("GROUPNAME")
    private String groupName = "";

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
