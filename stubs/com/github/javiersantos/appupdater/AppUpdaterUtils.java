/*
 * Stand-in for com.github.javiersantos.appupdater.AppUpdaterUtils of the AppUpdater library (not
 * served by any Maven registry). There is no store to ask for the latest version here, so start()
 * reports onFailed, on the main thread as a finished check would, and the caller goes on. Only a
 * test's own call (setStoreVersion) may give a version for the store to report instead.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;

public class AppUpdaterUtils {
    private static String storeVersion;

    private final Context context;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    /** The latest version the store reports from now on; null: no store answers. */
    public static void setStoreVersion(String version) {
        storeVersion = version;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final UpdateListener listener = this.listener;
        final String latest = storeVersion;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (latest == null) {
                    listener.onFailed(AppUpdaterError.NETWORK_NOT_AVAILABLE);
                } else {
                    listener.onSuccess(new Update(latest), !latest.equals(installedVersion()));
                }
            }
        });
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }
}
