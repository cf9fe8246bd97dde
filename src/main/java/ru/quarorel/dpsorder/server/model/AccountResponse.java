/*
 * Server reply holding a success flag, a reason and an API key.
 */
package ru.quarorel.dpsorder.server.model;

public class AccountResponse {

    public boolean success;

    public String reason;

    public String api_key;

}
