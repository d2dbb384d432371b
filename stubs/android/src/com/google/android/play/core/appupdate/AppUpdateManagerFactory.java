/*
 * Stand-in for Google Play's in-app update service (com.google.android.play:app-update), which
 * needs the Play Store app and cannot be reached here: it always answers that no update is
 * available. Only the members the app calls.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Creates the update manager.
 */
public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
