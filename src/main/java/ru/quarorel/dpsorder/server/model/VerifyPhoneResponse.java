/*
 * Phone verification reply: a success flag plus a reason.
 */
package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

public class VerifyPhoneResponse implements Serializable {

  public boolean success;

  public String reason;
}
