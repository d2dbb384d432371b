package com.taltator.flitrack.vts.remote;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * A reply whose rows are read as raw JSON objects. The server sends the status word under both
 * names the screens read, "status" and "result".
 */
public class DashboardResponse {

    public String status;
    /**
     * Screens read either field, so errorResponse sets both to ERROR. isSuccess and isNotFound
     * look at status only.
     */
    public String result;
    public String message;
    /** The message in the user's language, and its language. */
    public String translatedMessage;
    public String language;
    public String errorMessage;
    /**
     * The list is empty when the key is absent, but null when the server sends explicit null.
     */
    public ArrayList<JsonObject> data = new ArrayList<>();

    /**
     * Case is ignored, and a null status gives false.
     */
    public boolean isSuccess() {
        return ApiResponse.SUCCESS.equalsIgnoreCase(status);
    }

    public boolean isNotFound() {
        return ApiResponse.NOT_FOUND.equalsIgnoreCase(status);
    }

    /** The reply a failed request is turned into. */
    public static DashboardResponse errorResponse() {
        DashboardResponse response = new DashboardResponse();
        response.status = ApiResponse.ERROR;
        response.result = ApiResponse.ERROR;
        response.message = "";
        return response;
    }
}
