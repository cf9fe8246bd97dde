/*
 * Registration reply: success flag, issued api_key and card_number, and a reason.
 */
package ru.quarorel.dpsorder.server.model;

public class RegistrationRequestResponse {

  public boolean success;
  public String api_key;
  public String card_number;
  public String reason;
}
