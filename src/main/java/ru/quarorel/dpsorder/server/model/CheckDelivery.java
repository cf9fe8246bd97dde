/*
 * Delivery check reply whose success flag, reason and message are read through getters only.
 */
package ru.quarorel.dpsorder.server.model;

public class CheckDelivery {

    private boolean success;
    private String reason;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
