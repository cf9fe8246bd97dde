/*
 * Ties broadcast receivers to each activity's lifecycle so that app-wide events reach whichever
 * activity is currently shown. One handler instance holds one object per receiver and registers it
 * on many activities. The locale and exit receivers live from create to destroy, the promotion
 * receiver from resume to destroy, and the three feedback receivers from resume to pause. Each
 * receiver acts through the context it was registered on, casting it to a concrete activity type.
 * The locale receiver and onActivityResumed share the shouldRestartApp flag, so a locale change is
 * reported on the next resume.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ru.quarorel.dpsorder.fragments.FragmentHistory;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Process-wide flag set true on every non-splash resume and false on every non-splash destroy,
     * so it reflects only the latest such event across all activities: after A and B resume and A
     * is destroyed, it reads false.
     */
    private static boolean isPromotionReceiverRegistered = false;

    public static boolean isPromotionReceiverRegistered() {
        return isPromotionReceiverRegistered;
    }

    /**
     * Set by localeChangedReceiver and cleared in onActivityResumed once the dialog has been
     * shown.
     */
    private boolean shouldRestartApp = false;
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((Activity)context).finish();
            // Each activity registered in onActivityCreated gets its own call, so each finishes
            // itself through the cast context before the splash screen is started with
            // FLAG_ACTIVITY_NEW_TASK.
            SplashActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }
    };

    private BroadcastReceiver promotionPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is still passed on; only ActivityMain reacts, and
            // other activities ignore the push.
            int promo_action = intent.getIntExtra("promo_action", -1);

            if (context instanceof ActivityMain) {
                ActivityMain activityMain = (ActivityMain) context;
                activityMain.setPromoAction(promo_action);
                activityMain.expandAction();
            }
        }
    };

    private BroadcastReceiver feedbackDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id gives -1, which is passed to the rating dialog unchanged; status 3 then
            // goes to any open order history view.
            final int id = intent.getIntExtra("id", -1);
            Utils.showRate(context, id);
            updateOrderStatus(context, 3);
        }
    };

    private BroadcastReceiver feedbackOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog type doubles as the order status, so dialogType 2 shows dialog type 2 and
            // passes status 2 to updateOrderStatus, while a missing extra gives -1 for both.
            final int dialogType = intent.getIntExtra("dialogType", -1);
            Utils.showFeedbackDialog(context, dialogType, null);
            updateOrderStatus(context, dialogType);
        }
    };

    private BroadcastReceiver feedbackServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing name gives null and a missing number gives -1, and both are passed through
            // as they are.
            Utils.showServiceDialog(context, intent.getStringExtra("restaurant_name"), intent.getIntExtra("restaurant_number", -1));
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registered on every activity and removed in onActivityDestroyed, so any live activity
        // hearing a locale change sets shouldRestartApp.
        activity.registerReceiver(localeChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // The same activities whose exitReceiver onActivityDestroyed unregisters.
        if (!(activity instanceof SplashActivity || activity instanceof ActivityBrand || activity instanceof ActivityBrandOldDesign
                || activity instanceof ActivityCuisine || activity instanceof ActivityMain))
            ContextCompat.registerReceiver(activity, exitReceiver, new IntentFilter(BuildConfig.APPLICATION_ID + ".UNAUTHORIZED"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Each unregister has its own try because unregisterReceiver throws
        // IllegalArgumentException for a receiver not registered on that activity, and one failure
        // must not skip the next.
        try {
            if (!((activity instanceof SplashActivity)
                    || (activity instanceof ActivityBrand)
                    || (activity instanceof ActivityBrandOldDesign)
                    || (activity instanceof ActivityCuisine)
                    || (activity instanceof ActivityMain)
            ))
                activity.unregisterReceiver(exitReceiver);
        } catch (Exception ignored){}
        try {
            if (!(activity instanceof SplashActivity)) {
                activity.unregisterReceiver(promotionPushReceiver);
                isPromotionReceiverRegistered = false;
            }
        } catch (Exception ignored){}

        // Not wrapped, since onActivityCreated registers this receiver on every activity.
        activity.unregisterReceiver(localeChangedReceiver);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with the registration in onActivityResumed, so feedback broadcasts reach only the
        // resumed non-splash activity.
        try {
            if (!(activity instanceof SplashActivity)) {
                activity.unregisterReceiver(feedbackDoneReceiver);
                activity.unregisterReceiver(feedbackOrderReceiver);
                activity.unregisterReceiver(feedbackServiceReceiver);
            }
        } catch (Exception ignored){}
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String state = activity.getClass() + ":";
        try {
            if (!(activity instanceof SplashActivity)) {
                // Removed only on destroy and not on pause, so paused activities still receive
                // promotion pushes, though only ActivityMain acts on them.
                ContextCompat.registerReceiver(activity, promotionPushReceiver, new IntentFilter(BuildConfig.APPLICATION_ID + ".PROMOTION_INTENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
                isPromotionReceiverRegistered = true;
            }
        } catch (Exception ignored){}
        try {
            if (!(activity instanceof SplashActivity)) {
                ContextCompat.registerReceiver(activity, feedbackDoneReceiver, new IntentFilter(BuildConfig.APPLICATION_ID + ".FEEDBACK.DONE"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(activity, feedbackOrderReceiver, new IntentFilter(BuildConfig.APPLICATION_ID + ".FEEDBACK.ORDER"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(activity, feedbackServiceReceiver, new IntentFilter(BuildConfig.APPLICATION_ID + ".FEEDBACK.SERVICE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception ignored){}
        // With no cached menu while delivery is available, the UNAUTHORIZED broadcast makes every
        // activity holding exitReceiver finish and open the splash screen, while the excluded
        // activities, including the resumed one if it is among them, remain open.
        if (Utils.isEmpty(RealmManager.getInstance().getMenu())) {
            state = state + "menuEmpty:";
            if (Settings.isDeliveryAvailable()) {
                state = state + "DeliveryAvailable:";
                Intent exitIntent = new Intent(BuildConfig.APPLICATION_ID + ".UNAUTHORIZED");
                MainApplication_.getInstance().getApplicationContext().sendBroadcast(exitIntent);
            }
        }
        // The dialog appears on the first resume after a locale broadcast, and the flag is then
        // cleared so later resumes stay quiet.
        if (shouldRestartApp) {
            Utils.showLocaleChangedDialog(activity);
            shouldRestartApp = false;
        }
        String finalState = state + "End:";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    /**
     * Only records the change; the dialog waits for onActivityResumed, which has an activity to
     * show it on.
     */
    private BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            shouldRestartApp = true;
        }
    };

    /**
     * Refreshes the history list when ActivityMain shows FragmentHistory, where status is ignored,
     * and passes status to ActivityHistoryDetails; any other context is left alone.
     */
    private void updateOrderStatus(Context context, int status) {
        if (context instanceof ActivityMain) {
            Fragment currentFragment = ((ActivityMain) context).getCurrentFragment();
            if (currentFragment instanceof FragmentHistory) {
                ((FragmentHistory) currentFragment).refreshHistory();
            }
        }
        if (context instanceof ActivityHistoryDetails) {
            ((ActivityHistoryDetails) context).updateStatus(status);
        }
    }

}
