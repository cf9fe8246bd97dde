/*
 * Robolectric tests that drive the account, address and bonus card screens against the ShopServer
 * that TestBackend starts. Before each test, brandChosen loads the menu, sets brand, city and app
 * settings, resets the main screen's card flag and opens an anonymous session; after each test,
 * Utils.dismissDialogs runs. A test reaches its screen through the drawer (main, then tap), or
 * builds the screen directly with open, and sets up server state with signedUp and cardIssued. It
 * then types into fields, clicks, and polls with waitFor until the background work has posted.
 * Results are checked on the screens, in Settings, in the Realm store, and in the requests, SMS
 * codes and mail that the server reports.
 */
package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.ActivityAdressee_;
import ru.quarorel.dpsorder.ActivityBonusBinding_;
import ru.quarorel.dpsorder.ActivityBonusCardInfo_;
import ru.quarorel.dpsorder.ActivityBonusCard_;
import ru.quarorel.dpsorder.ActivityEnter_;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityMyCard_;
import ru.quarorel.dpsorder.ActivityNoCard_;
import ru.quarorel.dpsorder.ActivityProfile_;
import ru.quarorel.dpsorder.ActivityQrCode_;
import ru.quarorel.dpsorder.ActivitySMSRegistration_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.dialogs.DialogBirthday_;
import ru.quarorel.dpsorder.fragments.registration.FragmentSMSCodeRegistration;
import ru.quarorel.dpsorder.model.MenuModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.FragmentOfMenu;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Account and loyalty card jobs, each started where the app starts it,
 * against the shop backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCardJobsTest {

    /**
     * The Robolectric application context: it builds the screens' intents and reads the string
     * resources that the expected dialog messages are compared with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void dialogsClosed() {
        // Runs after every test, so each test starts without the dialogs the previous one left
        // open.
        Utils.dismissDialogs();
    }

    @Before
    public void brandChosen() {
        // The menu must be loaded before any screen after the splash opens, or a resumed screen
        // goes back to the splash.
        TestBackend.menuLoaded();
        Settings.setBrand(RequestManager.getInstance().getBrands().get(0));
        Settings.setCity(1, "Москва");
        RequestManager.getInstance().getAppSettings();
        // The flag is static, so it is reset here and not carried over from an earlier test.
        ActivityMain.setCardActivityAlreadyRun(false);
        // Each test starts as an anonymous session with its own key; signedUp later replaces the
        // key and clears the anonymous flag.
        Settings.setApiKey(RequestManager.getInstance().signInAsAnonym().api_key);
        Settings.setAnonymous(true);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; the single idle then runs
        // the main-looper tasks posted meanwhile, for 20 ms of looper time.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The main screen with its drawer built, as the splash leaves it. */
    private ActivityMain_ main() throws InterruptedException {
        ActivityMain_ main = open(ActivityMain_.class, ActivityMain_.intent(context).get());
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Polls until the adapter exists and holds more than one row; the drawer is filled by
        // background work, so rows are looked for only after that.
        waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() > 1);
        return main;
    }

    /** Taps a drawer entry and returns the screen it starts (not the location permission request). */
    private static Intent tap(Activity main, FragmentOfMenu entry) throws InterruptedException {
        ListView drawer = main.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        // Rows that are not a MenuModel, or whose fragment is not the wanted entry, are passed
        // over; the first match is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuModel && ((MenuModel) item).fragment == entry) {
                drawer.performItemClick(null, i, i);
                // A one-element array, because the lambda may capture only effectively final
                // locals but must hand the intent back out.
                Intent[] started = new Intent[1];
                waitFor(() -> {
                    started[0] = shadowOf(main).getNextStartedActivity();
                    // Started intents are drained inside the poll; those without a component,
                    // which name no screen class, are dropped, so the first one that does is
                    // returned.
                    while (started[0] != null && started[0].getComponent() == null) {
                        started[0] = shadowOf(main).getNextStartedActivity();
                    }
                    return started[0] != null;
                });
                return started[0];
            }
        }
        // Reached only when no drawer row matches, which fails the test with the entry named.
        throw new AssertionError(entry + " not in the drawer");
    }

    /** A registered account, signed in as the sign-in screen leaves it. */
    private static Account signedUp(String name, String phone, String email) {
        // The phone is sent with "+7" in front, so "9031112233" goes as "+79031112233"; the
        // password is always "pass1", which signInAndRestorePassword relies on.
        RegistrationRequestResponse response = RequestManager.getInstance()
                .sendRegistration(new RegistrationRequest(name, "+7" + phone, email, "pass1", null));
        // The registered key replaces the anonymous one from brandChosen, and the account fetched
        // with it goes into Settings, the state the screens start from.
        Settings.setApiKey(response.api_key);
        Settings.setAnonymous(false);
        Account account = RequestManager.getInstance().getAccount(response.api_key);
        Settings.setAccount(account);
        return account;
    }

    /** The account's bonus card, issued as the card request job gives it. */
    private static void cardIssued(Account account) throws InterruptedException {
        // The card request returns a job id; sendJobId is polled every 10 ms until it reports
        // success, with no time limit.
        String job = RequestManager.getInstance().registerCardRequest(
                new RegisterCardRequestModel(account.first_name, "+7" + account.phone, account.email)).job_id;
        while (!RequestManager.getInstance().sendJobId(job).success) {
            Thread.sleep(10);
        }
        // The account is fetched again with the current key, so that its bonus_account holds the
        // new card; later tests read bonus_account.get(0) from Settings.
        Settings.setAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Does not wait: the intent must already be recorded when this is called, or the assertion
        // fails at once.
        assertNotNull(next);
        return next;
    }

    /** The screen this one started for a result with this request code. */
    private static Intent startedForResult(Activity activity, int requestCode) throws InterruptedException {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the last polled entry; each poll pops one, so
        // an entry with another request code is dropped and polling goes on.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode == requestCode);
        return next[0].intent;
    }

    /**
     * setText replaces the field's contents; the id must name an EditText, or the cast throws
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CharSequence latestDialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no AlertDialog has been shown yet; callers wrap the result in String.valueOf,
        // so a comparison then sees "null" instead of throwing.
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    /**
     * The drawer's sign-in entry leads to the form, the SMS code confirms the phone (a wrong
     * one is refused), and the user is registered and signed in, going on to the bonus card.
     */
    @Test
    public void registerWithSmsConfirmation() throws Exception {
        // For the anonymous session from brandChosen, the profile entry starts the SMS
        // registration screen, which is opened from that intent.
        Intent started = tap(main(), FragmentOfMenu.PROFILE);
        ActivitySMSRegistration_ registration = open(ActivitySMSRegistration_.class, started);
        type(registration, R.id.name, "Ольга");
        type(registration, R.id.phone_registration, "9031112233");
        type(registration, R.id.e_mail, "olga@mail.example");
        type(registration, R.id.password, "pass1");
        type(registration, R.id.password_agree, "pass1");
        registration.findViewById(R.id.buttonApply).performClick();
        // Apply moves the form to the code step; typing needs both that fragment as current and
        // its code_edit field in the view tree.
        waitFor(() -> registration.getCurrentFragment() instanceof FragmentSMSCodeRegistration
                && registration.findViewById(R.id.code_edit) != null);
        // The server is asked for the code by the same ten digits typed into the phone field,
        // without the "+7".
        String code = TestBackend.server().smsCode("9031112233");
        assertNotNull(code);

        // The wrong code is made to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000". The refusal must leave the session anonymous.
        type(registration, R.id.code_edit, code.equals("0000") ? "1111" : "0000");
        registration.findViewById(R.id.buttonApply).performClick();
        String wrong = context.getString(R.string.verify_phone_error_wrong_code);
        waitFor(() -> wrong.equals(String.valueOf(latestDialogMessage())));
        assertTrue(Settings.isAnonymous());

        type(registration, R.id.code_edit, code);
        registration.findViewById(R.id.buttonApply).performClick();
        // With the right code the screen finishes; registration must then have reached the server,
        // the session must no longer be anonymous, and the bonus card screen must have been
        // started for request code 3349.
        waitFor(registration::isFinishing);
        assertTrue(TestBackend.server().paths().contains("POST /api/v2/account/register/"));
        assertFalse(Settings.isAnonymous());
        assertEquals(ActivityBonusCard_.class.getName(), startedForResult(registration, 3349).getComponent().getClassName());
        // The new first name reaches Settings after the screen has finished, so it is polled for
        // instead of asserted.
        waitFor(() -> Settings.getAccount() != null && "Ольга".equals(Settings.getAccount().first_name));
    }

    /**
     * A wrong password is refused, the right one signs in and opens the profile; a forgotten
     * password is sent to the e-mail.
     */
    @Test
    public void signInAndRestorePassword() throws Exception {
        // The user is registered and then signed out to a fresh anonymous key, so the account
        // exists on the server while the app is signed out.
        signedUp("Иван", "9032223344", "ivan@mail.example");
        Settings.clearAccount();
        Settings.setApiKey(RequestManager.getInstance().signInAsAnonym().api_key);
        Settings.setAnonymous(true);

        ActivityEnter_ enter = open(ActivityEnter_.class, ActivityEnter_.intent(context).get());
        type(enter, R.id.e_mail_edit, "ivan@mail.example");
        type(enter, R.id.password_edit, "wrong");
        enter.findViewById(R.id.buttonApply).performClick();
        String refused = context.getString(R.string.enter_wrong_login_or_password);
        waitFor(() -> refused.equals(String.valueOf(latestDialogMessage())));
        assertTrue(Settings.isAnonymous());

        // The forgotten-password button opens a confirmation whose positive button sends the
        // request; the server's outbox then holds one line of the form "address: text" carrying
        // the password.
        enter.findViewById(R.id.forget_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = context.getString(R.string.recover_password_sent);
        waitFor(() -> sent.equals(String.valueOf(latestDialogMessage())));
        assertTrue(TestBackend.server().outbox().contains("ivan@mail.example: Ваш пароль: pass1"));

        // The e-mail typed before is still in its field, so only the password is replaced.
        type(enter, R.id.password_edit, "pass1");
        enter.findViewById(R.id.buttonApply).performClick();
        waitFor(enter::isFinishing);
        assertFalse(Settings.isAnonymous());
        assertEquals("Иван", Settings.getAccount().first_name);
        // Signing in finishes the screen and starts the profile in its place.
        assertEquals(ActivityProfile_.class.getName(), nextStarted(enter).getComponent().getClassName());
    }

    /**
     * The profile greets the user, shows the address and contact tabs, and "log out" leaves
     * an anonymous session.
     */
    @Test
    public void profileAndLogOut() throws Exception {
        Account account = signedUp("Мария", "9033334455", "maria@mail.example");
        // The registered key is kept to prove that logging out leaves a different key.
        String key = Settings.getApiKey();
        Intent started = tap(main(), FragmentOfMenu.PROFILE);
        assertEquals(ActivityProfile_.class.getName(), started.getComponent().getClassName());
        ActivityProfile_ profile = open(ActivityProfile_.class, started);
        assertEquals(context.getString(R.string.hello_profile_name, "Мария"),
                ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        // The profile's pager must hold exactly two pages.
        assertEquals(2, profile.getPager().getAdapter().getCount());
        // The contact fields are filled after the screen opens, so the e-mail is polled for.
        waitFor(() -> "maria@mail.example".equals(text(profile, R.id.email)));

        // The out menu item asks for confirmation; after its positive button and one idle, the
        // profile must be finishing.
        shadowOf(profile).clickMenuItem(R.id.out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());
        // The session must become anonymous under a new, non-empty key, and the account in
        // Settings must then change to one with a different id.
        waitFor(() -> Settings.isAnonymous() && !TextUtils.isEmpty(Settings.getApiKey()));
        assertNotEquals(key, Settings.getApiKey());
        waitFor(() -> Settings.getAccount() != null && Settings.getAccount().id != account.id);
    }

    /**
     * A birthday picked in the profile's contacts goes to update_bonus_info; the job is polled
     * until done and the profile shows the new birthday.
     */
    @Test
    public void editBirthday() throws Exception {
        // The birthday is read from the account's first bonus account, so a card is issued before
        // the profile opens; the birthday row turns visible once the profile has loaded that data.
        cardIssued(signedUp("Пётр", "9034445566", "petr2@mail.example"));
        ActivityProfile_ profile = open(ActivityProfile_.class, ActivityProfile_.intent(context).get());
        waitFor(() -> profile.findViewById(R.id.birthday_layout).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.birthday).performClick();
        idle();
        DialogBirthday_ dialog = null;
        // Every fragment is checked and the last DialogBirthday_ found is kept; if none is shown,
        // dialog stays null and the next line throws NullPointerException.
        for (Fragment shown : profile.getSupportFragmentManager().getFragments()) {
            if (shown instanceof DialogBirthday_) dialog = (DialogBirthday_) shown;
        }
        ((DatePicker) dialog.getView().findViewById(R.id.datePicker)).updateDate(1990, 4, 17);
        dialog.getView().findViewById(R.id.ok).performClick();
        assertEquals("17.05.1990", text(profile, R.id.birthday));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.save_btn).getVisibility());

        // Save must bring the success dialog, the job result path must have been requested, the
        // server account must carry the new date, and the birthday field must end up disabled.
        profile.findViewById(R.id.save_btn).performClick();
        String done = context.getString(R.string.success_profile_contacts_update);
        waitFor(() -> done.equals(String.valueOf(latestDialogMessage())));
        assertTrue(TestBackend.server().paths().contains("GET /api/v2/account/update_bonus_info_result/"));
        waitFor(() -> "1990-05-17".equals(RequestManager.getInstance().getAccount(Settings.getApiKey()).bonus_account.get(0).birthday));
        waitFor(() -> !profile.findViewById(R.id.birthday).isEnabled());
    }

    /**
     * The profile's address tab adds an address (address/ POST), edits a saved one (PATCH)
     * and deletes a saved one on the server (DELETE) and a local one in the store only.
     */
    @Test
    public void manageSavedAddresses() throws Exception {
        signedUp("Анна", "9035556677", "anna@mail.example");
        // The store is emptied, then one address is saved on the server and fetched back, so its
        // server id is known; a second address with id -1 goes only into the store, and the list
        // must show both.
        RealmManager.getInstance().clearAddresses();
        ServerAddress saved = new ServerAddress();
        saved.setStreet("Арбат");
        saved.setHouse("1");
        saved.setApartment("2");
        RequestManager.getInstance().addAddress(saved);
        RequestManager.getInstance().getAddresses();
        int savedId = RealmManager.getInstance().getAddresses().get(0).getId();
        ServerAddress local = new ServerAddress();
        local.setId(-1);
        local.setStreet("Пресня");
        local.setCity(1);
        RealmManager.getInstance().addAddress(local);

        ActivityProfile_ profile = open(ActivityProfile_.class, ActivityProfile_.intent(context).get());
        ListView list = profile.findViewById(R.id.address_list);
        assertEquals(2, list.getAdapter().getCount());

        profile.findViewById(R.id.add_address_btn).performClick();
        ActivityAdressee_ add = open(ActivityAdressee_.class, nextStarted(profile));
        ((TextView) add.findViewById(R.id.enter_street)).setText("Тверская");
        type(add, R.id.enter_house_name, "5");
        type(add, R.id.enter_flat, "12");
        add.findViewById(R.id.fab).performClick();
        waitFor(add::isFinishing);
        // calls() gives each recorded request's method, path and parameters; r.p reads one
        // parameter by name.
        assertTrue(TestBackend.server().calls().stream().anyMatch(r -> r.method.equals("POST")
                && r.path.equals("/api/v1/address/") && "Тверская".equals(r.p("street"))));
        waitFor(() -> list.getAdapter().getCount() == 3);

        // Item 0 of the address choice opens the same address screen filled with the saved
        // address; item 1 asks to delete it.
        shadowOf(addressDialog(list, savedId)).clickOnItem(0);
        ActivityAdressee_ edit = open(ActivityAdressee_.class, nextStarted(profile));
        assertEquals("Арбат", text(edit, R.id.enter_street));
        type(edit, R.id.enter_house_name, "3");
        edit.findViewById(R.id.fab).performClick();
        waitFor(edit::isFinishing);
        assertTrue(TestBackend.server().calls().stream().anyMatch(r -> r.method.equals("PATCH")
                && r.path.equals("/api/v1/address/" + savedId + "/") && "3".equals(r.p("house"))));

        for (int id : new int[]{savedId, -1}) {
            // The count is taken before the delete, so the wait compares against one less: 3 rows,
            // then 2, then 1.
            int listed = list.getAdapter().getCount();
            shadowOf(addressDialog(list, id)).clickOnItem(1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> RealmManager.getInstance().getAddress(id) == null && list.getAdapter().getCount() == listed - 1);
            // the list is filled anew once the background removal has come back
            Thread.sleep(100);
            idle();
        }
        // Of the three rows, two were deleted, leaving only the address added through the screen.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(TestBackend.server().paths().contains("DELETE /api/v1/address/" + savedId + "/"));
        // The address with id -1 existed only in the store, so no DELETE may have gone to the
        // server for it.
        assertFalse(TestBackend.server().paths().contains("DELETE /api/v1/address/-1/"));

        // An address removed elsewhere while the confirmation is open moves the list up; the
        // address that was tapped is the one deleted.
        for (int id : new int[]{-2, -3}) {
            ServerAddress more = new ServerAddress();
            more.setId(id);
            more.setStreet("Ордынка");
            more.setCity(1);
            // Two more store-only addresses, ids -2 and -3, bring the list to two rows.
            RealmManager.getInstance().addAddress(more);
        }
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(addressDialog(list, -3)).clickOnItem(1);
        // The confirmation for -3 is still open when -2 is removed from the store; once the list
        // shrinks to one row, confirming must still delete -3.
        RealmManager.getInstance().deleteAddress(-2);
        waitFor(() -> list.getAdapter().getCount() == 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> RealmManager.getInstance().getAddress(-3) == null);
    }

    /** Taps the listed address with this id: its edit/delete choice. */
    private static android.app.AlertDialog addressDialog(ListView list, int id) {
        // Rows are matched by ServerAddress id; the click passes a null view and uses the position
        // as the id, and the alert it opens is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ServerAddress) list.getAdapter().getItem(i)).getId() == id) {
                list.performItemClick(null, i, i);
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        // No listed address has this id, which fails the test.
        throw new AssertionError("address " + id + " not listed");
    }

    /**
     * The drawer's card entry finds no card; "add card" goes through the remarks and
     * promo code steps to create_card_request, whose job is polled until the card is issued.
     */
    @Test
    public void getNewBonusCard() throws Exception {
        signedUp("Олег", "9036667788", "oleg@mail.example");
        Intent started = tap(main(), FragmentOfMenu.CARD);
        // A registered user with no card gets the no-card screen from the card entry.
        assertEquals(ActivityNoCard_.class.getName(), started.getComponent().getClassName());
        ActivityNoCard_ noCard = open(ActivityNoCard_.class, started);
        noCard.findViewById(R.id.add_new_card_image).performClick();
        // Adding a card starts the bonus card screen for request code 3349, the same code the
        // registration screen uses.
        Intent next = startedForResult(noCard, 3349);
        assertEquals(ActivityBonusCard_.class.getName(), next.getComponent().getClassName());

        ActivityBonusCard_ card = open(ActivityBonusCard_.class, next);
        // The first apply sends old_card's text on as the remarks and moves to the promo code
        // step; the second apply sends the card request with both values.
        type(card, R.id.old_card, "без лука");
        card.findViewById(R.id.button_apply).performClick();
        idle();
        type(card, R.id.code_edit, "BEREZKA");
        card.findViewById(R.id.button_apply).performClick();
        String issued = context.getString(R.string.success_registration_body);
        waitFor(() -> issued.equals(String.valueOf(latestDialogMessage())));
        // The neutral button of the success dialog must start the card screen and leave RESULT_OK;
        // the account must then hold exactly one bonus account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(ActivityMyCard_.class.getName(), nextStarted(card).getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals(1, Settings.getAccount().bonus_account.size());
        assertTrue(TestBackend.server().calls().stream().anyMatch(r -> r.path.equals("/api/v1/card/create_card_request/")
                && "без лука".equals(r.p("remarks")) && "BEREZKA".equals(r.p("promo_code"))));
    }

    /**
     * With a card the drawer's card entry opens it; the update job brings balance
     * and transactions; the QR code opens full screen and the menu shows the bonus rules.
     */
    @Test
    public void myCardShowsBalanceAndTransactions() throws Exception {
        cardIssued(signedUp("Нина", "9037778899", "nina@mail.example"));
        RequestManager.getInstance().checkPromocode("BEREZKA", 4);
        Intent started = tap(main(), FragmentOfMenu.CARD);
        assertEquals(ActivityMyCard_.class.getName(), started.getComponent().getClassName());
        ActivityMyCard_ card = open(ActivityMyCard_.class, started);
        assertEquals("Нина", text(card, R.id.name));
        // The balance comes from the card status job, whose path must have been requested, so it
        // is polled until it shows "200"; the transaction list must then hold one row.
        waitFor(() -> "200".equals(text(card, R.id.bonus_balance)));
        assertEquals(1, ((ListView) card.findViewById(R.id.transactionsList)).getAdapter().getCount());
        assertTrue(TestBackend.server().paths().contains("GET /api/v1/card/update_card_status_or_result/"));

        // Tapping the QR code starts the full-screen code screen; the card_info menu item starts
        // the info screen with the bonus program text of the cached app settings as its "message"
        // extra.
        card.findViewById(R.id.qr_code).performClick();
        assertEquals(ActivityQrCode_.class.getName(), nextStarted(card).getComponent().getClassName());
        shadowOf(card).clickMenuItem(R.id.card_info);
        Intent info = nextStarted(card);
        assertEquals(ActivityBonusCardInfo_.class.getName(), info.getComponent().getClassName());
        assertEquals(RequestManager.getInstance().getCachedAppSettings().getBonusProgramText(), info.getStringExtra("message"));
    }

    /**
     * Off in this build, started directly: a card someone holds is named by its number and
     * bound with its phone's last four digits; wrong digits cost an attempt.
     */
    @Test
    public void bindExistingCard() throws Exception {
        cardIssued(signedUp("Вера", "9038889900", "vera@mail.example"));
        String number = String.valueOf(Settings.getAccount().bonus_account.get(0).card_number);
        // The first user's card number is noted, then a second user signs up and becomes the
        // current session, so the card belongs to someone else.
        signedUp("Вера Н.", "9039990011", "vera2@mail.example");

        ActivityBonusBinding_ binding = open(ActivityBonusBinding_.class, ActivityBonusBinding_.intent(context).get());
        type(binding, R.id.card_number, number);
        binding.findViewById(R.id.apply).performClick();
        // Once the number is accepted, the second step appears, and number_start shows the number
        // masked with "***".
        waitFor(() -> binding.findViewById(R.id.second_step).getVisibility() == View.VISIBLE);
        assertTrue(text(binding, R.id.number_start).contains("***"));
        // "0000" are not the owner's last digits, so the tries counter must appear.
        type(binding, R.id.last_digits, "0000");
        binding.findViewById(R.id.apply).performClick();
        waitFor(() -> binding.findViewById(R.id.tries_counter).getVisibility() == View.VISIBLE);

        // "9900" are the last four digits of the owner's phone 9038889900, so the card binds.
        type(binding, R.id.last_digits, "9900");
        binding.findViewById(R.id.apply).performClick();
        String bound = context.getString(R.string.utils_card_bound);
        waitFor(() -> bound.equals(String.valueOf(latestDialogMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(binding::isFinishing);
        // After the bound message is confirmed, the screen finishes and starts the card screen;
        // the second user's first bonus account must now carry the first user's card number.
        assertEquals(ActivityMyCard_.class.getName(), nextStarted(binding).getComponent().getClassName());
        assertEquals(number, String.valueOf(Settings.getAccount().bonus_account.get(0).card_number));
    }
}
