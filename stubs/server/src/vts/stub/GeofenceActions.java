// Geofence actions of the stand-in tracking server: whether the user's maps show the geofences.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/** setGeofenceTooltip. */
final class GeofenceActions {

    private GeofenceActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("setGeofenceTooltip", GeofenceActions::setGeofenceTooltip);
    }

    /** Stores the account's geofence flag, which the next login reports. */
    static Reply setGeofenceTooltip(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            return Reply.fail("Unknown user");
        }
        call.required("geofence");
        account.addProperty("geofence", call.bool("geofence"));
        return Reply.success(new JsonArray()).user(account);
    }
}
