package com.taltator.flitrack.vts.models;

import b.d.c.x.a_2;
import b.d.c.x.c_2;

import d.y.d.j;

/**
 * Model read from the upper-case "COMPANYID" and "COMPANYNAME" keys. The id starts at 0 and the
 * name at "" until values are assigned.
 */
public final class
CompanyItem {

    @c_2(value = "COMPANYID")
    @a_2
    private int companyId;

    @c_2(value = "COMPANYNAME")
    @a_2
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

    public final void setCompanyName(String companyName) {
        j.b(companyName, "<set-?>");
        this.companyName = companyName;
    }
}
