/*
 * Request body carrying an account id, an e-mail and a password.
 */
package ru.quarorel.dpsorder.server.model;

public class AccountRequest {

    public int id;

    public String e_mail;

    public String password;

}
