/*
 * Gson model for one branch, read from the branch_id and branch_name keys; an absent key leaves 0
 * or the empty string.
 */
package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BranchItem {

    @SerializedName("branch_id")
    @Expose
    private int branchId;

    @SerializedName("branch_name")
    @Expose
    private String branchName = "";

    public final int getBranchId() {
        return branchId;
    }

    public final String getBranchName() {
        return branchName;
    }

    public final void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    /**
     * Throws on null, so a name set through here is never null.
     */
    public final void setBranchName(String branchName) {
        Intrinsics.checkNotNullParameter(branchName, "<set-?>");
        this.branchName = branchName;
    }
}
