/*
 * Copies a server City's id, name and brand string into a Realm object. Unlike the other brand
 * entities it has no primary key, and its converter takes no Realm.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.RealmObject;

import ru.quarorel.dpsorder.server.model.City;

public class CityRealm extends RealmObject {

    private int id;
    private String name;
    private String brand;

    /**
     * Returns null for a null city. Otherwise it returns a new unmanaged object with the three
     * values copied over.
     */
    public static CityRealm getRealmObject(City city) {
        if (city == null) return null;
        CityRealm cityRealm = new CityRealm();
        cityRealm.setId(city.id);
        cityRealm.setName(city.name);
        cityRealm.setBrand(city.brand);
        return cityRealm;
    }

    public CityRealm() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
