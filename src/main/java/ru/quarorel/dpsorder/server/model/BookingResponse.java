/*
 * Booking reply with only a success flag and a reason.
 */
package ru.quarorel.dpsorder.server.model;

public class BookingResponse {

    public boolean success;

    public String reason;

}
