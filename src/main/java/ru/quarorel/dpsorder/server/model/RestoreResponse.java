/*
 * Reply holding a success flag and a reason string.
 */
package ru.quarorel.dpsorder.server.model;

public class RestoreResponse {

  public boolean success;

  public String reason;
}
