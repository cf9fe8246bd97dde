/*
 * Android screen that collects a person's details and registers a bonus card through a server job,
 * then polls that job until it finishes. The apply click checks the stored agreement flag and
 * isCorrect, then registerCard posts the form on a background thread and onRegisterCard stores the
 * returned job id. sendJobID polls that id after a 3 second delay: a JOB_IN_PROCESS reply polls
 * again, and success clears the stored job and request model and reloads the account, which opens
 * the success dialog. Each @Background method hands its result to an @UiThread partner, and
 * chosenButton carries the sex choice from the dialog into the request.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.dpsorder.dialogs.DialogBirthday_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_bonus_registration)
public class ActivityBonusRegistration extends BaseDPSOrderActivity implements TextWatcher {

    /**
     * Reason strings from the server, matched in onRegisterCard and onSendJobID. Each handler maps
     * them to its own local flag numbers, so the same reason can get a different number in each,
     * such as WRONG_API_KEY being 7 in one and 6 in the other.
     */
    private static final String NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";
    private static final String WRONG_EMAIL_FORMAT = "WRONG_EMAIL_FORMAT";
    private static final String EMAIL_USED_ALREADY = "EMAIL_USED_ALREADY";
    private static final String PHONE_USED_ALREADY = "PHONE_USED_ALREADY";
    private static final String EMAIL_AND_PHONE_USED_ALREADY = "EMAIL_AND_PHONE_USED_ALREADY";
    private static final String CARD_ALREADY_HAVE = "CARD_ALREADY_HAVE";
    private static final String JOB_IN_PROCESS = "JOB_IN_PROCESS";
    private static final String WRONG_API_KEY = "WRONG_API_KEY";
    private static final String CARD_SERVICE_ERROR = "CARD_SERVICE_ERROR";
    private static final String JOB_NOT_FOUND = "JOB_NOT_FOUND";
    private static final String WRONG_PROMO_CODE = "WRONG_PROMO_CODE";

    /**
     * Action of the IntentFilter that onResume registers broadcastReceiver for.
     */
    public static final String INTENT_JOB_ACTION = "INTENT_JOB_ACTION";

    @ViewById LinearLayout main_layout;
    @ViewById LinearLayout bonus_card_layout;

    @ViewById EditText name;
    @ViewById EditText surname;
    @ViewById EditText email;
    @ViewById TextView birthday;
    @ViewById ImageButton agree_btn;
    @ViewById EditText promocode;
    @ViewById EditText phone;
    @ViewById LinearLayout promocode_layout;
    @ViewById LinearLayout yourSex;
    @ViewById TextView sex_text;

    @ViewById EditText oldCard;

    @ViewById Button buttonApply;

    @ViewById View linearLayoutRegistration;

    /**
     * One timer per validated field; afterTextChanged cancels and replaces a field's timer on
     * every edit, so only text left unchanged for VALIDATE_DELAY (1000 ms) gets checked and
     * marked.
     */
    Timer timerEmail;
    Timer timerName;
    Timer timerSurname;
    Timer timerPhone;
    final int VALIDATE_DELAY = 1000;

    /**
     * Sex choice sent as the last argument of RegisterCardRequestModel: 0 male, 1 female, 2 not
     * specified, the starting value; the dialog treats any other value as 2.
     */
    int chosenButton = 2;

    /**
     * Set by onClickSex from builder.show() and dismissed by onClickMale, onClickFemale and
     * onClickNonSpecified, which run only from that dialog's listeners, so it is assigned by then.
     */
    AlertDialog sexDialog;

    /**
     * True from a successful submit until the first JOB_IN_PROCESS poll reply, so the in-progress
     * dialog opens once and not on every repeat poll.
     */
    private boolean cardUnderProcess;

    @Override
    protected void onResume() {
        // The network retry listener in onRegisterCard also calls onResume directly, which repeats
        // the page tracking, receiver registration and agreement button refresh below.
        super.onResume();
        trackPage(AnalyticsPages.BONUS_REGISTRATION_PAGE);
        registerReceiver(broadcastReceiver, new IntentFilter(INTENT_JOB_ACTION));

        // The button shows the stored agreement; only a click flips it.
        agree_btn.setImageResource(Settings.getAgreed() ? R.drawable.ic_radio_on : R.drawable.ic_radio_off);
        agree_btn.setSelected(Settings.getAgreed());
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Runs once the views are bound. The progress shown here is hidden by onShowBonusOldCardLayout
     * after the settings request returns.
     */
    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.showProgress(this);
        showBonusOldCardLayout();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The country-code constructor of PhoneNumberFormattingTextWatcher is public from
            // Lollipop on, so it is called directly.
            phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        } else {
            // Before Lollipop the country-code constructor is not public
            try {
                Constructor<PhoneNumberFormattingTextWatcher> constructor;
                constructor = PhoneNumberFormattingTextWatcher.class.getDeclaredConstructor(String.class);
                // setAccessible is needed because the constructor is not public on these versions.
                constructor.setAccessible(true);
                phone.addTextChangedListener(constructor.newInstance(Locale.US.getCountry()));
            } catch (InstantiationException | IllegalAccessException
                    | InvocationTargetException | NoSuchMethodException e) {
                // If reflection fails the phone field just gets no formatting; the rest of the
                // setup still runs.
                e.printStackTrace();
            }
        }

        // Only these three fields report to this activity's afterTextChanged; the phone field gets
        // just the formatting watcher.
        name.addTextChangedListener(this);
        surname.addTextChangedListener(this);
        email.addTextChangedListener(this);

        // With no stored account the fields stay empty.
        final Account account = Settings.getAccount();

        if (account != null) {
            name.setText(account.first_name);
            surname.setText(account.last_name);
            // The field holds the number without the country prefix because registerCard puts "+7"
            // back, e.g. "+79991234567" shows as "9991234567" and is sent as "+79991234567".
            phone.setText(account.phone.replaceFirst("\\+7", ""));
            email.setText(account.email);
        }

        //set promocode layout
        if (BuildConfig.REFERRAL_PROGRAM) promocode_layout.setVisibility(View.VISIBLE);
        else promocode_layout.setVisibility(View.GONE);
    }

    /**
     * Fetches the app settings off the main thread to decide whether the old-card row is shown.
     */
    @Background
    void showBonusOldCardLayout() {
        AppSettings settings = RequestManager.getInstance().getAppSettings();
        onShowBonusOldCardLayout(settings);
    }

    @UiThread
    void onShowBonusOldCardLayout(AppSettings settings) {
        Utils.hideProgress();
        // A null settings object hides the row just as a false flag does; the old-card text is
        // sent either way.
        if (settings != null && settings.isBonusCardField()) {
            bonus_card_layout.setVisibility(View.VISIBLE);
        } else {
            bonus_card_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Settings holds the agreement; apply reads Settings.getAgreed, not the button state, so the
     * icon and selection are only kept in step with it here and in onResume.
     */
    @Click(R.id.agree_btn)
    void check_agree() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.ARGUMENT_CLICK);
        if (Settings.getAgreed()) {
            agree_btn.setImageResource(R.drawable.ic_radio_off);
            agree_btn.setSelected(false);
            Settings.setAgreed(false);
        } else {
            agree_btn.setImageResource(R.drawable.ic_radio_on);
            agree_btn.setSelected(true);
            Settings.setAgreed(true);
        }
    }

    @Click
    void license() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.LICENSE_CLICK);
        Brand brand = Settings.getBrand();
        // The brand id is appended as an extra path segment only in multibrand builds with a
        // stored brand, e.g. brand id 5 adds "/5"; otherwise the plain agreement address is used.
        String brandString = BuildConfig.MULTIBRAND && brand != null ? "/" + brand.id : "";
        String url = "https://portal.example/agreement" + brandString;
        ActivityWebView_.intent(this).url(url).name(getString(R.string.agreement)).start();
    }

    /**
     * Agreement is required before the fields are checked; the progress shown before registerCard
     * is hidden by onRegisterCard.
     */
    @Click(R.id.buttonApply)
    void apply() {
        Utils.hideKeyboard(this);
        if (Settings.getAgreed()) {
            if (isCorrect()) {
                Utils.showProgress(this);
                registerCard();
            }
        } else {
            Toast.makeText(this, R.string.disagreed_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.birthday)
    void clickBirthday() {
        DialogBirthday_ birthday = new DialogBirthday_();
        // 1: dialog style without title
        birthday.setStyle(1, R.style.dialog_style);
        birthday.show(getSupportFragmentManager(), "");
    }

    /**
     * Writes the date in the dd.MM.yyyy form that registerCard parses back. Null clears the text
     * and shows the empty-birthday error; isCorrect calls it that way when the field is empty.
     */
    public void setDateOfBirth(DateTime str) {
        if (str != null) {
            this.birthday.setText(formatterOfDateUI.print(str));
            this.birthday.setError(null);
        } else {
            this.birthday.setText("");
            this.birthday.setError(getString(R.string.birthday_empty_field));
        }
    }

    /**
     * The pattern must stay the same as the one registerCard parses with; if they differ the parse
     * fails and no request is sent.
     */
    DateTimeFormatter formatterOfDateUI = DateTimeFormat.forPattern("dd.MM.yyyy")
            .withLocale(new Locale("ru", "RU"));

    @Click (R.id.maininnerlayout)
    void hideKeyboard(){
        Utils.hideKeyboard(this);
    }

    /**
     * Runs on a background thread, reads the form fields and posts the registration, handing the
     * reply (null included) to onRegisterCard.
     */
    @Background
    void registerCard() {
        try {
            String str = birthday.getText().toString();
            // The birthday text is parsed back from dd.MM.yyyy and sent as yyyy-MM-dd, e.g.
            // "05.03.1990" becomes "1990-03-05". Both steps use the default time zone, so the
            // calendar date is unchanged. If the text does not parse, no request is sent and
            // onRegisterCard is not called; isCorrect lets no empty birthday through.
            Date d = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(str);
            String str2 = DateTimeFormat.forPattern("yyyy-MM-dd").print(d.getTime());
            // The phone is sent as typed with "+7" in front, and chosenButton as the sex value.
            ServerJobIdRequest registration = RequestManager.getInstance().registerCardRequest(new RegisterCardRequestModel(name.getText().toString(),
                    surname.getText().toString(),
                    str2,
                    "+7" + phone.getText().toString(),
                    email.getText().toString(),
                    oldCard.getText().toString(),
                    promocode.getText().toString(),
                    chosenButton
            ));
            onRegisterCard(registration);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the submit progress. On success the job id is stored, a poll is scheduled and progress
     * shows again while polling runs; on failure the reason picks a dialog text.
     */
    @UiThread
    void onRegisterCard(ServerJobIdRequest cardRegistration) {
        Utils.hideProgress();

        if (cardRegistration != null) {
            if (cardRegistration.success) {
                Settings.setJobIdReistration(cardRegistration.job_id);
                sendJobID(cardRegistration.job_id);
                cardUnderProcess = true;
                Utils.showProgress(this);
            } else {
                String reason = cardRegistration.reason;
                int flag = -1;
                // A String switch throws on null, so a null reason is switched as "" and matches
                // no case.
                switch (reason != null ? reason : "") {
                    case NOT_ENOUGH_PARAMS:
                        flag = 5;
                        break;
                    case WRONG_EMAIL_FORMAT:
                        flag = 4;
                        break;
                    case EMAIL_USED_ALREADY:
                        flag = 1;
                        break;
                    case PHONE_USED_ALREADY:
                        flag = 2;
                        break;
                    case EMAIL_AND_PHONE_USED_ALREADY:
                        flag = 0;
                        break;
                    case CARD_ALREADY_HAVE:
                        flag = 3;
                        break;
                    case JOB_IN_PROCESS:
                        break;
                    case WRONG_API_KEY:
                        flag = 7;
                        break;
                    case CARD_SERVICE_ERROR:
                        flag = 8;
                        break;
                    case JOB_NOT_FOUND:

                        break;
                    case WRONG_PROMO_CODE:
                        flag = 6;
                        break;
                }
                // Any flag without its own case gets the service error text: -1 from an unknown or
                // null reason and from JOB_IN_PROCESS or JOB_NOT_FOUND, and 7 and 8. For example
                // "PHONE_USED_ALREADY" gives 2 and the phone-used text.
                switch (flag) {
                    case 0:
                        Utils.showCardRegistrationDialog(this, getString(R.string.email_phone_used_already), null);
                        break;
                    case 1:
                        Utils.showCardRegistrationDialog(this, getString(R.string.email_used_already), null);
                        break;
                    case 2:
                        Utils.showCardRegistrationDialog(this, getString(R.string.phone_used_already), null);
                        break;
                    case 3:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_already_have), null);
                        break;
                    case 4:
                        Utils.showCardRegistrationDialog(this, getString(R.string.wrong_email_format), null);
                        break;
                    case 5:
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_enough_params), null);
                        break;
                    case 6:
                        Utils.showCardRegistrationDialog(this, getString(R.string.wrong_promo_code), null);
                        break;
                    default:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        break;
                }
            }
        } else {
            // A null reply is handled as a network error: the positive button closes the screen,
            // and the negative one calls onResume, which does not resend the request.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        onResume();
                    }
                }
            });
        }
    }

    /**
     * Every poll, including repeats and retries, waits 3000 ms before asking, so polls are at
     * least 3 seconds apart.
     */
    @Background(delay = 3000)
    void sendJobID(String jobID) {
        CardRegistration cardRegistration = RequestManager.getInstance().sendJobId(jobID);
        onSendJobID(cardRegistration, jobID);
    }

    /**
     * Hides the polling progress and acts on the job status; it is called once per poll reply.
     */
    @UiThread
    void onSendJobID(CardRegistration cardRegistration, String jobID) {
        Utils.hideProgress();
        // A null reply offers a retry of the same job id.
        if (cardRegistration != null) {
            // Success clears the stored job id and saved request model before the account is
            // reloaded for the success dialog.
            if (cardRegistration.success) {
                //update account and show message about success registration
                Settings.setJobIdReistration(null);
                Settings.clearRegisterCardRequestModel();
                updateAccount();
            } else {
                String reason = cardRegistration.reason;
                int flag = -1;
                switch (reason != null ? reason : "") {
                    case WRONG_API_KEY:
                        flag = 6;
                        break;
                    case EMAIL_USED_ALREADY:
                        flag = 1;
                        break;
                    case PHONE_USED_ALREADY:
                        flag = 2;
                        break;
                    case CARD_ALREADY_HAVE:
                        flag = 3;
                        break;
                    case WRONG_EMAIL_FORMAT:
                        flag = 4;
                        break;
                    case NOT_ENOUGH_PARAMS:
                        flag = 5;
                        break;
                    case JOB_IN_PROCESS:
                        flag = 0;
                        //resend job_id
                        break;
                    case CARD_SERVICE_ERROR:
                        flag = 7;
                        break;
                    case JOB_NOT_FOUND:
                        flag = 8;
                        break;
                }
                // Here WRONG_API_KEY maps to 6 and JOB_NOT_FOUND to 8, and both fall to the
                // default text, as do unknown and null reasons (-1).
                switch (flag) {
                    case 0:
                        // Flag 0 polls the same job again with no count limit here, so polling
                        // goes on as long as the server answers JOB_IN_PROCESS.
                        if (cardUnderProcess) {
                            Utils.showProgressRegistrationDialog(this, getString(R.string.card_registration_in_progress), null);
                            cardUnderProcess = false;
                        }
                        sendJobID(jobID);
                        break;
                    case 1:
                        Utils.showCardRegistrationDialog(this, getString(R.string.email_used_already), null);
                        // Every final failure clears the stored job id, just as success does.
                        Settings.setJobIdReistration(null);
                        break;
                    case 2:
                        Utils.showCardRegistrationDialog(this, getString(R.string.phone_used_already), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case 3:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_already_have), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case 4:
                        Utils.showCardRegistrationDialog(this, getString(R.string.wrong_email_format), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case 5:
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_enough_params), null);
                        Settings.setJobIdReistration(null);
                        break;
                    default:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        Settings.setJobIdReistration(null);
                        break;
                }
            }
        } else {
            // Unlike the submit error, the negative button here shows progress and polls the same
            // job id again.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityBonusRegistration.this);
                        sendJobID(jobID);
                    }
                }
            });
        }
    }

    /**
     * Reloads the account with the stored API key once the card job has succeeded.
     */
    @Background
    void updateAccount() {
        Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
        onUpdateAccount(account);
    }

    @UiThread
    void onUpdateAccount(Account account) {
        Utils.hideProgress();
        // The success dialog needs a non-null account whose success flag is set; the account is
        // stored only then.
        if (account != null && account.success) {
            showSuccessRegistration(this);
            Settings.setAccount(account);
        } else {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Retrying calls updateAccount again without showing progress first.
                        updateAccount();
                    }
                }
            });
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    /**
     * The system back press closes the screen only while the registration layout is visible;
     * otherwise it does nothing, because super is not called.
     */
    @Override
    public void onBackPressed() {
        if(linearLayoutRegistration.getVisibility() == View.VISIBLE) {
            finish();
        }
    }

    /**
     * These three handlers change chosenButton and hide the keyboard only when a different choice
     * is clicked.
     */
    @Click(R.id.buttonMale)
    void maleChosen() {
        if (chosenButton != 0) {
            chosenButton = 0;
            Utils.hideKeyboard(this);
        }
    }

    @Click(R.id.buttonFemale)
    void femaleChosen() {
        if (chosenButton != 1) {
            chosenButton = 1;
            Utils.hideKeyboard(this);
        }
    }

    @Click(R.id.buttonNonSpecified)
    void nonSpecifiedChosen() {
        if (chosenButton != 2) {
            chosenButton = 2;
            Utils.hideKeyboard(this);
        }
    }

    /**
     * Builds the sex dialog each time it opens, with its radio icons set from chosenButton. Every
     * label and icon sets the text, the choice and the dismissal through onClickMale,
     * onClickFemale or onClickNonSpecified, then flips the icons.
     */
    @Click({R.id.sex_text, R.id.yourSex})
    void onClickSex() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout dialogView = (LinearLayout) View.inflate(getApplicationContext(), R.layout.sex_layout, null);

        final TextView male = (TextView) dialogView.findViewById(R.id.buttonMaleText);
        final TextView female = (TextView) dialogView.findViewById(R.id.buttonFemaleText);
        final TextView nonSpecified = (TextView) dialogView.findViewById(R.id.buttonNonSpecifiedText);
        final ImageView radioMale = (ImageView) dialogView.findViewById(R.id.buttonMale);
        final ImageView radioFemale = (ImageView) dialogView.findViewById(R.id.buttonFemale);
        final ImageView radioNonSpecified = (ImageView) dialogView.findViewById(R.id.buttonNonSpecified);
        switch (chosenButton) {
            case 0:
                turnOnRadioButton(radioMale);
                turnOffRadioButton(radioFemale);
                turnOffRadioButton(radioNonSpecified);
                break;
            case 1:
                turnOnRadioButton(radioFemale);
                turnOffRadioButton(radioMale);
                turnOffRadioButton(radioNonSpecified);
                break;
            default:
                turnOnRadioButton(radioNonSpecified);
                turnOffRadioButton(radioMale);
                turnOffRadioButton(radioFemale);
        }


        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMale();
                turnOnRadioButton(radioMale);
                turnOffRadioButton(radioFemale);
                turnOffRadioButton(radioNonSpecified);
            }
        });

        radioMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMale();
                turnOnRadioButton(radioMale);
                turnOffRadioButton(radioFemale);
                turnOffRadioButton(radioNonSpecified);
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFemale();
                turnOnRadioButton(radioFemale);
                turnOffRadioButton(radioMale);
                turnOffRadioButton(radioNonSpecified);
            }
        });

        radioFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFemale();
                turnOnRadioButton(radioFemale);
                turnOffRadioButton(radioMale);
                turnOffRadioButton(radioNonSpecified);
            }
        });

        nonSpecified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNonSpecified();
                turnOnRadioButton(radioNonSpecified);
                turnOffRadioButton(radioFemale);
                turnOffRadioButton(radioMale);
                turnOffRadioButton(radioMale);
            }
        });

        radioNonSpecified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNonSpecified();
                turnOnRadioButton(radioNonSpecified);
                turnOffRadioButton(radioFemale);
                turnOffRadioButton(radioMale);
            }
        });

        builder.setView(dialogView);

        // The listeners above dismiss sexDialog, which is only assigned here, so they rely on
        // running after show.
        sexDialog = builder.show();
    }

    private void turnOnRadioButton(ImageView img) {
        img.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_on));
    }

    private void turnOffRadioButton(ImageView img) {
        img.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_off));
    }

    void onClickMale() {
        sex_text.setText(getString(R.string.button_male));
        chosenButton = 0;
        sexDialog.dismiss();
    }

    void onClickFemale() {
        sex_text.setText(getString(R.string.button_female));
        chosenButton = 1;
        sexDialog.dismiss();
    }

    void onClickNonSpecified() {
        sex_text.setText(getString(R.string.button_not_specified));
        chosenButton = 2;
        sexDialog.dismiss();
    }

    /**
     * Closes any dialogs open through Utils, then shows the success message, with promo code text
     * in referral builds. OK closes this screen and opens ActivityMyCard_. An exception while
     * building or showing is caught and dropped, so then no dialog appears and the screen stays
     * open.
     */
    private void showSuccessRegistration(final Context context) {
            Utils.dismissDialogs();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.success_registration_title);

            if (BuildConfig.REFERRAL_PROGRAM)
                builder.setMessage(getString(R.string.success_registration_body_promocode));
            else
                builder.setMessage(getString(R.string.success_registration_body));

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    ActivityMyCard_.intent(ActivityBonusRegistration.this).start();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * beforeTextChanged and onTextChanged are required by TextWatcher and do nothing; all the work
     * is in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Finds the edited field by comparing the text with each field's current text in the order
     * name, surname, phone, email, and the first match wins. For example, a surname typed as
     * "Anna" while the name is also "Anna" runs the name branch. Each branch clears the error at
     * once and restarts that field's timer.
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        if (editable.toString().equals(name.getText().toString())) {
            if (timerName != null) {
                timerName.cancel();
                timerName = null;
            }
            name.setError(null);

            timerName = new Timer();
            // The task runs on the Timer's own thread and reads the editable when it fires, so it
            // checks the latest text. Only a failed check sets an error, on the UI thread; a pass
            // leaves the error cleared.
            timerName.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isNameValid(editable.toString())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                name.setError(getString(R.string.enter_wrong_name));
                            }
                        });
                    }
                }
            }, VALIDATE_DELAY);
        } else if (editable.toString().equals(surname.getText().toString())) {
            if (timerSurname != null) {
                timerSurname.cancel();
                timerSurname = null;
            }
            surname.setError(null);

            timerSurname = new Timer();
            timerSurname.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isSurnameValid(editable.toString()))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                surname.setError(getString(R.string.enter_wrong_surname));
                            }
                        });
                }
            }, VALIDATE_DELAY);
        } else if (editable.toString().equals(phone.getText().toString())) {
            if (timerPhone != null) {
                timerPhone.cancel();
                timerPhone = null;
            }
            phone.setError(null);

            timerPhone = new Timer();
            timerPhone.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isMobileValid(editable.toString()))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                phone.setError(getString(R.string.enter_wrong_phone));
                            }
                        });
                }
            }, VALIDATE_DELAY);
        } else if (editable.toString().equals(email.getText().toString())) {
            if (timerEmail != null) {
                timerEmail.cancel();
                timerEmail = null;
            }
            email.setError(null);

            timerEmail = new Timer();
            timerEmail.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isEmailValid(editable.toString()))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                email.setError(getString(R.string.enter_wrong_email));
                            }
                        });
                }
            }, VALIDATE_DELAY);
        }
    }

    private boolean isEmailValid(String string) {
        return Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }

    /**
     * Patterns.PHONE accepts digits with spaces, dashes, dots and brackets, so the formatting
     * watcher's output can still match.
     */
    private boolean isMobileValid(String string) {
        return Patterns.PHONE.matcher(string).matches();
    }

    /**
     * Accepts 2 to 20 Cyrillic or Latin letters and whitespace, e.g. "Anna Maria" passes, while
     * "A" and "Anna-Maria" fail because of length and the hyphen. The pattern is compiled again on
     * every call.
     */
    public boolean isNameValid(String name) {
        Pattern pattern;
        Matcher matcher;
        final String NAME_PATTERN = "^[а-яА-ЯёЁa-zA-Z\\s]{2,20}$";
        pattern = Pattern.compile(NAME_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * Same rule as isNameValid, e.g. "Ivanova" passes and "O'Neil" fails on the apostrophe.
     */
    public boolean isSurnameValid(String surname) {
        Pattern pattern;
        Matcher matcher;
        final String SURNAME_PATTERN = "^[а-яА-ЯёЁa-zA-Z\\s]{2,20}$";
        pattern = Pattern.compile(SURNAME_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(surname);
        return matcher.matches();
    }

    private boolean isCorrect(){
        // An empty field also fails its pattern, so b only repeats part of b2, except for the
        // birthday. The promo code is not checked here.
        boolean b = TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(surname.getText()) || TextUtils.isEmpty(phone.getText()) || TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(birthday.getText());
        // registerCard cannot send without a birthday, so an empty one is marked on its field.
        if (TextUtils.isEmpty(birthday.getText())) setDateOfBirth(null);
        // The phone is checked without the "+7" that registerCard adds. Only the birthday gets an
        // error mark here; the other fields are marked by the debounced timers.
        boolean b2 = isNameValid(name.getText().toString()) && isSurnameValid(surname.getText().toString()) && isMobileValid(phone.getText().toString()) && isEmailValid(email.getText().toString());
        return !b && b2;
    }

    /**
     * The home item finishes the screen and still goes to super; every other item calls
     * onBackPressed and returns true, so super never sees those.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                this.finish();
                break;

            default:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
