/*
 * Wraps ActivityBonusBinding so that its views are looked up and wired and its work runs on the
 * right threads. onCreate installs this instance's notifier while init_ registers the activity as
 * a view-changed listener, then restores the previous notifier. The following setContentView fires
 * onViewChanged, which looks up every view, attaches click handlers and finally calls
 * initActivity. Calls such as bind, restoreByEmail, updateAccountAndFinish and acceptBind are
 * pushed to BackgroundExecutor, while result callbacks such as onBind are posted through
 * UiThreadExecutor before the parent logic runs. IntentBuilder_ launches the screen from a Context
 * or either kind of Fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.BindResponse;
import ru.quarorel.dpsorder.server.model.RestoreResponse;

public final class ActivityBonusBinding_
        extends ActivityBonusBinding
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; listeners land here only because it is installed as the current
     * notifier while init_ runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back whatever notifier was current, so it can be put back once
        // init_ has registered against ours. Registration must happen before super.onCreate and
        // the restore, or onViewChanged would never be called for this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate goes through the override below, which triggers
        // onViewChanged, so all fields are bound and initActivity runs right after the layout
        // exists.
        setContentView(R.layout.activity_bonus_binding);
    }

    /**
     * The cast is unchecked, so a caller that expects the wrong view type gets a
     * ClassCastException where the result is assigned, not here.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies, so views are rebound whichever form a caller uses.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityBonusBinding_.IntentBuilder_ intent(Context context) {
        return new ActivityBonusBinding_.IntentBuilder_(context);
    }

    public static ActivityBonusBinding_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBonusBinding_.IntentBuilder_(fragment);
    }

    public static ActivityBonusBinding_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityBonusBinding_.IntentBuilder_(supportFragment);
    }

    /**
     * A view missing from the layout leaves its field null; listeners are attached only to views
     * that were found, so a layout without one of these ids does not crash here.
     */
    public void onViewChanged(final HasViews hasViews) {
        card_number = (EditText) hasViews.internalFindViewById(R.id.card_number);
        first_step = hasViews.internalFindViewById(R.id.first_step);
        second_step = hasViews.internalFindViewById(R.id.second_step);
        email_step = hasViews.internalFindViewById(R.id.email_step);
        card_number_second = (Button) hasViews.internalFindViewById(R.id.card_number_second);
        forget_btn = (TextView) hasViews.internalFindViewById(R.id.forget_btn);
        number_start = (TextView) hasViews.internalFindViewById(R.id.number_start);
        binding_label = (TextView) hasViews.internalFindViewById(R.id.binding_label);
        error_text = (TextView) hasViews.internalFindViewById(R.id.error_text);
        last_digits = (EditText) hasViews.internalFindViewById(R.id.last_digits);
        email = (EditText) hasViews.internalFindViewById(R.id.email);
        tries_counter = (TextView) hasViews.internalFindViewById(R.id.tries_counter);
        // The apply button is not kept in a field; only its click handler, which advances the flow
        // via next(), is needed.
        View view_apply = hasViews.internalFindViewById(R.id.apply);
        if (view_apply != null) {
            view_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusBinding_.this.next();
                }
            });
        }
        if (forget_btn != null) {
            forget_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusBinding_.this.forgetNumber();
                }
            });
        }
        if (card_number != null) {
            card_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusBinding_.this.hideErrorText();
                }
            });
        }
        if (email != null) {
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusBinding_.this.hideErrorText2();
                }
            });
        }
        // Tapping the step containers or the email step hides the soft keyboard; it does not
        // change the step.
        if (second_step != null) {
            second_step.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusBinding_.this.hideKeyboard();
                }
            });
        }
        if (first_step != null) {
            first_step.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusBinding_.this.hideKeyboard();
                }
            });
        }
        if (email_step != null) {
            email_step.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusBinding_.this.hideKeyboard();
                }
            });
        }
        // Called last so initActivity can rely on every field above already being assigned.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up arrow is consumed here and routed to home(); any other item falls
        // through to the parent.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onBind(final BindResponse bindResponse) {
        // The parent's onBind may be invoked from a worker thread; wrapping it in a zero-delay UI
        // task keeps its view updates on the main thread. The other three result callbacks below
        // follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusBinding_.super.onBind(bindResponse);
            }
        }, 0);
    }

    @Override
    void onRestore(final RestoreResponse restoreResponse) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusBinding_.super.onRestore(restoreResponse);
            }
        }, 0);
    }

    @Override
    void onUpdateAccount(final Account account) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusBinding_.super.onUpdateAccount(account);
            }
        }, 0);
    }

    @Override
    void onAcceptBind(final AcceptBindResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusBinding_.super.onAcceptBind(response);
            }
        }, 0);
    }

    @Override
    void bind(final String cardNumber) {
        // The parent's bind runs on a BackgroundExecutor thread with no id, delay or serial key.
        // Any Throwable is forwarded to the default uncaught-exception handler, so a failure is
        // reported the same way as an uncaught crash instead of disappearing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusBinding_.super.bind(cardNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void restoreByEmail(final String cardNumber) {
        // Same background pattern as bind, used for the restore-by-email request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusBinding_.super.restoreByEmail(cardNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAccountAndFinish() {
        // Same background pattern; the account refresh and finish take place off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusBinding_.super.updateAccountAndFinish();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void acceptBind(final String cardNumber) {
        // Same background pattern for confirming the binding of the given card number.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusBinding_.super.acceptBind(cardNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Remembers which fragment, if any, started the launch, so that a result can be delivered back
     * to that fragment rather than to its host activity.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityBonusBinding_.IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBonusBinding_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the Context for building the intent.
            super(fragment.getActivity(), ActivityBonusBinding_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBonusBinding_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch targets are checked in order: support fragment first, then platform fragment,
            // then an Activity context via ActivityCompat. For example, a builder made from a
            // plain Application context reaches the last branch, which starts the activity without
            // any result delivery, because only an Activity can receive one.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned whatever branch was taken, wrapping the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
