/*
 * Turns a server Restaurant into a RestaurantRealm that Realm can store, and holds the copied
 * fields. getRealmObject copies each field one to one. It hands the city to CityRealm and the
 * images, with the Realm, to RestaurantImageRealm, and getRealmObjects applies it to a whole list.
 * Objects are built with new, so they come back unmanaged and are not yet written to any Realm.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import ru.quarorel.dpsorder.server.model.Restaurant;

public class RestaurantRealm extends RealmObject {

    /**
     * Taken from Restaurant.id; as the primary key it must be unique among stored restaurants.
     */
    @PrimaryKey private int id;

    /**
     * Values for the int is_pickup flag: 1 means pickup is available, 0 means it is not.
     */
    private static final int SELF_CARRY_AVAILABLE = 1;
    private static final int SELF_CARRY_UNAVAILABLE = 0;

    private CityRealm city; // таблица с городами.
    private String district;
    private String name;
    private String address;
    private String map_position;
    private float distance;
    private String phones;
    private String operating_time;
    private String info;
    private String brand;
    private RealmList<RestaurantImageRealm> images; // таблица с картинками
    private int is_pickup; // По умолчанию мы можем самовывоз
    private boolean is_booking; // По умолчанию мы можем бронировать


    /**
     * Returns null for a null restaurant. The realm argument is only passed on to the image
     * conversion; the city is converted without it.
     */
    public static RestaurantRealm getRealmObject(Realm realm, Restaurant restaurant) {
        if (restaurant == null) {
            return null;
        }
        RestaurantRealm restaurantRealm = new RestaurantRealm();

        restaurantRealm.setId(restaurant.id);
        restaurantRealm.setName(restaurant.name);
        restaurantRealm.setCity(CityRealm.getRealmObject(restaurant.city));
        restaurantRealm.setDistrict(restaurant.district);
        restaurantRealm.setAddress(restaurant.address);
        restaurantRealm.setMap_position(restaurant.map_position);
        restaurantRealm.setDistance(restaurant.distance);
        restaurantRealm.setPhones(restaurant.phones);
        restaurantRealm.setOperating_time(restaurant.operating_time);
        restaurantRealm.setInfo(restaurant.info);
        restaurantRealm.setBrand(restaurant.brand);
        restaurantRealm.setImages(RestaurantImageRealm.getRealmObjects(realm, restaurant.images));
        // These two copies overwrite the defaults set in the constructor, so for converted objects
        // the server values always win.
        restaurantRealm.setIs_booking(restaurant.is_booking);
        restaurantRealm.setIs_pickup(restaurant.is_pickup);

        return restaurantRealm;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CityRealm getCity() {
        return city;
    }

    public void setCity(CityRealm city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMap_position() {
        return map_position;
    }

    public void setMap_position(String map_position) {
        this.map_position = map_position;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getOperating_time() {
        return operating_time;
    }

    public void setOperating_time(String operating_time) {
        this.operating_time = operating_time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public RealmList<RestaurantImageRealm> getImages() {
        return images;
    }

    public void setImages(RealmList<RestaurantImageRealm> images) {
        this.images = images;
    }

    public int getIs_pickup() {
        return is_pickup;
    }

    public void setIs_pickup(int is_pickup) {
        this.is_pickup = is_pickup;
    }

    public boolean is_booking() {
        return is_booking;
    }

    public void setIs_booking(boolean is_booking) {
        this.is_booking = is_booking;
    }

    /**
     * A null list gives null, not an empty list, and an empty list gives an empty RealmList. Order
     * is kept, and a null element becomes a null entry because getRealmObject returns null for it;
     * for example, three restaurants give a RealmList of three.
     */
    public static RealmList<RestaurantRealm> getRealmObjects(Realm realm, List<Restaurant> restaurants) {
        RealmList<RestaurantRealm> realmList = new RealmList<>();
        if (restaurants == null) { return null; }
        for (Restaurant group : restaurants) {
            realmList.add(getRealmObject(realm, group));
        }
        return realmList;
    }

    /**
     * Realm needs a public no-argument constructor; this one also sets the defaults, pickup as
     * SELF_CARRY_AVAILABLE and booking on.
     */
    public RestaurantRealm() {
        this.is_pickup = SELF_CARRY_AVAILABLE;
        this.is_booking = true;
    }
}
