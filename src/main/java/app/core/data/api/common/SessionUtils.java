package app.core.data.api.common;

import android.content.Context;

import com.taltator.flitrack.vts.extra.AppPreferences;

/**
 * The session store (AppPreferences) under the name the settings screen clears it by at logout.
 */
public final class SessionUtils {

    private SessionUtils() {
    }

    public static void clearSession(Context context) {
        AppPreferences.getInstance(context).clearSession();
    }
}
