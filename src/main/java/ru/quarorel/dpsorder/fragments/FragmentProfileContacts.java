/*
 * Shows the user's phone, name and email from the stored account and, in builds with the loyalty
 * card flag and an account that has a bonus account, lets the user set a gender and birthday that
 * are then locked once the server holds them. Loading runs onResume → getAccount on a background
 * thread → onGetUpdatedAccount on the UI thread → Settings.setAccount → initFields. Saving runs
 * save_btn → updateAccount → onGetAccount, which stores a server job id, then sendJobIDGB and
 * onSendJobID poll that job every three seconds until it ends and reload the account. The field
 * chosenButton (0 male, 1 female, 2 not specified) is the gender state shared by every handler.
 */
package ru.quarorel.dpsorder.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogBirthday_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment(R.layout.fragment_profile_contacts)
public class FragmentProfileContacts extends BaseDPSOrderFragment {
    /**
     * Reason codes the server puts in a failed reply; onGetAccount and onSendJobID switch on some
     * of them, and any other reason falls through to the generic card service error message.
     */
    private static final String WRONG_API_KEY = " WRONG_API_KEY";
    private static final String NOT_BINDED_ACCOUNT = "NOT_BINDED_ACCOUNT";
    private static final String NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";
    private static final String CARD_SERVICE_ERROR = "CARD_SERVICE_ERROR";
    private static final String JOB_NOT_FOUND = "JOB_NOT_FOUND";
    private static final String JOB_IN_PROCESS = "JOB_IN_PROCESS";

	@ViewById LinearLayout birthday_layout;
	@ViewById LinearLayout sex_layout;
	@ViewById TextView phone;
	@ViewById ImageView choice_btn;
	@ViewById TextView name;
	@ViewById TextView sex_text;
	@ViewById TextView email;
	@ViewById TextView birthday;
	@ViewById TextView save_btn;

    /**
     * Holds the dialog opened by onClickSex; onClickMale, onClickFemale and onClickNonSpecified
     * dismiss it, so they may only run from that dialog's listeners.
     */
    AlertDialog sexDialog;

	/**
	 * 2 means no gender is chosen and is sent to the server as a null gender by save_btn.
	 */
	int chosenButton = 2;
    /**
     * Set when a job id is first sent, so that only the first JOB_IN_PROCESS reply opens the
     * in-progress dialog; later polls stay silent.
     */
    private boolean updateInProcess = false;

	@AfterViews
	void initFragment() {
	}

	/**
	 * Fills the views from the account cached in Settings; a field whose stored value is empty
	 * keeps its current text. Skipped if the view is gone, because it is posted from background
	 * replies.
	 */
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
	void initFields() {
		Account account = Settings.getAccount();
		if (account != null) {
			if (!TextUtils.isEmpty(account.phone)) {
				phone.setText(account.phone);
			}
			if (!TextUtils.isEmpty(account.first_name)) {
				name.setText(account.first_name);
			}
			if (!TextUtils.isEmpty(account.email)) {
				email.setText(account.email);
			}
			// Only the first bonus account is read; if the flag is off or the list is empty, the
			// gender and birthday rows are hidden.
			if (BuildConfig.LOYALTY_CARD && !Utils.isEmpty(account.bonus_account)) {
				sex_text.setError(null);
				// A known gender (0 or 1) disables sex_text, which makes onClickSex return early,
				// so the server value cannot be changed here.
				switch (account.bonus_account.get(0).sex) {
					case 0:
						sex_text.setText(R.string.button_male);
						chosenButton = 0;
						sex_text.setEnabled(false);
						choice_btn.setVisibility(View.GONE);
						break;
					case 1:
						sex_text.setText(R.string.button_female);
						chosenButton = 1;
						sex_text.setEnabled(false);
						choice_btn.setVisibility(View.GONE);
						break;
					default:
						sex_text.setText(R.string.button_not_specified);
						chosenButton = 2;
						break;
				}
				if (!TextUtils.isEmpty(account.bonus_account.get(0).birthday)) {
					birthday.setText(account.bonus_account.get(0).birthday);
					birthday.setEnabled(false);
					// With both birthday and gender known, there is nothing left to edit.
					if (account.bonus_account.get(0).sex == 0 || account.bonus_account.get(0).sex == 1) {
						choice_btn.setVisibility(View.GONE);
						save_btn.setVisibility(View.GONE);
					}
				}
				birthday_layout.setVisibility(View.VISIBLE);
				sex_layout.setVisibility(View.VISIBLE);
				// The setText calls above fire setVisibleSaveButton, which may show the button;
				// hiding it last keeps it hidden until the user edits something.
				save_btn.setVisibility(View.GONE);
			} else {
				save_btn.setVisibility(View.GONE);
				birthday_layout.setVisibility(View.GONE);
				sex_layout.setVisibility(View.GONE);
				save_btn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fires on any text change of the two fields. The button stays hidden only when no gender is
	 * chosen and the birthday is empty; for example chosenButton 1 with an empty birthday shows
	 * it.
	 */
	@TextChange({R.id.birthday, R.id.sex_text})
	void setVisibleSaveButton() {
		if (chosenButton == 2 && TextUtils.isEmpty(birthday.getText())) {
			save_btn.setVisibility(View.GONE);
		} else {
			save_btn.setVisibility(View.VISIBLE);
		}
	}

	@Click(R.id.save_btn)
	public void save_btn() {
		trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SAVE_PROFILE_CONTACTS_CLICK);
		Utils.showProgress(getActivity());
        // The shown date is turned from dotted to dashed form, e.g. "05.03.1990" becomes
        // "1990-03-05"; an empty birthday splits to one part, so null is sent.
        updateAccount(chosenButton != 2 ? chosenButton : null, revertBirthday(birthday.getText().toString(), false));
	}


	/**
	 * Checks both fields before returning, so both error markers can show at once.
	 */
	private boolean checkRequiredFields() {
        boolean checkIsOk = true;
        if (birthday.getText().toString().isEmpty()) {
            birthday.setError(getString(R.string.field_must_not_be_empty));
            checkIsOk = false;
        }
        if (chosenButton == 2) {
            sex_text.setError(getString(R.string.gender_must_be_chosen));
            checkIsOk = false;
        }
        return checkIsOk;
    }

	@Click(R.id.birthday)
	void clickBirthday() {
		DialogBirthday_ dialog = new DialogBirthday_();
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
		dialog.show(getActivity().getSupportFragmentManager(), "");
	}


	/**
	 * Prints with the pattern dd.MM.yyyy, the same dotted form that revertBirthday splits on dots
	 * when saving; a null date clears the text and marks the field with an error.
	 */
	public void setDateOfBirth(DateTime dateTime) {
		DateTimeFormatter formatter= DateTimeFormat.forPattern("dd.MM.yyyy").withLocale(new Locale("ru", "RU"));
		if (dateTime != null) {
			birthday.setText(formatter.print(dateTime));
			birthday.setError(null);
		} else {
			birthday.setText("");
			birthday.setError(getString(R.string.birthday_empty_field));
		}
	}

	/**
	 * The error is cleared on every tap, but the state changes and the keyboard is hidden only
	 * when the selection actually changes; the two handlers below follow the same rule.
	 */
	@Click(R.id.male)
	void maleChosen() {
		sex_text.setError(null);
		if (chosenButton != 0) {
			chosenButton = 0;
			Utils.hideKeyboard(getActivity());
		}

	}

	@Click(R.id.female)
	void femaleChosen() {
		sex_text.setError(null);
		if (chosenButton != 1) {
			chosenButton = 1;
			Utils.hideKeyboard(getActivity());
		}
	}

	@Click(R.id.non_specified)
	void nonSpecifiedChosen() {
		sex_text.setError(null);
		if (chosenButton != 2) {
			chosenButton = 2;
			Utils.hideKeyboard(getActivity());
		}
	}

	/**
	 * Builds a fresh radio dialog on every tap, marking the option that matches chosenButton.
	 */
	@Click({R.id.sex_layout, R.id.sex_text})
	void onClickSex() {
		if (!sex_text.isEnabled()) {
			return;
		}
        ImageView radioMale;
        ImageView radioFemale;
        ImageView radioNonSpecified;

        TextView maleText;
        TextView femaleText;
        TextView nonSpecifiedText;

        LinearLayout sex;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        sex = (LinearLayout)View.inflate(getActivity().getApplicationContext(), R.layout.sex_layout, null);

        maleText = (TextView) sex.findViewById(R.id.buttonMaleText);
        femaleText = (TextView) sex.findViewById(R.id.buttonFemaleText);
        nonSpecifiedText = (TextView) sex.findViewById(R.id.buttonNonSpecifiedText);

        radioMale = (ImageView) sex.findViewById(R.id.buttonMale);
        radioFemale = (ImageView) sex.findViewById(R.id.buttonFemale);
        radioNonSpecified = (ImageView) sex.findViewById(R.id.buttonNonSpecified);

		// The default branch covers 2 and any other value, showing "not specified".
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
				break;
		}

        // Each option has two listeners, one on its text and one on its icon, which do the same
        // work: update the state and dismiss through onClickMale, onClickFemale or
        // onClickNonSpecified, then redraw the three icons.
        maleText.setOnClickListener(new View.OnClickListener() {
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

        femaleText.setOnClickListener(new View.OnClickListener() {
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

        nonSpecifiedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNonSpecified();
                turnOnRadioButton(radioNonSpecified);
                turnOffRadioButton(radioFemale);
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

        builder.setView(sex);
        // show() returns the dialog it displayed; storing it lets the option handlers dismiss it.
        sexDialog  = builder.show();
    }

    private void turnOnRadioButton(ImageView radioButton) {
        radioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_on));
    }

    private void turnOffRadioButton(ImageView radioButton) {
        radioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_off));
    }

	/**
	 * chosenButton is set before setText, so the text-change handler setVisibleSaveButton already
	 * sees the new gender.
	 */
	void onClickMale() {
		chosenButton = 0;
		sex_text.setError(null);
		sex_text.setText(getString(R.string.button_male));
		sexDialog.dismiss();
	}

	void onClickFemale() {
		chosenButton = 1;
		sex_text.setError(null);
		sex_text.setText(getString(R.string.button_female));
		sexDialog.dismiss();
	}

	void onClickNonSpecified() {
		chosenButton = 2;
		sex_text.setError(null);
		sex_text.setText(getString(R.string.button_not_specified));
		sexDialog.dismiss();
	}




	/**
	 * Runs the blocking request off the UI thread and hands the reply to onGetAccount.
	 */
	@Background
	void updateAccount(Integer gender, String birthday) {
		onGetAccount(RequestManager.getInstance().updateGenderBirthdayRequest(gender, birthday));
	}

	/**
	 * Hides the progress shown by save_btn. On success it stores the job id in Settings, schedules
	 * the first status poll and shows the progress again; onSendJobID hides it.
	 */
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
	void onGetAccount(ServerJobIdRequest result) {
		Utils.hideProgress();
		if (result != null) {
			if (result.success) {
				Settings.setJobIdUpdateGenderBirthday(result.job_id);
				sendJobIDGB(result.job_id);
                updateInProcess = true;
				Utils.showProgress(getActivity());
			} else {
				// A null reason is mapped to "" because a switch on a null String throws
				// NullPointerException.
				switch (result.reason != null ? result.reason : "") {
					case NOT_BINDED_ACCOUNT:
						Utils.showCardRegistrationDialog(getActivity(), getString(R.string.not_binded_account), null);
						break;
					case NOT_ENOUGH_PARAMS:
						Utils.showCardRegistrationDialog(getActivity(), getString(R.string.not_enough_params), null);
						break;
					default:
						Utils.showCardRegistrationDialog(getActivity(), getString(R.string.card_service_error), null);
						break;
				}
			}
		} else {
			// A null reply means the request failed; the negative button calls onResume, which
			// reloads the account.
			Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						onResume();
					}
				}
			});
		}
	}

    /**
     * Each call waits three seconds before asking for the job status, so one JOB_IN_PROCESS reply
     * leads to another request three seconds later.
     */
    @Background(delay = 3 * 1000)
	void sendJobIDGB(String mJobID) {
        onSendJobID(RequestManager.getInstance().sendJobIdUpdateGenderBirthday(mJobID), mJobID);
	}

    /**
     * On success it clears the stored job id, hides the save button and reloads the account, so
     * initFields locks the saved fields.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void onSendJobID(CardRegistration result, String job_id) {
        Utils.hideProgress();
        if (result != null) {
            if (result.success) {
                Settings.setJobIdUpdateGenderBirthday(null);
                Utils.showCardRegistrationDialog(getActivity(), getString(R.string.success_profile_contacts_update), null);
                save_btn.setVisibility(View.GONE);
				getAccount();
            } else {
                switch (result.reason != null ? result.reason : "") {
                    // Polls again with the same job id; there is no retry limit, so this repeats
                    // for as long as the server keeps answering JOB_IN_PROCESS.
                    case JOB_IN_PROCESS:
                        if (updateInProcess) {
                            Utils.showProgressRegistrationDialog(getActivity(), getString(R.string.card_registration_in_progress), null);
                            updateInProcess = false;
                        }

                        sendJobIDGB(job_id);
                        break;
                    // Any other reason ends the job, and its id is removed from Settings.
                    default:
                        Utils.showCardRegistrationDialog(getActivity(), getString(R.string.card_service_error), null);
                        Settings.setJobIdUpdateGenderBirthday(null);
                        break;
                }
            }
        } else {
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In the retry dialog, the positive button closes the activity and the
                    // negative one reloads through onResume.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        getActivity().finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        onResume();
                    }
                }
            });
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		getAccount();
	}

    @Background
    void getAccount() {
        onGetUpdatedAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    /**
     * Converts the bonus-account birthday from the server's dashed form to the dotted form shown
     * on screen, e.g. "1990-03-05" becomes "05.03.1990"; a value without exactly three parts is
     * kept as it is.
     */
    @UiThread
    void onGetUpdatedAccount(Account account) {
        if (account != null && account.success) {
            if (!Utils.isEmpty(account.bonus_account) && !TextUtils.isEmpty(account.bonus_account.get(0).birthday)) {
                String replyBirthday = revertBirthday(account.bonus_account.get(0).birthday, true);
                if (replyBirthday != null) {
                    account.bonus_account.get(0).birthday = replyBirthday;
                }
            }
            // initFields reads the account back from Settings, so it must be stored first.
            Settings.setAccount(account);
        } else {
            // On failure the retry dialog closes the activity or asks again.
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            getActivity().finish();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            getAccount();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Runs in both branches; after a failure it shows whatever account was stored earlier.
        initFields();
    }

	/**
	 * Reverses the order of three date parts and swaps the separator. fromServer true turns dashes
	 * into dots, false turns dots into dashes, so the two directions undo each other. Any other
	 * number of parts gives null.
	 */
	@Nullable
	private String revertBirthday(String _birthday, boolean fromServer) {
		String revertBirthday = null;
		if (fromServer) {
			// _birthday must not be null; onGetUpdatedAccount checks it is non-empty before
			// calling.
			String[] splittedDate = _birthday.split("-");
			if (splittedDate.length == 3) {
				revertBirthday = splittedDate[2] + "." + splittedDate[1] + "." + splittedDate[0];
			}
		} else {
			// The dot is escaped because split takes a regular expression, where a bare "."
			// matches any character.
			String[] splittedDate = _birthday.split("\\.");
			if (splittedDate.length == 3) {
				revertBirthday = splittedDate[2] + "-" + splittedDate[1] + "-" + splittedDate[0];
			}
		}

		return revertBirthday;
	}
}
