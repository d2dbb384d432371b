package com.taltator.flitrack.vts.models;

/**
 * A row of the navigation drawer: icon and label.
 */
public class DrawerItem {
    private int imageId;
    private String label;

    /**
     * Both values are fixed at construction; there are no setters.
     */
    public DrawerItem(int imageId, String label) {
        this.imageId = imageId;
        this.label = label;
    }

    public int getImageId() {
        return imageId;
    }

    public String getLabel() {
        return label;
    }
}
