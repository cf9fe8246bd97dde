/*
 * Serializable reply to a card registration, carrying the card number.
 */
package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

public class CardRegistration implements Serializable {

    public boolean success;

    public String reason;

    public int card_number;

}
