/*
 * Stand-in for MPAndroidChart's pie data (com.github.PhilJay:MPAndroidChart 3.0.x, not served by
 * any registry here): only the members the app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * What a pie chart draws: its data set (a pie draws the first one added) and how the slice values
 * are written on the slices.
 */
public class PieData {

    private final List<PieDataSet> dataSets = new ArrayList<>();
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;

    public void addDataSet(PieDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public PieDataSet getDataSet() {
        return dataSets.isEmpty() ? null : dataSets.get(0);
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
