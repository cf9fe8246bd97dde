/* Stands in for Realm (realm-java): called on the registering thread's looper after a commit. */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
