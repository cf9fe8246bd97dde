/*
 * Stand-in for com.github.javiersantos.appupdater.objects.Update of the AppUpdater library (not
 * served by any Maven registry): the latest version a store reports.
 */
package com.github.javiersantos.appupdater.objects;

public class Update {
    private final String latestVersion;

    public Update(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
