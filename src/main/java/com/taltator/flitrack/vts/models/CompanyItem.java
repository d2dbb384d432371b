/*
 * Gson model for one company, mapped from the upper-case COMPANYID and COMPANYNAME keys; absent
 * keys leave 0 and the empty string.
 */
package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class
CompanyItem {

    @SerializedName(value = "COMPANYID")
    @Expose
    private int companyId;

    @SerializedName(value = "COMPANYNAME")
    @Expose
    private String companyName = "";

    public final int getCompanyId() {
        return companyId;
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /**
     * Null is refused with an exception instead of being stored.
     */
    public final void setCompanyName(String companyName) {
        Intrinsics.checkNotNullParameter(companyName, "<set-?>");
        this.companyName = companyName;
    }
}
