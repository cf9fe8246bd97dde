/*
 * Holds one picture entry as a Realm object: a unique primary-key id and a src string, collected
 * in Promotion's pictures list.
 */
package ru.quarorel.dpsorder.server.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PromotionPicture extends RealmObject {

    @PrimaryKey
    private int id;
    private String src;

    public PromotionPicture() {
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

    public void setSrc(String name) {
        this.src = name;
    }
}
