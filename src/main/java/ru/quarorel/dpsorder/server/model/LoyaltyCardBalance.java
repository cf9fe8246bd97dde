/*
 * Single public boxed balance, which stays null when never set.
 */
package ru.quarorel.dpsorder.server.model;

public class LoyaltyCardBalance {
    public Integer balance;
}
