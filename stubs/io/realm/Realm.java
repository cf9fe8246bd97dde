/*
 * Stands in for Realm (realm-java): the default Realm over the in-memory store (Store). Each thread
 * gets one instance, close() releases nothing, a write transaction is a lock held from begin to
 * commit or cancel (cancel does not roll back what was written), and writes outside a transaction
 * fail as they do in Realm. Nothing is written to disk.
 */
package io.realm;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Realm {

    private static final ThreadLocal<Realm> instances = ThreadLocal.withInitial(Realm::new);

    private boolean inTransaction;

    private Realm() {
    }

    /**
     * Only the null check is kept: Realm's own init also loads its native library and sets a
     * default configuration.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
    }

    /**
     * The configuration is checked for null and then dropped, so every instance works on the same
     * in-memory Store; in Realm it becomes the configuration that getDefaultInstance opens.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
    }

    public static Realm getDefaultInstance() {
        return instances.get();
    }

    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        Store.WRITE.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        RealmResults.notifyChanged(endTransaction());
    }

    public void cancelTransaction() {
        endTransaction();
    }

    private Set<Class<?>> endTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction");
        }
        try {
            return Store.endWrite();
        } finally {
            inTransaction = false;
            Store.WRITE.unlock();
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    static void checkInTransaction() {
        if (!getDefaultInstance().inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        Store.copyIn(objects, true);
    }

    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        Store.copyIn(Collections.singletonList(object), true);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return (E) Store.copyIn(Collections.singletonList(object), false).get(0);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return (E) Store.copyIn(Collections.singletonList(object), true).get(0);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        return (List<E>) (List<?>) Store.copyIn(objects, true);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        return (List<E>) (List<?>) Store.copyOut(realmObjects);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        Store.delete(Store.rows(clazz));
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
