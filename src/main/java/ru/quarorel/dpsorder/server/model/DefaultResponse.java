/*
 * Generic reply with a success flag and a reason.
 */
package ru.quarorel.dpsorder.server.model;

public class DefaultResponse {

    public boolean success;

    public String reason;

}
