package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.ActivityBonusCard_;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivitySMSRegistration_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.fragments.registration.FragmentSMSCodeRegistration;
import ru.quarorel.dpsorder.model.MenuModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.utils.FragmentOfMenu;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Account and loyalty card jobs (H, I of the job notes), each started where the app starts it,
 * against the shop backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCardJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void brandChosen() {
        TestBackend.menuLoaded();
        Settings.setBrand(RequestManager.getInstance().getBrands().get(0));
        Settings.setApiKey(RequestManager.getInstance().signInAsAnonym().api_key);
        Settings.setAnonymous(true);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The main screen with its drawer built, as the splash leaves it. */
    private ActivityMain_ main() throws InterruptedException {
        ActivityMain_ main = open(ActivityMain_.class, ActivityMain_.intent(context).get());
        ListView drawer = main.findViewById(R.id.left_drawer);
        waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() > 1);
        return main;
    }

    /** Taps a drawer entry and returns the screen it starts. */
    private static Intent tap(Activity main, FragmentOfMenu entry) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuModel && ((MenuModel) item).fragment == entry) {
                drawer.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError(entry + " not in the drawer");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence latestDialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    /**
     * H1: the drawer's sign-in entry leads to the form, the SMS code confirms the phone (a wrong
     * one is refused), and the user is registered and signed in, going on to the bonus card.
     */
    @Test
    public void registerWithSmsConfirmation() throws Exception {
        Intent started = tap(main(), FragmentOfMenu.PROFILE);
        ActivitySMSRegistration_ registration = open(ActivitySMSRegistration_.class, started);
        type(registration, R.id.name, "Ольга");
        type(registration, R.id.phone_registration, "9031112233");
        type(registration, R.id.e_mail, "olga@mail.example");
        type(registration, R.id.password, "pass1");
        type(registration, R.id.password_agree, "pass1");
        registration.findViewById(R.id.buttonApply).performClick();
        waitFor(() -> registration.getCurrentFragment() instanceof FragmentSMSCodeRegistration
                && registration.findViewById(R.id.code_edit) != null);
        String code = TestBackend.server().smsCode("9031112233");
        assertNotNull(code);

        type(registration, R.id.code_edit, code.equals("0000") ? "1111" : "0000");
        registration.findViewById(R.id.buttonApply).performClick();
        String wrong = context.getString(R.string.verify_phone_error_wrong_code);
        waitFor(() -> wrong.equals(String.valueOf(latestDialogMessage())));
        assertTrue(Settings.isAnonymous());

        type(registration, R.id.code_edit, code);
        registration.findViewById(R.id.buttonApply).performClick();
        waitFor(registration::isFinishing);
        assertTrue(TestBackend.server().paths().contains("POST /api/v2/account/register/"));
        assertFalse(Settings.isAnonymous());
        assertEquals(ActivityBonusCard_.class.getName(),
                shadowOf(registration).getNextStartedActivityForResult().intent.getComponent().getClassName());
        waitFor(() -> Settings.getAccount() != null && "Ольга".equals(Settings.getAccount().first_name));
    }
}
