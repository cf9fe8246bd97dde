/*
 * Sets up process-wide services once at app start, before any activity runs. onCreate initialises
 * Firebase, Joda-Time and Realm, optionally schedules nearby-restaurant geo notifications, and
 * clears the stored last-update time when the device language differs from the saved one. It then
 * registers LifecycleHandler for every activity. It ends by fetching the Firebase instance token
 * off the main thread, storing it, and sending it to the server when an API key is already saved.
 */
package ru.quarorel.dpsorder;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import net.danlew.android.joda.JodaTimeAndroid;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.geonotifications.GeoNotificationEventReceiver;
import ru.quarorel.dpsorder.utils.geonotifications_v21.GeoNotificationJobService;

@EApplication
public class MainApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Options from res/values/firebase.xml; no merged manifest brings FirebaseInitProvider here.
        FirebaseApp.initializeApp(this);

        JodaTimeAndroid.init(this);
        Realm.init(this);

        // On any schema mismatch the local database is deleted instead of migrated, so all locally
        // stored data is lost.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);


        if (BuildConfig.NEAR_RESTORANT_NOTIFICATION) {
            // Below API 21 an alarm drives the check and is set only if none exists yet; from 21
            // on, a job is scheduled on every start instead.
            if (Build.VERSION.SDK_INT < 21) {
                if (!GeoNotificationEventReceiver.isAlarmExist(this)) {
                    GeoNotificationEventReceiver.setupAlarm(this);
                }
            } else {
                GeoNotificationJobService.scheduleJob(this);
            }
        }

        String currentLanguage = Utils.getCurrentLocale().getLanguage();
        // Runs after Realm.init because RealmManager is used here; a switch, for example from en
        // to ru, saves the new language and drops the last update time.
        if (!currentLanguage.equals(Settings.getLastLocaleLanguage())) {
            Settings.setLastLocaleLanguage(currentLanguage);
            RealmManager.getInstance().removeLastUpdateTime();
        }

        // Registered after Realm setup, since its onActivityResumed reads the menu through
        // RealmManager.
        registerActivityLifecycleCallbacks(new LifecycleHandler());

        initFirebasePlayerId();

    }

    /**
     * AndroidAnnotations runs this on a background thread through the generated MainApplication_
     * subclass, while the listener below runs on the main thread when the token task completes.
     */
    @Background
    void initFirebasePlayerId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        InstanceIdResult result = task.getResult();
                        if (result == null) {
                            return;
                        }
                        String firebaseToken = result.getToken();

                        if (TextUtils.isEmpty(firebaseToken)) {
                            return;
                        }
                        Settings.setFirebasePlayerId(firebaseToken);

                        // The token is stored even without an API key but is sent to the server
                        // only once a key exists.
                        if (TextUtils.isEmpty(Settings.getApiKey()))
                            return;

                        RequestManager.getInstance().setFirebasePlayerId();
                    }
                });
    }

}
