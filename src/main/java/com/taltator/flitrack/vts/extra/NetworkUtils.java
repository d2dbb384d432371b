package com.taltator.flitrack.vts.extra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.taltator.cartrack.vts.R;

/**
 * Network state, and what the screens show when there is none.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        // Needs the ACCESS_NETWORK_STATE permission. A missing service gives false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connected means a network is active and connected, not that the server answers.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context, such as a screen already gone, gives false instead of throwing.
        return context != null && isConnected(context);
    }

    /** Tells the user there is no connection (the screens call it when they cannot go on). */
    public static void showNetworkError(Context context) {
        // The context must not be null, unlike in isNetworkAvailable.
        ScreenHelper.showShortToast(context, context.getString(R.string.internet_connection_not_available));
    }

    /** Whether the device is online now; run off the main thread. */
    public Boolean isOnline() {
        // Uses the application instance, so no context is needed. Gives false before that instance
        // exists.
        Context context = VTSApplication.getInstance();
        return context != null && isConnected(context);
    }

    /** Offers the network settings, since the device is offline. */
    public void showNoNetworkDialog(Activity activity) {
        // The activity must still be showing. ACTION_SETTINGS opens the main settings page.
        new AlertDialog.Builder(activity, R.style.MyDialogStyle)
                .setTitle(activity.getString(R.string.network_connection))
                .setMessage(activity.getString(R.string.internet_connection_not_available))
                .setPositiveButton(activity.getString(R.string.settings), (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS)))
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }
}
