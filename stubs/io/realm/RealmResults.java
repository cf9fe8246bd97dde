/*
 * Stands in for Realm (realm-java): live query results. They look again whenever the store has
 * changed since the last read (inside a write transaction too), and iterate over a snapshot.
 * Change listeners are posted to the registering thread's looper after a commit that wrote the
 * results' class.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {

    /** Results with listeners (guarded by itself). */
    private static final Set<RealmResults<?>> observed = Collections.newSetFromMap(new IdentityHashMap<>());

    private final Class<?> type;
    private final Supplier<List<E>> source;
    private final Map<RealmChangeListener<RealmResults<E>>, Handler> listeners = new LinkedHashMap<>();
    private List<E> rows;
    private long version;

    /**
     * type: the class whose commits notify the listeners (null: none); source: evaluates the rows.
     */
    RealmResults(Class<?> type, Supplier<List<E>> source) {
        this.type = type;
        this.source = source;
    }

    private synchronized List<E> rows() {
        long now = Store.version();
        if (rows == null || version != now) {
            rows = Collections.unmodifiableList(source.get());
            version = now;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        List<E> all = rows();
        if (all.isEmpty()) {
            return false;
        }
        Store.delete(all);
        return true;
    }

    public void deleteFromRealm(int location) {
        Realm.checkInTransaction();
        Store.delete(Collections.singletonList(get(location)));
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        synchronized (observed) {
            if (!listeners.containsKey(listener)) {
                listeners.put(listener, new Handler(looper));
            }
            observed.add(this);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        synchronized (observed) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                observed.remove(this);
            }
        }
    }

    /**
     * After a commit: posts onChange to the listeners of every results that read a written class.
     */
    static void notifyChanged(Set<Class<?>> written) {
        synchronized (observed) {
            for (RealmResults<?> results : observed) {
                if (results.type != null && written.contains(results.type)) {
                    results.post();
                }
            }
        }
    }

    private void post() {
        for (Map.Entry<RealmChangeListener<RealmResults<E>>, Handler> entry : listeners.entrySet()) {
            final RealmChangeListener<RealmResults<E>> listener = entry.getKey();
            entry.getValue().post(() -> {
                boolean registered;
                synchronized (observed) {
                    registered = listeners.containsKey(listener);
                }
                if (registered) {
                    listener.onChange(this);
                }
            });
        }
    }
}
