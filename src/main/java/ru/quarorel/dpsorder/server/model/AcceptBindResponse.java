/*
 * Server reply to a bind acceptance, with a success flag, a reason and an attempt count.
 */
package ru.quarorel.dpsorder.server.model;

public class AcceptBindResponse {

    public boolean success;

    public String reason;

    public int attempt;

}
