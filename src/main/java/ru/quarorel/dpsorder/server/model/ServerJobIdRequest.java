/*
 * Reply with a success flag, a job_id string and a reason.
 */
package ru.quarorel.dpsorder.server.model;

public class ServerJobIdRequest {

  public boolean success;
  public String job_id;
  public String reason;
}
