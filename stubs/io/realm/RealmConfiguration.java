/*
 * Stands in for Realm (realm-java). The in-memory store keeps nothing on disk, so there is no schema
 * to migrate and a configuration has nothing to hold.
 */
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
