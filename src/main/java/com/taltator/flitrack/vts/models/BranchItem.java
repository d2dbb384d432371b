package com.taltator.flitrack.vts.models;

import b.d.c.x.a_2;
import b.d.c.x.c_2;

import d.y.d.j;

/**
 * Model read from the "branch_id" and "branch_name" keys. The id starts at 0 and the name at ""
 * until values are assigned.
 */
public final class BranchItem {

    @c_2("branch_id")
    @a_2
    private int branchId;

    @c_2("branch_name")
    @a_2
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

    public final void setBranchName(String branchName) {
        j.b(branchName, "<set-?>");
        this.branchName = branchName;
    }
}
