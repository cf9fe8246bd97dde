/*
 * Loyalty card account with holder details, discount, balance, contacts, due date and
 * transactions; success starts as true.
 */
package ru.quarorel.dpsorder.server.model;

import java.util.List;

public class CardAccount {

    public static final int MALE = 0;
    public static final int FEMALE = 1;
    public static final int NON_SPECIFIED = 2;

    public boolean success = true;

    public String reason;

    public String holder_name;

    /**
     * Boxed, so the card number and balance can be null when absent.
     */
    public Integer card_number;

    public int discount;

    /**
     * Holds MALE, FEMALE or NON_SPECIFIED.
     */
    public int sex;

    public String birthday;

    public Integer balance;

    public String phone1;

    public String phone2;

    public String email;

    public String due_date;

    public List<LoyaltyCardTransaction> transactions;

}
