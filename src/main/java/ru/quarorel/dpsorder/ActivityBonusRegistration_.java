/*
 * Wraps ActivityBonusRegistration: once the layout is set, it binds the form's fields, attaches
 * each click handler to a base method and then calls initActivity. The request methods
 * (showBonusOldCardLayout, registerCard, sendJobID, updateAccount) run their base bodies on
 * BackgroundExecutor. The on* answer methods run theirs on the main thread through
 * UiThreadExecutor. onCreate swaps in this activity's notifier, registers the activity, restores
 * the previous notifier and sets the content view, which fires onViewChanged. Unlike its siblings
 * it reads no extras, and IntentBuilder_ offers no extra setters.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Subclass of ActivityBonusRegistration that binds the form, attaches its click handlers and moves
 * the card requests and their answers onto the right thread. DialogBirthday casts its host to
 * this class. Start it through intent().
 */
public final class ActivityBonusRegistration_ extends ActivityBonusRegistration implements HasViews, OnViewChangedListener {

    /**
     * Holds this activity as listener once init_ has run; the setContentView overrides notify it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only around init_ and super.onCreate, so the registration in
        // init_ goes to it and not to whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the form and calls initActivity; no field is bound
        // before this line.
        setContentView(R.layout.activity_bonus_registration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a layout view of the wrong type fails with ClassCastException where the
        // result is assigned, as with the casts in onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every form notifies, so the binding, the listener setup and initActivity repeat whenever
     * content is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Launch entry points; each returns a builder for the given context or fragment.
     */
    public static ActivityBonusRegistration_.IntentBuilder_ intent(Context context) {
        return new ActivityBonusRegistration_.IntentBuilder_(context);
    }

    public static ActivityBonusRegistration_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBonusRegistration_.IntentBuilder_(fragment);
    }

    public static ActivityBonusRegistration_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityBonusRegistration_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; only the listener attachments
        // below check for that.
        main_layout = (LinearLayout) hasViews.internalFindViewById(R.id.main_layout);
        bonus_card_layout = (LinearLayout) hasViews.internalFindViewById(R.id.bonus_card_layout);
        name = (EditText) hasViews.internalFindViewById(R.id.name);
        surname = (EditText) hasViews.internalFindViewById(R.id.surname);
        email = (EditText) hasViews.internalFindViewById(R.id.email);
        birthday = (TextView) hasViews.internalFindViewById(R.id.birthday);
        agree_btn = (ImageButton) hasViews.internalFindViewById(R.id.agree_btn);
        promocode = (EditText) hasViews.internalFindViewById(R.id.promocode);
        phone = (EditText) hasViews.internalFindViewById(R.id.phone);
        promocode_layout = (LinearLayout) hasViews.internalFindViewById(R.id.promocode_layout);
        yourSex = (LinearLayout) hasViews.internalFindViewById(R.id.yourSex);
        sex_text = (TextView) hasViews.internalFindViewById(R.id.sex_text);
        oldCard = (EditText) hasViews.internalFindViewById(R.id.oldCard);
        buttonApply = (Button) hasViews.internalFindViewById(R.id.buttonApply);
        // No cast here, because T is inferred from the field's declared type.
        linearLayoutRegistration = hasViews.internalFindViewById(R.id.linearLayoutRegistration);
        // These views are looked up only to attach listeners and are not kept in fields.
        View view_license = hasViews.internalFindViewById(R.id.license);
        View view_maininnerlayout = hasViews.internalFindViewById(R.id.maininnerlayout);
        View view_buttonMale = hasViews.internalFindViewById(R.id.buttonMale);
        View view_buttonFemale = hasViews.internalFindViewById(R.id.buttonFemale);
        View view_buttonNonSpecified = hasViews.internalFindViewById(R.id.buttonNonSpecified);
        // Each listener is attached only when its view exists, so a layout without that id simply
        // has no handler instead of throwing.
        if (agree_btn != null) {
            agree_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.check_agree();
                }
            });
        }
        if (view_license != null) {
            view_license.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.license();
                }
            });
        }
        if (buttonApply != null) {
            buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.apply();
                }
            });
        }
        if (birthday != null) {
            birthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.clickBirthday();
                }
            });
        }
        // A tap on the inner layout's background hides the keyboard.
        if (view_maininnerlayout != null) {
            view_maininnerlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.hideKeyboard();
                }
            });
        }
        if (view_buttonMale != null) {
            view_buttonMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.maleChosen();
                }
            });
        }
        if (view_buttonFemale != null) {
            view_buttonFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.femaleChosen();
                }
            });
        }
        if (view_buttonNonSpecified != null) {
            view_buttonNonSpecified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.nonSpecifiedChosen();
                }
            });
        }
        // sex_text and the yourSex row both open the same onClickSex handler.
        if (sex_text != null) {
            sex_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.onClickSex();
                }
            });
        }
        if (yourSex != null) {
            yourSex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBonusRegistration_.this.onClickSex();
                }
            });
        }
        // Runs last: initActivity fills the fields bound above.
        initActivity();
    }

    /**
     * Up is consumed and handed to home(); other items go to the base.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the base body to the main thread with no delay, with the settings captured as a final;
     * the other three on* overrides below follow the same pattern.
     */
    @Override
    void onShowBonusOldCardLayout(final AppSettings settings) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusRegistration_.super.onShowBonusOldCardLayout(settings);
            }
        }, 0L);
    }

    @Override
    void onRegisterCard(final ServerJobIdRequest cardRegistration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusRegistration_.super.onRegisterCard(cardRegistration);
            }
        }, 0L);
    }

    @Override
    void onSendJobID(final CardRegistration cardRegistration, final String jobID) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusRegistration_.super.onSendJobID(cardRegistration, jobID);
            }
        }, 0L);
    }

    @Override
    void onUpdateAccount(final Account account) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusRegistration_.super.onUpdateAccount(account);
            }
        }, 0L);
    }

    /**
     * Runs the base body on BackgroundExecutor with no delay and an empty id and serial. A
     * Throwable is sent to the thread's default uncaught handler, as if unhandled, instead of
     * being kept inside the executor.
     */
    @Override
    void showBonusOldCardLayout() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusRegistration_.super.showBonusOldCardLayout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background pattern; here registerCard takes no code, unlike in ActivityBonusCard_.
     */
    @Override
    void registerCard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusRegistration_.super.registerCard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendJobID(final String jobID) {
        // Each poll waits 3000 ms before asking, as the base's @Background(delay = 3000) says.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000L, "") {
            @Override
            public void execute() {
                try {
                    // The wait applies to this call only; each new call waits again before the
                    // base runs.
                    ActivityBonusRegistration_.super.sendJobID(jobID);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern, with no delay.
     */
    @Override
    void updateAccount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusRegistration_.super.updateAccount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Only the context or fragment given at construction, plus any options set through the base
     * builder, shape the launch; no extras are added here.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityBonusRegistration_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBonusRegistration_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context.
            super(fragment.getActivity(), ActivityBonusRegistration_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBonusRegistration_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is the support fragment, then the platform fragment, so results return
            // to that fragment; otherwise ActivityCompat is used from an Activity context.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Plain start for a non-Activity context; requestCode is dropped and no result
                    // comes back.
                    context.startActivity(intent, lastOptions);
                }
            }
            // The returned starter wraps the same context, whichever path launched the activity.
            return new PostActivityStarter(context);
        }

    }

}
