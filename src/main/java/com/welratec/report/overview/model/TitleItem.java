package com.welratec.report.overview.model;

import android.view.Gravity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A column of a report table: its header text, its width in dp, whether a tap on its header
 * sorts the table by it, and the gravity of its cells. The callers build it through the
 * constructor Kotlin makes for default arguments: bits 1, 2 and 3 of the mask take the default
 * width, sortable flag and gravity instead of the values passed.
 */
public final class TitleItem {

    /**
     * Width in dp that a column gets when bit 1 (value 2) of the mask is set.
     */
    public static final int DEFAULT_WIDTH = 120;

    private final String title;
    private final int width;
    private final boolean sortable;
    private final int gravity;

    /**
     * The title is always taken as passed, whatever the mask. The marker is never read; it only
     * sets this signature apart from any other constructor. For example, a mask of 14 (2 | 4 | 8)
     * gives width 120, sortable true and Gravity.CENTER, whatever values were passed for those
     * three.
     */
    public TitleItem(String title, int width, boolean sortable, int gravity, int mask,
                     DefaultConstructorMarker marker) {
        this.title = title;
        this.width = (mask & 2) != 0 ? DEFAULT_WIDTH : width;
        // When bit 2 is set, the sortable default is true. When it is clear, the passed flag
        // decides.
        this.sortable = (mask & 4) != 0 || sortable;
        this.gravity = (mask & 8) != 0 ? Gravity.CENTER : gravity;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSortable() {
        return sortable;
    }

    public int getGravity() {
        return gravity;
    }
}
