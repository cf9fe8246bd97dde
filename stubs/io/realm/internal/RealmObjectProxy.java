/*
 * Stands in for Realm (realm-java): the interface of Realm's generated proxies. The in-memory store
 * makes no proxies, so no object implements it; the models only test for it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
