package com.taltator.flitrack.vts.models;

/**
 * An (id, name) entry of the Add Device spinners and port lists; id 0 with the "select" text is
 * the placeholder entry.
 */
public class AddDeviceSpinnerItem {
    private int id;
    private String name;

    /**
     * Id 0 is the placeholder entry, so real entries need a nonzero id.
     */
    public AddDeviceSpinnerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
