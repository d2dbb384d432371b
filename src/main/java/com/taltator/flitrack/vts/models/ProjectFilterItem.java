/*
 * Holds one project choice, a PROJECTID and PROJECTNAME pair read by Gson, with plain getters and
 * setters.
 */
package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ProjectFilterItem {
    /**
     * Starts as "16" rather than empty, and Gson keeps that value when the JSON has no PROJECTID
     * key.
     */
    @Expose
    @SerializedName("PROJECTID")
    private String projectId = "16";

    @Expose
    @SerializedName("PROJECTNAME")
    private String projectName = "";

    public final String getProjectId() {
        return this.projectId;
    }

    public final String getProjectName() {
        return this.projectName;
    }

    public final void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public final void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
