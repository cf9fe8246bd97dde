/*
 * Extends ActivityNoCard with the wiring its annotations ask for. It binds the layout's views and
 * click handler, builds the options menu, and runs chosen superclass methods either on a
 * background executor or on the main thread. onCreate registers this object as a view-change
 * listener before the superclass runs. The later setContentView then fires the notifier, which
 * calls onViewChanged to fill the view fields and finally initActivity. IntentBuilder_ builds the
 * Intent that launches this activity from a context or from either kind of fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;

public final class ActivityNoCard_
        extends ActivityNoCard
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; only listeners registered while it is installed as the current
     * notifier, which happens during init_, receive its notifyViewChanged calls.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the static current one so that init_ registers the
        // listener with it; the previous notifier is put back right after super.onCreate, leaving
        // the global slot as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

        // Setting the layout last means onViewChanged, and through it initActivity, runs only
        // after the superclass onCreate has finished.
        setContentView(R.layout.activity_no_card);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // View lookup used by onViewChanged; it returns null when the id is not in the current
        // layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is attached, so the view fields
        // are bound again and initActivity runs again every time the content is replaced.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    /**
     * Entry point for launching this screen, for example intent(context).start() or
     * intent(context).startForResult(code).
     */
    public static ActivityNoCard_.IntentBuilder_ intent(Context context) {
        return new ActivityNoCard_.IntentBuilder_(context);
    }

    public static ActivityNoCard_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityNoCard_.IntentBuilder_(fragment);
    }

    public static ActivityNoCard_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityNoCard_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the layout lacks its id; only the image is null-checked before a
        // listener is attached.
        name = (TextView) hasViews.internalFindViewById(R.id.name);
        surname = (TextView) hasViews.internalFindViewById(R.id.surname);
        add_new_card_image = (ImageView) hasViews.internalFindViewById(R.id.add_new_card_image);
        add_new_card_text = (TextView) hasViews.internalFindViewById(R.id.add_new_card_text);
        if (add_new_card_image != null) {
            // Taps on the add-card image, not on add_new_card_text, call onClickNext.
            add_new_card_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickNext();
                }
            });
        }
        // initActivity runs only after all four view fields are bound, so it can use them.
        initActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the inflated card_info item in menuCardInfo for use elsewhere in the superclass.
        this.getMenuInflater().inflate(R.menu.card_info, menu);
        menuCardInfo = menu.findItem(R.id.card_info);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled ids so the event stops here; any other id falls through
        // to the default handling.
        int itemId = item.getItemId();
        if (itemId == R.id.card_info) {
            showCardInfoDialog();
            return true;
        } else if (itemId == android.R.id.home) {
            home();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    void onNeedChoiceActivity(final AppSettings settings) {
        // Posts the superclass body to the main thread with no delay, so a caller on a background
        // thread still gets the body run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNoCard_.super.onNeedChoiceActivity(settings);
            }
        }, 0L);
    }

    @Override
    void onRegisterCard(final ServerJobIdRequest job) {
        // Same main-thread hand-off; job is final so the Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNoCard_.super.onRegisterCard(job);
            }
        }, 0L);
    }

    @Override
    void onSendJobID(final CardRegistration card, final String jobID) {
        // Both card and jobID are captured and passed unchanged to the superclass on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNoCard_.super.onSendJobID(card, jobID);
            }
        }, 0L);
    }

    @Override
    void onUpdateAccount(final Account account) {
        // Same main-thread hand-off for the account.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityNoCard_.super.onUpdateAccount(account);
            }
        }, 0L);
    }

    @Override
    void needChoiceActivity() {
        // Runs the superclass body on BackgroundExecutor with no delay; any Throwable is passed to
        // the default uncaught-exception handler instead of being lost inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ActivityNoCard_.super.needChoiceActivity();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void registerCard(@Nullable final String bonusCode) {
        // bonusCode may be null and is passed unchanged to the superclass on the background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ActivityNoCard_.super.registerCard(bonusCode);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void sendJobID(final String jobID) {
        // The 3000 ms delay defers the superclass sendJobID: a call made at t=0 runs its body no
        // earlier than t=3000 ms, while the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000L, "") {
            public void execute() {
                try {
                    ActivityNoCard_.super.sendJobID(jobID);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void updateAccount() {
        // Background run with no delay and the same forwarding of any Throwable to the default
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ActivityNoCard_.super.updateAccount();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Builder that targets ActivityNoCard_ and remembers which fragment, if any, should receive a
     * result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityNoCard_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityNoCard_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and fragment_ is kept so that
            // startForResult can route the result to the fragment.
            super(fragment.getActivity(), ActivityNoCard_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityNoCard_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment wins over a platform fragment, which wins over the context. A
            // context that is not an Activity cannot receive a result, so it is started plainly
            // and requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // The returned starter is tied to context, whichever branch launched the intent.
            return new PostActivityStarter(context);
        }

    }

}
