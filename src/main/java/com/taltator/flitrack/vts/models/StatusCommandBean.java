package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * The command state of one vehicle's immobilizer and security relay, as getCommandStatus answers it.
 */
public class StatusCommandBean {

    /**
     * Either relay is null when its key is missing from the reply, so check before reading it.
     */
    @SerializedName("status_immobilize")
    private Status statusImmobilize;

    @SerializedName("status_security")
    private Status statusSecurity;

    public Status getStatusImmobilize() {
        return statusImmobilize;
    }

    public Status getStatusSecurity() {
        return statusSecurity;
    }

    /**
     * One relay: its current state ("ON"/"OFF"), the last command sent to it, that command's progress
     * ("--" none yet, "send", "success", "fail", "ok"; "inactive" when the vehicle has no such relay),
     * a message to show and whether a new command may be sent now.
     */
    public static class Status {

        @SerializedName("status")
        private String status;

        @SerializedName("message")
        private String message;

        @SerializedName("current_status")
        private String currentStatus;

        @SerializedName("last_action")
        private String lastAction;

        /**
         * This is false when the key is absent, so a missing flag blocks a new command.
         */
        @SerializedName("switch_enable")
        private boolean switchEnable;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getCurrentStatus() {
            return currentStatus;
        }

        public String getLastAction() {
            return lastAction;
        }

        public boolean isSwitchEnable() {
            return switchEnable;
        }

        /** The command that switches the relay over: "OFF" when it is on, else "ON". */
        public String sendNewCommandStatus() {
            // Comparing from the literal means a null currentStatus gives "ON" and does not throw.
            // Case is ignored, so "on" gives "OFF".
            return "ON".equalsIgnoreCase(currentStatus) ? "OFF" : "ON";
        }
    }
}
