/*
 * Serializable promo code check reply with a success flag and a reason.
 */
package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

public class CheckPromocode implements Serializable {

    public boolean success;

    public String reason;

}
