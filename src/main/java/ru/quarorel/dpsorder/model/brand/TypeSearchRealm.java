/*
 * Stores a search type name in Realm and converts server TypeSearch objects into it, one at a time
 * or as a list, the same way the restaurant converter does.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

import ru.quarorel.dpsorder.server.model.TypeSearch;

public class TypeSearchRealm extends RealmObject {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static TypeSearchRealm getRealmObject(Realm realm, TypeSearch typeSearch) {
        if (typeSearch == null) { return null; }
        TypeSearchRealm typeSearchRealm = new TypeSearchRealm();

        typeSearchRealm.setName(typeSearch.name);

        return typeSearchRealm;
    }

    /**
     * Null input gives null; each element is converted in order, so a null element becomes a null
     * entry.
     */
    public static RealmList<TypeSearchRealm> getRealmObjects(Realm realm, List<TypeSearch> typeSearches) {
        RealmList<TypeSearchRealm> realmList = new RealmList<>();
        if (typeSearches == null) { return null; }
        for (TypeSearch typeSearch : typeSearches) {
            realmList.add(getRealmObject(realm, typeSearch));
        }
        return realmList;
    }
}
