/*
 * Reply to sending a Firebase player id, with a success flag and a reason.
 */
package ru.quarorel.dpsorder.server.model;

public class FirebasePlayerIdResponse {

    public boolean success;

    public String reason;

}
