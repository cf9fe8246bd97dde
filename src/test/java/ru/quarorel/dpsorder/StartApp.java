package ru.quarorel.dpsorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The start command (README, "Start the app"): the backend stand-in, then the app's launcher
 * intent, following the screens it reaches (splash, brand list, the first brand and its banner,
 * the city picker, the main screen) and printing each screen's class and the texts it shows.
 * Its name is outside surefire's test patterns, so the normal test run leaves it out; it runs when
 * named: {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Screens waiting for the result of the one they started for it, with that one's intent. */
    private final Deque<Object[]> waiting = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in on " + TestBackend.server().url());
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(launcher, -1, null);
        boolean main = false;
        while (screen != null) {
            print(screen);
            main |= screen instanceof ActivityMain;
            screen = act(screen);
        }
        assertTrue("the main screen was not reached", main);
    }

    /** What a user does on the screen, then the screen that comes next, or null when none does. */
    private Activity act(Activity screen) throws Exception {
        if (screen instanceof ActivityBrand) {
            pickFirst(((ActivityBrand) screen).list, "brand");
        } else if (screen instanceof ActivityCity) {
            pickFirst(((ActivityCity) screen).list, "city");
        }
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                shadowOf(screen).getNextStartedActivity();
                return open(started.intent, started.requestCode, screen);
            }
            if (closeBanner(screen)) {
                end = System.currentTimeMillis() + 5000;
            }
            if (screen.isFinishing() && !waiting.isEmpty() && waiting.peek()[1] == screen) {
                Object[] parent = waiting.pop();
                Activity caller = (Activity) parent[0];
                System.out.println("-> result " + shadowOf(screen).getResultCode() + " to " + caller.getClass().getSimpleName());
                shadowOf(caller).receiveResult((Intent) parent[2], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                return caller;
            }
            Thread.sleep(20);
        }
        if (screen instanceof ActivityMain) {
            ActivityMain activity = (ActivityMain) screen;
            activity.drawer_layout.openDrawer(Gravity.START, false);
            settle();
            System.out.println("== " + screen.getClass().getName() + ": left drawer");
            texts(activity.left_drawer, "   ");
        }
        return null;
    }

    private static void pickFirst(AbsListView list, String what) {
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        System.out.println("-> first " + what + " picked");
    }

    /** A banner dialog that has shown its content is printed and closed. */
    private static boolean closeBanner(Activity screen) {
        if (!(screen instanceof FragmentActivity)) {
            return false;
        }
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            View main = dialog == null ? null : dialog.findViewById(R.id.main);
            if (dialog != null && dialog.isShowing() && main != null && main.getVisibility() == View.VISIBLE) {
                System.out.println("== " + fragment.getClass().getName() + " over " + screen.getClass().getSimpleName());
                texts(dialog.getWindow().getDecorView(), "   ");
                dialog.findViewById(R.id.close_btn).performClick();
                System.out.println("-> banner closed");
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent, int requestCode, Activity caller) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (requestCode >= 0 && caller != null && !caller.isFinishing()) {
            waiting.push(new Object[]{caller, activity, intent});
        }
        return activity;
    }

    /** The screen's own background work (lists, sign-in) settles first. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    private static void print(Activity screen) throws Exception {
        settle();
        System.out.println("== " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView(), "   ");
    }

    /** Visible texts in view order; list rows are marked with "|". */
    private static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = view instanceof AbsListView ? indent + "| " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), inner);
            }
        }
    }
}
