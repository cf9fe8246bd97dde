/*
 * Realm-persisted label with display text, colours and a sort position, read from JSON keys given
 * by the annotations. Only orderBy has a public getter, and it goes through the proxy accessor.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import io.realm.MenuLabelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class MenuLabel extends RealmObject implements MenuLabelRealmProxyInterface {
    /**
     * The fields are public, but on a managed proxy only the realmGet$/realmSet$ methods reach
     * stored data.
     */
    public String text;

    @SerializedName("background_color")
    public String backgroundColor;

    @SerializedName("text_color")
    public String textColor;

    @SerializedName("order_by")
    public Integer orderBy;

    /**
     * Binds the Realm object context only when this is a proxy subclass.
     */
    public MenuLabel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Goes through realmGet$orderBy so managed labels return the stored value.
     */
    public Integer getOrderBy() {
        return realmGet$orderBy();
    }

    @Override
    public String realmGet$backgroundColor() {
        return backgroundColor;
    }

    @Override
    public Integer realmGet$orderBy() {
        return orderBy;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$textColor() {
        return textColor;
    }

    @Override
    public void realmSet$backgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void realmSet$orderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$textColor(String textColor) {
        this.textColor = textColor;
    }
}
