/*
 * Holds one promotion pricing rule as a Realm-stored object whose fields are filled from JSON,
 * with Gson's SerializedName mapping the snake_case keys onto camelCase fields. The brand, menu,
 * item, item option and cooking option references are nullable Integers, as are the action code
 * and the three amount fields, so a key missing from the payload stays null rather than becoming
 * zero. The class stores the action code as given and neither checks it nor applies any price
 * change itself.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PromotionPrice extends RealmObject {

  /**
   * Values for resultAction: 0 selects a fixed price, 1 a fixed sum discount and 2 a percentage
   * discount. Since the field is a nullable Integer, check it for null or compare with equals,
   * because unboxing a null into an int throws.
   */
  public static final int RESULT_ACTION_FIX_PRICE = 0;
  public static final int RESULT_ACTION_FIX_SUM_DISCOUNT = 1;
  public static final int RESULT_ACTION_FIX_PERCENT_DISCOUNT = 2;

  /**
   * Realm primary key, so it must be unique, and storing another rule with the same id targets the
   * same row.
   */
  @PrimaryKey
  private int id;

  private Integer brand;
  private Integer menu;
  private Integer item;
  @SerializedName("item_option")
  private Integer itemOption;
  @SerializedName("cooking_option")
  private Integer cookingOption;
  @SerializedName("result_action")
  private Integer resultAction;
  @SerializedName("fix_sum_discount")
  private Integer fixSumDiscount;
  @SerializedName("percent_discount")
  private Integer percentDiscount;
  @SerializedName("promo_price")
  private Integer promoPrice;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Integer getBrand() {
    return brand;
  }

  public void setBrand(Integer brand) {
    this.brand = brand;
  }

  public Integer getMenu() {
    return menu;
  }

  public void setMenu(Integer menu) {
    this.menu = menu;
  }

  public Integer getItem() {
    return item;
  }

  public void setItem(Integer item) {
    this.item = item;
  }

  public Integer getItemOption() {
    return itemOption;
  }

  public void setItemOption(Integer itemOption) {
    this.itemOption = itemOption;
  }

  public Integer getCookingOption() {
    return cookingOption;
  }

  public void setCookingOption(Integer cookingOption) {
    this.cookingOption = cookingOption;
  }

  public Integer getResultAction() {
    return resultAction;
  }

  public void setResultAction(Integer resultAction) {
    this.resultAction = resultAction;
  }

  public Integer getFixSumDiscount() {
    return fixSumDiscount;
  }

  public void setFixSumDiscount(Integer fixSumDiscount) {
    this.fixSumDiscount = fixSumDiscount;
  }

  public Integer getPercentDiscount() {
    return percentDiscount;
  }

  public void setPercentDiscount(Integer percentDiscount) {
    this.percentDiscount = percentDiscount;
  }

  public Integer getPromoPrice() {
    return promoPrice;
  }

  public void setPromoPrice(Integer promoPrice) {
    this.promoPrice = promoPrice;
  }
}
