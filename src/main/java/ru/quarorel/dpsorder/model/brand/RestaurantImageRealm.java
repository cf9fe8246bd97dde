/*
 * Converts restaurant images from the server model into Realm objects carrying an id and a source
 * string, either one at a time or as a list. getRealmObjects walks the list in order and converts
 * each image with getRealmObject. Both return unmanaged objects that the caller must copy into a
 * Realm to store.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.Restaurant;

public class RestaurantImageRealm extends RealmObject {

    /**
     * The int id is the primary key, so no two stored images may share an id.
     */
    @PrimaryKey
    private int id;
    private String src;

    /**
     * Returns null for a null image. Otherwise it copies only id and src into a new object.
     */
    public static RestaurantImageRealm getRealmObject(Realm realm, Restaurant.RestaurantImage restaurantImage) {
        if (restaurantImage == null) return null;
        RestaurantImageRealm restaurantImageRealm = new RestaurantImageRealm();
        restaurantImageRealm.setId(restaurantImage.id);
        restaurantImageRealm.setSrc(restaurantImage.src);
        return restaurantImageRealm;
    }

    public static RealmList<RestaurantImageRealm> getRealmObjects(Realm realm, ArrayList<Restaurant.RestaurantImage> restaurantImages) {
        RealmList<RestaurantImageRealm> restaurantImageRealms = new RealmList<>();
        // A null list returns null rather than an empty RealmList, and an empty list returns an
        // empty one. A list of three images gives a RealmList of three objects in the same order.
        if (restaurantImages == null) return null;
        for (Restaurant.RestaurantImage restaurantImage : restaurantImages) restaurantImageRealms.add(getRealmObject(realm, restaurantImage));
        return restaurantImageRealms;
    }

    public RestaurantImageRealm() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
