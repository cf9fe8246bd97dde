/*
 * Reply to a password request that carries only a success flag.
 */
package ru.quarorel.dpsorder.server.model;

public class PasswordResponse {
    public boolean success;
}
