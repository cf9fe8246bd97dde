/*
 * Serializable bundle of the registration form values, all set once through the constructor;
 * waiterCode is the only field marked nullable, so callers may pass null for it.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class RegistrationRequest implements Serializable {

  public String name;
  public String phone;
  public String email;
  public String password;
  @Nullable public String waiterCode;

  public RegistrationRequest(String name, String phone, String email, String password, @Nullable String waiterCode) {
    this.name = name;
    this.phone = phone;
    this.email = email;
    this.password = password;
    this.waiterCode = waiterCode;
  }
}
