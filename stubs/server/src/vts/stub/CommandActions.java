// Device-command actions of the stand-in tracking server: the state of a vehicle's immobilizer and
// security relay, and the commands sent to them (those of data.json and those taken on the command port).
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static vts.stub.StubData.str;

/** getCommandStatus, getImmobilizeAndSecurityHistory. */
final class CommandActions {

    /** The relay types: I immobilizer, S security. */
    static final List<String> TYPES = List.of("I", "S");
    static final List<String> COMMANDS = List.of("ON", "OFF");

    private CommandActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getCommandStatus", CommandActions::commandStatus);
        actions.put("getImmobilizeAndSecurityHistory", CommandActions::history);
    }

    /** Whether the vehicle's device has the relay of this type ("relays" in data.json). */
    static boolean fitted(JsonObject vehicle, String type) {
        return vehicle.has("relays") && vehicle.getAsJsonObject("relays").has(type);
    }

    /** Both relays of one of the user's vehicles: current state, the last command and its progress. */
    static Reply commandStatus(Call call) {
        JsonObject account = account(call);
        JsonObject vehicle = vehicle(call, account);
        ZoneId zone = call.zone(account);
        JsonObject data = new JsonObject();
        data.add("status_immobilize", relayStatus(call.data, vehicle, "I", zone));
        data.add("status_security", relayStatus(call.data, vehicle, "S", zone));
        return Reply.successObject(data).user(account);
    }

    /** The commands sent to one relay of one of the user's vehicles, newest first. */
    static Reply history(Call call) {
        JsonObject account = account(call);
        JsonObject vehicle = vehicle(call, account);
        String type = type(call);
        ZoneId zone = call.zone(account);
        JsonArray rows = new JsonArray();
        for (StubData.Command c : commands(call.data, vehicle, type)) {
            JsonObject sender = call.data.account(call.server, c.userId());
            JsonObject row = new JsonObject();
            row.addProperty("command", c.command());
            row.addProperty("time", StubData.format(c.time(), zone));
            row.addProperty("user_name", sender == null ? c.userId() : str(sender, "userName"));
            row.addProperty("status", c.status());
            row.addProperty("remark", c.source());
            rows.add(row);
        }
        return Reply.success(rows).user(account);
    }

    /**
     * One relay as StatusCommandBean.Status reads it. The current state is that of the newest command
     * the device carried out, else the data file's; status is "inactive" (no such relay), "--" (no command
     * yet) or the newest command's result; a new command may be sent unless the last one is still open.
     */
    private static JsonObject relayStatus(StubData data, JsonObject vehicle, String type, ZoneId zone) {
        String name = type.equals("I") ? "Immobilizer" : "Security relay";
        JsonObject o = new JsonObject();
        if (!fitted(vehicle, type)) {
            o.addProperty("status", "inactive");
            o.addProperty("message", name + " is not fitted in this vehicle");
            o.addProperty("current_status", "--");
            o.addProperty("last_action", "--");
            o.addProperty("switch_enable", false);
            return o;
        }
        List<StubData.Command> sent = commands(data, vehicle, type);
        String current = str(vehicle.getAsJsonObject("relays"), type);
        for (StubData.Command c : sent) {
            if (c.status().equals("SUCCESS")) {
                current = c.command();
                break;
            }
        }
        o.addProperty("current_status", current);
        if (sent.isEmpty()) {
            o.addProperty("status", "--");
            o.addProperty("message", "No command sent yet");
            o.addProperty("last_action", "--");
            o.addProperty("switch_enable", true);
            return o;
        }
        StubData.Command last = sent.get(0);
        String when = StubData.format(last.time(), zone);
        String status = last.status().toLowerCase(Locale.ROOT);
        o.addProperty("status", status);
        o.addProperty("last_action", last.command());
        o.addProperty("message", switch (status) {
            case "success" -> last.command() + " carried out at " + when;
            case "fail" -> last.command() + " failed at " + when;
            default -> last.command() + " sent at " + when + ", waiting for the device";
        });
        o.addProperty("switch_enable", !status.equals("send"));
        return o;
    }

    /** The commands of this vehicle's relay, newest first (of two at the same time, the later received). */
    private static List<StubData.Command> commands(StubData data, JsonObject vehicle, String type) {
        List<StubData.Command> out = new ArrayList<>();
        for (StubData.Command c : data.commands) {
            if (c.vehicleId() == StubData.id(vehicle) && c.type().equals(type)) {
                out.add(0, c);
            }
        }
        out.sort(Comparator.comparing(StubData.Command::time).reversed());
        return out;
    }

    private static JsonObject account(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            throw new Call.BadRequest("Unknown user");
        }
        return account;
    }

    /** The vehicle named by the field vehicleId, if the account sees it. */
    private static JsonObject vehicle(Call call, JsonObject account) {
        String id = call.required("vehicleId").trim();
        for (JsonObject v : call.data.vehiclesOf(account)) {
            if (String.valueOf(StubData.id(v)).equals(id)) {
                return v;
            }
        }
        throw new Call.BadRequest("Unknown vehicle " + id);
    }

    private static String type(Call call) {
        String type = call.required("type").trim().toUpperCase(Locale.ROOT);
        if (!TYPES.contains(type)) {
            throw new Call.BadRequest("Unknown command type " + type);
        }
        return type;
    }
}
