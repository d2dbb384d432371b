package com.taltator.flitrack.vts.models;

/**
 * A remembered login: user name and password.
 */
public class AutoCorrectItem {
    private String userName;
    private String password;

    /**
     * Both values are kept as passed. toString returns only the user name, so the password never
     * appears in the list.
     */
    public AutoCorrectItem(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /** The user name, as the suggestion list shows it. */
    @Override
    public String toString() {
        return userName;
    }
}
