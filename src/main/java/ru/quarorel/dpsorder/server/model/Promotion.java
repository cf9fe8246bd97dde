/*
 * Holds one promotion record as a Realm object that Gson can fill straight from JSON, with
 * @SerializedName mapping the snake_case keys onto the fields. Scalar fields use nullable
 * wrappers, so a key missing from the JSON stays null. The boolean getters turn such nulls into
 * false, while the Integer getters hand the null back to the caller. Each list setter copies its
 * argument into a fresh RealmList, whereas each list getter returns the stored list itself. The
 * int constants at the end name numeric codes, and isEvent and isStock split the four type codes
 * into two pairs.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * Extends RealmObject so Realm can persist instances; the fields are private and are reached only
 * through the accessors below.
 */
public class Promotion extends RealmObject {
    @PrimaryKey
    private int id;
    /**
     * Nullable, but isEvent and isStock unbox it, so type must be set before either is called or
     * the call throws NullPointerException.
     */
    private Integer type;
    private String name;
    @SerializedName("short_description")
    private String shortDescription;
    private String description;
    @SerializedName("thumbnail_url")
    private String thumbnail;
    /**
     * Dates are kept as the raw strings from the server; nothing in this class parses or compares
     * them, so their format is whatever the JSON carried.
     */
    @SerializedName("date_start")
    private String dateStart;
    @SerializedName("date_stop")
    private String dateStop;
    @SerializedName("date_start_reg")
    private String dateStartReg;
    @SerializedName("date_stop_reg")
    private String dateStopReg;
    @SerializedName("date_event")
    private String dateEvent;
    private String phone;
    private String date;
    private Integer status;
    @SerializedName("is_geo")
    private Boolean isGeo;
    @SerializedName("order_by")
    private Integer orderBy;
    private String reason;
    private Boolean success;
    @SerializedName("is_register_bonus")
    private Boolean isRegisterBonus;
    @SerializedName("is_one_time")
    private Boolean isOneTime;
    @SerializedName("is_show_basket")
    private Boolean isShowBasket;
    @SerializedName("is_promo_code")
    private Boolean isPromocode;
    private Integer position;
    @SerializedName("result_action")
    private Integer resultAction;
    @SerializedName("fix_sum_discount")
    private Integer fixSumDiscount;
    @SerializedName("fix_price")
    private Integer fixPrice;
    @SerializedName("percent_discount")
    private Integer percentDiscount;
    @SerializedName("condition_type")
    private Integer conditionType;
    /**
     * A list of plain Integer values rather than objects; Realm stores such primitive lists
     * directly, as it also does for brands below.
     */
    @SerializedName("target_group")
    private RealmList<Integer> targetGroup;
    @SerializedName("promo_dishes")
    private RealmList<PromotionPrice> promoDishes;
    /**
     * conditions and show_conditions arrive under separate JSON keys and are kept in two separate
     * lists of the same PromotionConditions type.
     */
    private RealmList<PromotionConditions> conditions;
    @SerializedName("show_conditions")
    private RealmList<PromotionConditions> showConditions;
    private RealmList<PromotionPicture> pictures;
    private RealmList<Integer> brands;
    @SerializedName("promo_sum_also")
    private RealmList<PromotionSumAlso> promoSumAlso;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored RealmList itself, not a copy, so adding or removing elements through the
     * result changes this promotion.
     */
    public List<Integer> getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(List<Integer> targetGroup) {
        // Copies the elements through toArray into a new RealmList, so later edits to the caller's
        // list do not reach this object; a null argument throws NullPointerException at the
        // toArray call. Every other list setter in this class follows the same pattern.
        this.targetGroup = new RealmList<>(targetGroup.toArray(new Integer[0]));
    }

    public List<PromotionPrice> getPromoDishes() {
        return promoDishes;
    }

    public void setPromoDishes(List<PromotionPrice> promoDishes) {
        this.promoDishes = new RealmList<>(promoDishes.toArray(new PromotionPrice[0]));
    }

    public List<PromotionConditions> getConditions() {
        return conditions;
    }

    public void setConditions(List<PromotionConditions> conditions) {
        this.conditions = new RealmList<>(conditions.toArray(new PromotionConditions[0]));
    }

    public List<PromotionConditions> getShowConditions() {
        return showConditions;
    }

    public void setShowConditions(List<PromotionConditions> showConditions) {
        this.showConditions = new RealmList<>(showConditions.toArray(new PromotionConditions[0]));
    }

    public List<PromotionPicture> getPictures() {
        return pictures;
    }

    public void setPictures(List<PromotionPicture> pictures) {
        this.pictures = new RealmList<>(pictures.toArray(new PromotionPicture[0]));
    }

    public List<Integer> getBrands() {
        return brands;
    }

    public void setBrands(List<Integer> brands) {
        this.brands = new RealmList<>(brands.toArray(new Integer[0]));
    }

    /**
     * True for NEWS (0) or EVENT (3); for example, type 3 gives true here and false from isStock.
     * The == compares an unboxed Integer with an int constant, so a null type throws instead of
     * returning false.
     */
    public boolean isEvent() {
        return (type == NEWS || type == EVENT);
    }

    /**
     * True for SALE (1) or SALE_DISH (2). A type outside 0 to 3 makes both this method and isEvent
     * return false, so the two methods do not cover every value.
     */
    public boolean isStock() {
        return (type == SALE || type == SALE_DISH);
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateStop() {
        return dateStop;
    }

    public void setDateStop(String dateStop) {
        this.dateStop = dateStop;
    }

    public String getDateStartReg() {
        return dateStartReg;
    }

    public void setDateStartReg(String dateStartReg) {
        this.dateStartReg = dateStartReg;
    }

    public String getDateStopReg() {
        return dateStopReg;
    }

    public void setDateStopReg(String dateStopReg) {
        this.dateStopReg = dateStopReg;
    }

    public String getDateEvent() {
        return dateEvent;
    }

    public void setDateEvent(String dateEvent) {
        this.dateEvent = dateEvent;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Collapses the three states of isGeo into two: null and FALSE both give false, and only TRUE
     * gives true. The setter still stores null as given.
     */
    public boolean getGeo() {
        return isGeo != null && isGeo;
    }

    public void setGeo(Boolean geo) {
        isGeo = geo;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Follows the same null-as-false rule as getGeo, so a response without a success key reads as
     * not successful.
     */
    public boolean getSuccess() {
        return success != null && success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * The getters for oneTime, showBasket and promocode below follow the same rule, so callers
     * cannot tell an absent flag from an explicit false.
     */
    public boolean getRegisterBonus() {
        return isRegisterBonus != null && isRegisterBonus;
    }

    public void setRegisterBonus(Boolean registerBonus) {
        isRegisterBonus = registerBonus;
    }

    public boolean getOneTime() {
        return isOneTime != null && isOneTime;
    }

    public void setOneTime(Boolean oneTime) {
        isOneTime = oneTime;
    }

    public boolean getShowBasket() {
        return isShowBasket != null && isShowBasket;
    }

    public void setShowBasket(Boolean showBasket) {
        isShowBasket = showBasket;
    }

    public boolean getPromocode() {
        return isPromocode != null && isPromocode;
    }

    public void setPromocode(Boolean promocode) {
        isPromocode = promocode;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Returns null when result_action was absent; unlike the flags, it gets no default here, so
     * callers that unbox it must check for null first.
     */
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

    public Integer getFixPrice() {
        return fixPrice;
    }

    public void setFixPrice(Integer fixPrice) {
        this.fixPrice = fixPrice;
    }

    public Integer getPercentDiscount() {
        return percentDiscount;
    }

    public void setPercentDiscount(Integer percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public Integer getConditionType() {
        return conditionType;
    }

    public void setConditionType(Integer conditionType) {
        this.conditionType = conditionType;
    }

    public List<PromotionSumAlso> getPromoSumAlso() {
        return promoSumAlso;
    }

    public void setPromoSumAlso(List<PromotionSumAlso> promoSumAlso) {
        // Uses the same copy-into-a-new-RealmList step as the other list setters, with the element
        // type written out rather than inferred.
        this.promoSumAlso = new RealmList<PromotionSumAlso>(promoSumAlso.toArray(new PromotionSumAlso[0]));
    }

    // Оповещения и события
    public static final int NEWS = 0;
    // Акции
    public static final int SALE = 1;
    // Комбо на блюдо
    public static final int SALE_DISH = 2;
    // Мероприятия
    public static final int EVENT = 3;

    // При выполнении условий - результат применить один раз ко всему заказу
    public static final int RESULT_ACTION_GIFT = 1;
    /**
     * The result-action codes run from 1 to 7 with no 0, so a value of 0 or null matches none of
     * them.
     */
    public static final int RESULT_ACTION_FIX_SUM_DISCOUNT_WHOLE_ORDER = 2; // - фиксированную сумму от общего
    public static final int RESULT_ACTION_PERCENT_DISCOUNT_WHOLE_ORDER = 3; // - % от общего
    // При выполнении условий - результат применить к каждому блюду в заказе
    public static final int RESULT_ACTION_FIX_SUM_DISCOUNT_EVERY_DISH = 4; // - фиксированную сумму к каждому блюду в заказе
    public static final int RESULT_ACTION_PERCENT_DISCOUNT_EVERY_DISH = 5; // - % к каждому блюду в заказе
    public static final int RESULT_ACTION_FIX_PRICE_EVERY_DISH = 6; // - устанавливать определенную цену
    // Для самовывоза
    public static final int RESULT_ACTION_PICKUP_DISCOUNT = 7;

    // Условие - любое из условий (самое простое условие)
    public static final int CONDITION_TYPE_OR = 0;
    // Условие - все из условий (сложное)
    public static final int CONDITION_TYPE_AND = 1;

}
