// One request to the stand-in tracking server: the form fields, the tracking server named by the
// URL prefix, and the data it works on.
package vts.stub;

import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Map;

/** What an action gets: the decoded form fields, the addressed server (null on the root) and the data. */
final class Call {

    /** A missing or malformed required field; the dispatcher answers FAIL with its message. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    final Map<String, String> fields;
    final JsonObject server;
    final StubData data;
    final String baseUrl;
    final Instant now = Instant.now();

    Call(Map<String, String> fields, JsonObject server, StubData data, String baseUrl) {
        this.fields = fields;
        this.server = server;
        this.data = data;
        this.baseUrl = baseUrl;
    }

    /** The field's value, null when absent. */
    String field(String name) {
        return fields.get(name);
    }

    /** The field's value; BadRequest when absent or blank. */
    String required(String name) {
        String v = fields.get(name);
        if (v == null || v.isBlank()) {
            throw new BadRequest("Missing field " + name);
        }
        return v;
    }

    boolean bool(String name) {
        String v = fields.get(name);
        if (v == null || v.isEmpty()) {
            return false;
        }
        if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
            throw new BadRequest("Field " + name + " is not a boolean: " + v);
        }
        return Boolean.parseBoolean(v);
    }

    /** The account of the addressed server named (user name or user id) by this field, or null. */
    JsonObject account(String field) {
        return data.account(server, fields.get(field));
    }

    /** The zone answers are given in: the request's timeZone field if it is a valid zone id, else the account's. */
    ZoneId zone(JsonObject account) {
        String requested = fields.get("timeZone");
        if (requested != null && !requested.isBlank()) {
            try {
                return ZoneId.of(requested.trim());
            } catch (DateTimeException ignored) {
                // fall back to the account's zone
            }
        }
        return ZoneId.of(StubData.str(account, "timeZone"));
    }
}
