package com.taltator.common.core;

import com.taltator.cartrack.vts.R;

/**
 * The view ids that the Java screens look up by the names of their Kotlin counterparts.
 */
public final class ViewIds {

    public static final int spinnerMapType = R.id.spinnerMapType;

    private ViewIds() {
    }
}
