/*
 * Stand-in for MPAndroidChart's pie entry (com.github.PhilJay:MPAndroidChart 3.0.x, not served by
 * any registry here): only the members the app calls.
 */
package com.github.mikephil.charting.data;

/**
 * One slice's value, with any object the caller attaches to it.
 */
public class PieEntry {

    private final float value;
    private final Object data;

    public PieEntry(float value, Object data) {
        this.value = value;
        this.data = data;
    }

    public float getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
