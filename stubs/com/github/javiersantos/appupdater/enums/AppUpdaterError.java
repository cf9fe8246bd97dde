/*
 * Stand-in for com.github.javiersantos.appupdater.enums.AppUpdaterError of the AppUpdater library
 * (not served by any Maven registry): why a version check failed.
 */
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    /** The store holding the latest version could not be reached. */
    NETWORK_NOT_AVAILABLE
}
