package com.taltator.common.core;

import com.taltator.cartrack.vts.R;

/**
 * The view ids that the Java screens look up by the names of their Kotlin counterparts.
 */
public final class ViewIds {

    /**
     * Each constant mirrors the R.id of the same name. Renaming one here breaks every screen that
     * looks it up by that name.
     */
    public static final int spinnerMapType = R.id.spinnerMapType;

    // the support contact card (SupportNormalUserActivity)
    public static final int ivSupportPersonProfile = R.id.ivSupportPersonProfile;
    public static final int tvSupportPersonName = R.id.tvSupportPersonName;
    public static final int groupMobile = R.id.groupMobile;
    public static final int groupMail = R.id.groupMail;
    public static final int tvSupportEmail = R.id.tvSupportEmail;
    public static final int tvSupportMobile = R.id.tvSupportMobile;
    public static final int tvSupportMailValue = R.id.tvSupportMailValue;
    public static final int tvSupportMobileValue = R.id.tvSupportMobileValue;
    public static final int viewMailClick = R.id.viewMailClick;
    public static final int viewMobileClick = R.id.viewMobileClick;

    /**
     * Not to be made; the class only holds ids.
     */
    private ViewIds() {
    }
}
