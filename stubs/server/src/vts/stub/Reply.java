// Answer envelope of the stand-in tracking server: status/result, messages, language and the data array.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the envelope every action answers with. "status" and "result" always carry the same value;
 * the message keys are left out when there is no message (a successful login must have none), and
 * "errorMessage" is only set when the status is not SUCCESS.
 */
final class Reply {

    static final String SUCCESS = "SUCCESS";
    static final String FAIL = "FAIL";
    static final String NOT_FOUND = "NOT_FOUND";
    static final String BLOCK = "BLOCK";
    static final String UPDATE = "UPDATE";
    static final String ERROR = "ERROR";

    private final String status;
    private String message;
    private String language;
    private JsonElement data = new JsonArray();
    private final Map<String, String> extras = new LinkedHashMap<>();

    private Reply(String status, String message) {
        this.status = status;
        this.message = message;
    }

    static Reply success(JsonArray data) {
        return new Reply(SUCCESS, null).data(data);
    }

    /** A SUCCESS whose data is the single given object. */
    static Reply success(JsonObject row) {
        JsonArray data = new JsonArray();
        data.add(row);
        return success(data);
    }

    /** A SUCCESS whose data is the object itself, for the answers the app reads as one object. */
    static Reply successObject(JsonObject data) {
        Reply reply = new Reply(SUCCESS, null);
        reply.data = data;
        return reply;
    }

    static Reply fail(String message) {
        return new Reply(FAIL, message);
    }

    static Reply of(String status, String message) {
        return new Reply(status, message);
    }

    Reply data(JsonArray rows) {
        this.data = rows;
        return this;
    }

    Reply message(String text) {
        this.message = text;
        return this;
    }

    /** Sets "language" from the account the answer concerns (if any). */
    Reply user(JsonObject account) {
        if (account != null) {
            this.language = StubData.str(account, "language");
        }
        return this;
    }

    /** An extra top-level key, e.g. the dialog texts of BLOCK and UPDATE answers. */
    Reply extra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    String status() {
        return status;
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("result", status);
        if (message != null) {
            o.addProperty("message", message);
            o.addProperty("localizedMessage", message);
            o.addProperty("translatedMessage", message);
            if (!SUCCESS.equals(status)) {
                o.addProperty("errorMessage", message);
            }
        }
        extras.forEach(o::addProperty);
        if (language != null) {
            o.addProperty("language", language);
        }
        o.add("data", data);
        return o;
    }
}
