/*
 * Serializable restaurant record whose public fields are read as they stand, plus three payment
 * settings that Gson fills through SerializedName and that callers can only read through getters.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Restaurant implements Serializable {

  public static final int SELF_CARRY_AVAILABLE = 1;
  public static final int SELF_CARRY_UNAVAILABLE = 0;

  public String address;
  /**
   * These initial values hold only when the default constructor runs: pickup starts as
   * SELF_CARRY_AVAILABLE (1) and booking as true, so a payload that omits them leaves both
   * enabled.
   */
  public int is_pickup = SELF_CARRY_AVAILABLE;
  public boolean is_booking = true;
  public City city;
  public String brand;
  public String name;
  public String info;
  public String phones;
  public int id;
  public float distance;
  public String map_position;
  public String operating_time;
  public ArrayList<RestaurantImage> images;
  public String district;
  @SerializedName("is_payment")
  private boolean isPayment;
  @SerializedName("android_merchant_id")
  private String androidMerchantId;
  @SerializedName("payment_system_type")
  private String paymentSystemType;

  public boolean isPayment() {
    return isPayment;
  }

  public String getPaymentSystemType() {
    return paymentSystemType;
  }

  public String getAndroidMerchantId() {
    return androidMerchantId;
  }

  /**
   * Entry of the images list; it is Serializable like its parent so a whole restaurant with its
   * images can be serialized.
   */
  public static class RestaurantImage implements Serializable {

    public String src;
    public int id;
  }
}
