/* Stands in for Realm (realm-java): sort order of RealmQuery.sort. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
