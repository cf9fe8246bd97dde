/*
 * Holds a brand in Realm: its text details, social profile links, distance, ordering and delivery
 * flags, plus its menu items, restaurants, promo counters and search types as nested Realm
 * objects. getRealmObject copies every field of a server Brand into a new unmanaged BrandRealm and
 * hands each nested part to the matching class's converter. getRealmObjects does the same for a
 * whole list. The Realm argument is only passed down to those converters, and nothing is written
 * to it here, so the caller must copy the result into a Realm to store it.
 */
package ru.quarorel.dpsorder.model.brand;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.Brand;

public class BrandRealm extends RealmObject {

    /**
     * The string id is the primary key, so a stored brand is identified by it and no two stored
     * brands may share one.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String short_description;
    private String description;
    private String logo;
    private String image;
    private String profile_vk;
    private String profile_instagram;
    private String profile_facebook;
    private String profile_ok;
    private String profile_twitter;
    private String website;
    /**
     * The distance is copied unchanged from the server brand, with no unit conversion or rounding
     * applied here.
     */
    private float distance;
    private int order_by;
    private boolean with_delivery;
    private boolean to_restaurant;

    private String label;

    /**
     * Only getRealmObject fills these four links, through other classes' converters. Each link can
     * be null when the server brand lacked that part, so readers must check before iterating.
     */
    private RealmList<BrandItemModelRealm> menu_items;
    private RealmList<RestaurantRealm> restaurants;
    private PromoCountRealm promo_count;
    private RealmList<TypeSearchRealm> types;

    @SerializedName("is_age_limit")
    private Boolean isAgeLimit;

    @SerializedName("age_limit_text")
    private String ageLimitText;

    /**
     * This field and isPoints are public, unlike the rest, but getRealmObject still fills them
     * through setLabelActive and setPoints.
     */
    @SerializedName("is_label_active")
    public Boolean isLabelActive;

    @SerializedName("is_points")
    public Boolean isPoints;

    /**
     * Returns null for a null brand. Otherwise it copies each field in turn into a fresh object
     * and builds nested parts before the object is returned, so the result is complete when the
     * caller receives it.
     */
    public static BrandRealm getRealmObject(Realm realm, Brand brand) {
        if (brand == null) return null;
        BrandRealm brandRealm = new BrandRealm();
        brandRealm.setId(brand.id);
        brandRealm.setName(brand.name);
        brandRealm.setShort_description(brand.short_description);
        brandRealm.setDescription(brand.description);
        brandRealm.setLogo(brand.logo);
        brandRealm.setImage(brand.image);
        brandRealm.setProfile_vk(brand.profile_vk);
        brandRealm.setProfile_instagram(brand.profile_instagram);
        brandRealm.setProfile_facebook(brand.profile_facebook);
        brandRealm.setProfile_ok(brand.profile_ok);
        brandRealm.setProfile_twitter(brand.profile_twitter);
        brandRealm.setWebsite(brand.website);
        brandRealm.setDistance(brand.distance);
        brandRealm.setOrder_by(brand.order_by);
        brandRealm.setWith_delivery(brand.with_delivery);
        // BrandItemModelRealm and PromoCountRealm return null for a null source, so a brand
        // without menu items or promo count keeps null here instead of an empty value.
        brandRealm.setMenu_items(BrandItemModelRealm.getRealmObjects(realm, brand.menu_items));
        brandRealm.setRestaurants(RestaurantRealm.getRealmObjects(realm, brand.restaurants));
        brandRealm.setPromo_count(PromoCountRealm.getRealmObject(realm, brand.promo_count));
        brandRealm.setLabel(brand.label);
        brandRealm.setTypes(TypeSearchRealm.getRealmObjects(realm, brand.types));
        brandRealm.setTo_restaurant(brand.to_restaurant);
        // Unlike the lines above, the four flag values are read through Brand's getters instead of
        // its fields, and they land in Boolean setters.
        brandRealm.setAgeLimit(brand.getAgeLimit());
        brandRealm.setAgeLimitText(brand.getAgeLimitText());
        brandRealm.setLabelActive(brand.getLabelActive());
        brandRealm.setPoints(brand.getPoints());
        return brandRealm;
    }

    /**
     * A null list returns null and an empty list returns an empty RealmList. Otherwise brands keep
     * their order, so a list [A, B] gives a RealmList holding A's copy, then B's.
     */
    public static RealmList<BrandRealm> getRealmObjects(Realm realm, ArrayList<Brand> list) {
        RealmList<BrandRealm> brands = new RealmList<>();
        if (list == null) return null;
        for (Brand brand : list) brands.add(getRealmObject(realm, brand));
        return brands;
    }

    public BrandRealm() {
    }

    public boolean isTo_restaurant() {
        return to_restaurant;
    }

    public void setTo_restaurant(boolean to_restaurant) {
        this.to_restaurant = to_restaurant;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProfile_vk() {
        return profile_vk;
    }

    public void setProfile_vk(String profile_vk) {
        this.profile_vk = profile_vk;
    }

    public String getProfile_instagram() {
        return profile_instagram;
    }

    public void setProfile_instagram(String profile_instagram) {
        this.profile_instagram = profile_instagram;
    }

    public String getProfile_facebook() {
        return profile_facebook;
    }

    public void setProfile_facebook(String profile_facebook) {
        this.profile_facebook = profile_facebook;
    }

    public String getProfile_ok() {
        return profile_ok;
    }

    public void setProfile_ok(String profile_ok) {
        this.profile_ok = profile_ok;
    }

    public String getProfile_twitter() {
        return profile_twitter;
    }

    public void setProfile_twitter(String profile_twitter) {
        this.profile_twitter = profile_twitter;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getOrder_by() {
        return order_by;
    }

    public void setOrder_by(int order_by) {
        this.order_by = order_by;
    }

    public boolean isWith_delivery() {
        return with_delivery;
    }

    public void setWith_delivery(boolean with_delivery) {
        this.with_delivery = with_delivery;
    }

    public RealmList<BrandItemModelRealm> getMenu_items() {
        return menu_items;
    }

    public void setMenu_items(RealmList<BrandItemModelRealm> menu_items) {
        this.menu_items = menu_items;
    }

    public RealmList<RestaurantRealm> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(RealmList<RestaurantRealm> restaurants) {
        this.restaurants = restaurants;
    }

    public PromoCountRealm getPromo_count() {
        return promo_count;
    }

    public void setPromo_count(PromoCountRealm promo_count) {
        this.promo_count = promo_count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public RealmList<TypeSearchRealm> getTypes() {
        return types;
    }

    public void setTypes(RealmList<TypeSearchRealm> types) {
        this.types = types;
    }

    /**
     * The return type is Boolean rather than boolean, like the other three flag getters, so it may
     * be null when nothing was set. Callers unboxing it into a boolean must check for null first.
     */
    public Boolean getAgeLimit() {
        return isAgeLimit;
    }

    public void setAgeLimit(Boolean ageLimit) {
        isAgeLimit = ageLimit;
    }

    public String getAgeLimitText() {
        return ageLimitText;
    }

    public void setAgeLimitText(String ageLimitText) {
        this.ageLimitText = ageLimitText;
    }

    public Boolean getLabelActive() {
        return isLabelActive;
    }

    public void setLabelActive(Boolean labelActive) {
        isLabelActive = labelActive;
    }

    public Boolean getPoints() {
        return isPoints;
    }

    public void setPoints(Boolean points) {
        isPoints = points;
    }
}
