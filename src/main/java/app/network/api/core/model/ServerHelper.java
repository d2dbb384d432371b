package app.network.api.core.model;

import android.app.Activity;
import android.view.View;

import com.taltator.cartrack.vts.R;

/**
 * State of the server look-up at activation: the server URL found, the call in flight.
 */
public class ServerHelper {

    /**
     * Process-wide and static, so every screen reads the same values.
     */
    public static String serverUrl;
    public static Object currentCall;

    /**
     * Shows the server-name panel again, so the user can enter a name (first time) or another
     * one (after a failed look-up).
     */
    public static void showFailure(Activity activity) {
        if (activity == null) return;
        // Looked up by id each time, so it works for any activity whose layout holds the panel.
        // Other activities are left as they are.
        View panel = activity.findViewById(R.id.panel_server_name);
        if (panel != null) panel.setVisibility(View.VISIBLE);
    }
}
