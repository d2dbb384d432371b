package com.taltator.flitrack.vts.remote;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope: a status word (SUCCESS, NOT_FOUND, BLOCK, UPDATE, ERROR ...), the
 * message in English and in the user's language, dialog texts, and the typed data.
 */
public class ApiResponse<T> {

    /**
     * Status words are compared ignoring case, so "success" also counts.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String NOT_FOUND = "NOT_FOUND";
    public static final String ERROR = "ERROR";

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    /** The language of localizedMessage, e.g. "en" or "ar". */
    public String language;
    public String localizedMessage;
    /** Title and button texts of the BLOCK / UPDATE dialogs. */
    public String title;
    public String positiveText;
    public String negativeText;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Comparing from the constant gives false for a null status instead of throwing.
     */
    public boolean isSuccess() {
        return SUCCESS.equalsIgnoreCase(status);
    }

    public boolean isNotFound() {
        return NOT_FOUND.equalsIgnoreCase(status);
    }

    /** The reply a failed request is turned into. */
    public static <T> ApiResponse<T> error() {
        ApiResponse<T> response = new ApiResponse<>();
        response.status = ERROR;
        // The message is set to "" so it can be shown without a null check. Data stays null.
        response.message = "";
        return response;
    }
}
