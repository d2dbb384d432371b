// Session actions of the stand-in tracking server: server look-up (activation), login, logout,
// password change and the user's mobile settings.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.Locale;
import java.util.Map;

import static vts.stub.StubData.flag;
import static vts.stub.StubData.str;

/** getToConnectStatus, doLogin, doLogout, changePassword, setMobilesetting. */
final class SessionActions {

    static final String BAD_LOGIN = "Invalid user name or password";

    /** Login flags copied from the account into the LoginDetail as booleans. */
    private static final String[] FLAGS = {"geofence", "batteryVoltage", "batteryPercentage",
        "showSupportDetail", "showChangePassword", "smooth", "acceptTerms"};
    private static final String[] SUPPORT = {"supportName", "supportEmail", "supportMobile", "supportLogo"};
    /** Setting keys of setMobilesetting and the account member each one stores. */
    private static final Map<String, String> SETTINGS = Map.of("port_info", "portInfo", "startupscreen", "startupScreen");

    private SessionActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getToConnectStatus", SessionActions::connectStatus);
        actions.put("doLogin", SessionActions::login);
        actions.put("doLogout", SessionActions::logout);
        actions.put("changePassword", SessionActions::changePassword);
        actions.put("setMobilesetting", SessionActions::setMobileSetting);
    }

    /** Which tracking server a name belongs to and the URL the app must use for it from now on. */
    static Reply connectStatus(Call call) {
        String name = call.required("serverName");
        JsonObject server = call.data.server(name);
        if (server == null) {
            return Reply.of(Reply.NOT_FOUND, "Server " + name.trim() + " not found");
        }
        JsonObject row = new JsonObject();
        row.addProperty("SERVERNAME", str(server, "name"));
        row.addProperty("IPADDRESS", StubServer.HOST);
        row.addProperty("SENDERID", str(server, "senderId"));
        row.addProperty("SERVERURL", call.baseUrl + str(server, "name") + "/");
        return Reply.success(row);
    }

    static Reply login(Call call) {
        String userName = call.required("userName");
        String password = call.required("password");
        JsonObject account = call.account("userName");
        if (account == null || !str(account, "userName").equalsIgnoreCase(userName.trim())
                || !str(account, "password").equals(password)) {
            return Reply.fail(BAD_LOGIN);
        }
        if (flag(account, "blocked")) {
            return Reply.of(Reply.BLOCK, str(account, "blockReason")).user(account)
                    .extra("title", "Account blocked").extra("negativeText", "Close");
        }
        String minVersion = call.data.settings.get("minAppVersion").getAsString();
        String appVersion = call.field("appVersion");
        if (appVersion != null && compareVersions(appVersion, minVersion) < 0) {
            return Reply.of(Reply.UPDATE, "This app version is no longer supported. Please update to version "
                    + minVersion + " or later.").user(account)
                    .extra("title", "Update required").extra("positiveText", "Update");
        }
        if (call.bool("acceptTerms")) {
            account.addProperty("acceptTerms", true);
        }
        JsonObject session = new JsonObject();
        session.addProperty("deviceId", call.field("deviceId"));
        session.addProperty("imei", call.field("imei"));
        session.addProperty("platform", call.field("platform"));
        session.addProperty("appVersion", appVersion);
        session.addProperty("loginTime", call.now.toString());
        account.add("session", session);
        // A non-null message makes the app show a licence warning, so only accounts with one get it.
        String warning = account.has("warning") ? str(account, "warning") : null;
        return Reply.success(loginDetail(account, call)).message(warning).user(account);
    }

    /** The LoginDetail object the app stores after a successful login. */
    static JsonObject loginDetail(JsonObject account, Call call) {
        JsonObject d = new JsonObject();
        for (String key : new String[] {"userId", "userGroupId", "userName", "userType", "resellerId", "timeZone"}) {
            d.addProperty(key, str(account, key));
        }
        d.addProperty("serverTime", StubData.format(call.now, ZoneId.of(str(account, "timeZone"))));
        d.addProperty("timeFormate", str(account, "timeFormat"));
        JsonObject rights = new JsonObject();
        rights.addProperty("sUserDateFormate", str(account, "dateFormat"));
        rights.addProperty("sUserLevelRights", str(account, "userLevelRights"));
        d.add("userRights", rights);
        for (String flag : FLAGS) {
            d.addProperty(flag, flag(account, flag));
        }
        JsonObject support = account.has("support") ? account.getAsJsonObject("support") : new JsonObject();
        for (String key : SUPPORT) {
            d.addProperty(key, str(support, key));
        }
        d.addProperty("privacyPolicyUrl", str(account, "privacyPolicyUrl"));
        d.add("screenInfo", account.has("screenInfo") ? account.get("screenInfo").deepCopy() : new JsonArray());
        d.addProperty("portInfo", str(account, "portInfo"));
        d.add("maps", account.has("maps") ? account.get("maps").deepCopy() : new JsonArray());
        d.addProperty("startupScreen", str(account, "startupScreen"));
        return d;
    }

    static Reply logout(Call call) {
        String userName = call.required("userName").trim();
        JsonObject account = call.account("userName");
        // the find-my-vehicle screens name the device (its IMEI) the user logged in on
        for (JsonObject a : call.data.accounts) {
            JsonObject session = a.getAsJsonObject("session");
            if (account == null && session != null && str(session, "imei").equals(userName)
                    && str(a, "server").equalsIgnoreCase(str(call.server, "name"))) {
                account = a;
            }
        }
        if (account == null) {
            return Reply.fail("Unknown user");
        }
        account.remove("session");
        return Reply.success(new JsonArray()).user(account);
    }

    static Reply changePassword(Call call) {
        call.required("userName");
        JsonObject account = call.account("userName");
        if (account == null) {
            return Reply.fail("Unknown user");
        }
        if (!str(account, "password").equals(call.required("oldPassword"))) {
            return Reply.fail("Old password does not match").user(account);
        }
        String newPassword = call.field("newPassword");
        if (newPassword == null || newPassword.isBlank()) {
            return Reply.fail("New password must not be empty").user(account);
        }
        account.addProperty("password", newPassword);
        return Reply.success(new JsonArray()).message("Password changed successfully").user(account);
    }

    /** Stores one of the user's mobile settings (see {@link #SETTINGS}); shown by the next login. */
    static Reply setMobileSetting(Call call) {
        call.required("userName");
        String key = call.required("key").trim().toLowerCase(Locale.ROOT);
        String value = call.field("value");
        if (value == null) {
            throw new Call.BadRequest("Missing field value");
        }
        JsonObject account = call.account("userName");
        if (account == null) {
            return Reply.fail("Unknown user");
        }
        String member = SETTINGS.get(key);
        if (member == null) {
            return Reply.fail("Unknown setting " + key).user(account);
        }
        account.addProperty(member, value.trim());
        return Reply.success(new JsonArray()).user(account);
    }

    /**
     * Compares dotted version numbers ("2.6.19" vs "2.0.0"), part by part; missing parts count as 0 and
     * anything after a part's leading digits ("19-debug") is ignored.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceFirst("^(\\d*).*$", "$1");
        if (digits.isEmpty() || digits.length() > 9) {
            throw new Call.BadRequest("Malformed version " + String.join(".", parts));
        }
        return Integer.parseInt(digits);
    }
}
