/*
 * Converts a BrandItemModel into a Realm entity holding the same six values, and converts a whole
 * list of them into a RealmList so a brand can keep them as its menu_items. getRealmObjects calls
 * getRealmObject once per element, in list order.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import ru.quarorel.dpsorder.model.BrandItemModel;

public class BrandItemModelRealm extends RealmObject {

    private String link;
    private Integer type;
    @PrimaryKey
    private int id;
    private String name;
    private String menu_file;
    private int order_by;

    public BrandItemModelRealm() {
    }

    /**
     * The object is built with new rather than through the Realm, so it stays unmanaged until the
     * caller copies it in. A null model returns null.
     */
    public static BrandItemModelRealm getRealmObject(Realm realm, BrandItemModel brandItemModel) {
        if (brandItemModel == null) return null;
        BrandItemModelRealm brandItemModelRealm = new BrandItemModelRealm();
        brandItemModelRealm.setId(brandItemModel.id);
        brandItemModelRealm.setName(brandItemModel.name);
        brandItemModelRealm.setMenu_file(brandItemModel.menu_file);
        brandItemModelRealm.setLink(brandItemModel.link);
        brandItemModelRealm.setType(brandItemModel.type);
        brandItemModelRealm.setOrder_by(brandItemModel.order_by);
        return brandItemModelRealm;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public String getMenu_file() {
        return menu_file;
    }

    public void setMenu_file(String menu_file) {
        this.menu_file = menu_file;
    }

    public int getOrder_by() {
        return order_by;
    }

    public void setOrder_by(int order_by) {
        this.order_by = order_by;
    }

    public static RealmList<BrandItemModelRealm> getRealmObjects(Realm realm, List<BrandItemModel> list) {
        RealmList<BrandItemModelRealm> brandItemModels = new RealmList<>();
        // A null list returns null, not an empty RealmList, so BrandRealm ends up with null
        // menu_items. An empty list returns an empty RealmList.
        if (list == null) return null;
        for (BrandItemModel brandItemModel : list) brandItemModels.add(getRealmObject(realm, brandItemModel));
        return brandItemModels;
    }
}
