/*
 * Stands in for Realm (realm-java): base of the stored models. The in-memory store keeps the stored
 * ("managed") instance itself; its flags are transient so Gson and serialization never see them.
 */
package io.realm;

import java.util.Collections;

public abstract class RealmObject {

    transient boolean managed;
    transient boolean deleted;

    public final boolean isManaged() {
        return managed;
    }

    public final boolean isValid() {
        return !deleted;
    }

    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalStateException("Object malformed: missing object in Realm.");
        }
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        Realm.checkInTransaction();
        Store.delete(Collections.singletonList(this));
    }
}
