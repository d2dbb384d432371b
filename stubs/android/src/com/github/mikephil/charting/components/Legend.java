/*
 * Stand-in for MPAndroidChart's chart legend (com.github.PhilJay:MPAndroidChart 3.0.x, not served
 * by any registry here): only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The colour key a chart draws along its lower edge while enabled: one square per slice colour.
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
