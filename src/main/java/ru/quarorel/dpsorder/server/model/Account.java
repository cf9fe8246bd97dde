/*
 * Account record with contact details, a city id, a referrer code and bonus card accounts; success
 * starts as true, so it stays true unless a value sets it otherwise.
 */
package ru.quarorel.dpsorder.server.model;

import java.util.List;

public class Account {

    public boolean success = true;

    public String reason;

    public int id;

    public String first_name;

    public String last_name;

    public String phone;

    public String email;

    public int city;

    public String referrer_code;

    public List<CardAccount> bonus_account;

}
