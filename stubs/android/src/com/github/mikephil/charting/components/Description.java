/*
 * Stand-in for MPAndroidChart's chart description (com.github.PhilJay:MPAndroidChart 3.0.x, not
 * served by any registry here): only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The text a chart draws in its lower right corner while enabled.
 */
public class Description {

    private boolean enabled = true;
    /**
     * The text is fixed here; the library's Description also offers setText.
     */
    private final String text = "Description Label";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }
}
