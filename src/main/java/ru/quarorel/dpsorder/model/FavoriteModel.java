/*
 * Realm-stored marker for a favourite menu item. itemId is the primary key, so each item can be
 * stored at most once.
 */
package ru.quarorel.dpsorder.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FavoriteModel extends RealmObject {
    @PrimaryKey
    private int itemId;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
