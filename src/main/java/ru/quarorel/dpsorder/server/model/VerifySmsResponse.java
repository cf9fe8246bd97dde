/*
 * SMS code verification reply; reason and the phone_secret_key value, mapped to phoneSecretKey,
 * may each be null, so check them before use.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.annotation.Nullable;

public class VerifySmsResponse implements Serializable {

  public boolean success;

  @Nullable public String reason;
  @Nullable @SerializedName("phone_secret_key") public String phoneSecretKey;
}
