/*
 * Stands in for Realm (realm-java): a list field of a model. Unmanaged it is a plain list; the
 * store gives each stored object its own managed lists (never null).
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;

public class RealmList<E> extends ArrayList<E> {

    transient boolean managed;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        Collections.addAll(this, objects);
    }

    public boolean isManaged() {
        return managed;
    }

    /**
     * Live results holding this list's elements sorted by the named field (nulls first).
     */
    public RealmResults<E> sort(String fieldName) {
        if (!managed) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new RealmResults<>(null, () -> Store.sorted(this, fieldName, Sort.ASCENDING));
    }
}
