/*
 * Result of a rating submission: a success flag and a reason text.
 */
package ru.quarorel.dpsorder.server.model;

public class RatingResponse {

  public boolean success;

  public String reason;
}
