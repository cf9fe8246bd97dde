/*
 * Profile screen showing a greeting and a tabbed pager of address, contacts and, when card binding
 * is enabled, saved-card pages, plus a log-out flow. initActivity runs after the views are bound
 * and fills fragmentList. Both the pager adapter and setDateOfBirth read from that list.
 * Confirming log-out clears the local account, history and addresses, asks the server to drop the
 * push player id, and signs in anonymously in the background through setAnonymous, which stores
 * the new key and account in Settings. Analytics events are recorded for the page, the dialog and
 * each button.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.fragments.FragmentProfileAddress_;
import ru.quarorel.dpsorder.fragments.FragmentProfileCards_;
import ru.quarorel.dpsorder.fragments.FragmentProfileContacts;
import ru.quarorel.dpsorder.fragments.FragmentProfileContacts_;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_profile_layout)
public class ActivityProfile extends BaseDPSOrderActivity{

    @ViewById
    ViewPager pager;

    /**
     * Loaded from R.array.titles_profile and indexed by page position, so it needs as many entries
     * as fragmentList holds: three when card binding is on.
     */
    @StringArrayRes
    String[] titles_profile;


    @ViewById
    PagerSlidingTabStrip tabs;

    @ViewById
    TextView profile_name;

    /**
     * Owned by the activity. The adapter hands out these exact instances, so list order is tab
     * order: address 0, contacts 1, cards 2.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    public List<Fragment> getFragmentList(){
        return fragmentList;
    }

    public ViewPager getPager(){
        return pager;
    }

    /**
     * Forwards the date to each contacts fragment in the list; this does nothing before
     * initActivity has filled it.
     */
    public void setDateOfBirth(DateTime dateOfBirth){
        for(Fragment fragment : fragmentList){
            if(fragment instanceof FragmentProfileContacts){
                ((FragmentProfileContacts) fragment).setDateOfBirth(dateOfBirth);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.PROFILE_PAGE);
    }

    @AfterViews
    void initActivity() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Account account = Settings.getAccount();

        // Insertion order fixes the tab positions and must match the order of titles_profile.
        fragmentList.add(FragmentProfileAddress_.builder().build());
        fragmentList.add(FragmentProfileContacts_.builder().build());
        if (BuildConfig.BIND_CREDIT_CARD) {
            fragmentList.add(FragmentProfileCards_.builder().build());
        }

        // A limit equal to the page count keeps every page alive. With 3 pages the limit is 3, so
        // no page is destroyed when switching tabs.
        pager.setOffscreenPageLimit(fragmentList.size());

        AppSectionsPagerAdapter appSectionsPagerAdapter =
                new AppSectionsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(appSectionsPagerAdapter);

        // Personal greeting when a first name is stored and non-empty; otherwise the generic
        // greeting.
        if(account != null && !TextUtils.isEmpty(account.first_name)){
            profile_name.setText(getString(R.string.hello_profile_name, account.first_name));
        }else{
            profile_name.setText(getText(R.string.hello_profile));
        }

        tabs.setIndicatorColorResource(R.color.tabs_color);
        tabs.setDividerColorResource(android.R.color.transparent);
        tabs.setUnderlineColorResource(R.color.tabs_color);
        tabs.setShouldExpand(true);
        // applyDimension turns 16sp into pixels for this display, e.g. 32 at a scaled density of
        // 2.0.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        tabs.setTextColorResource(R.color.tabs_color);
        // 5dp turned into pixels, e.g. 10 at density 2.0.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        tabs.setAllCaps(false);
        tabs.setTypeface(Utils.getFont(this, R.font.roboto_light), Typeface.NORMAL);
        // Comes after setAdapter because the strip reads the page count and titles from the
        // pager's adapter.
        tabs.setViewPager(pager);

        // Together with POSITION_NONE in getItemPosition, this makes the pager rebuild all pages.
        pager.getAdapter().notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and out opens the confirmation; both then return the base result.
        // Any other id triggers onBackPressed and returns true.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.out:
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.LOG_OUT_CLICK);
                dialogBox();
                break;
            default:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void dialogBox() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(getString(R.string.exit_warning));

            // On confirm, the local state is cleared and the screen finishes. The two @Background
            // calls are only queued, so the anonymous sign-in completes after finish() has run.
            dialog.setPositiveButton(R.string.exit_profile, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userLogOut();

                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);

                unbindOSPlayerId(Settings.getApiKey());

                Settings.clearAccount();

                // Wipes locally stored order history; the addresses are wiped after the anonymous
                // sign-in is queued.
                RealmManager.getInstance().clearHistory();

                setAnonymous();

                RealmManager.getInstance().clearAddresses();
                finish();

            }
        });

        dialog.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
            }
        });

        dialog.create().show();

        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_LOG_OUT_DIALOG);

    }

    @Background
    void setAnonymous() {
        // Blocking network call, run off the main thread. A null response does nothing and shows
        // no error.
        AccountResponse accountResponse = RequestManager.getInstance().signInAsAnonym();
        if (accountResponse != null) {
            if (accountResponse.success) {
                // On success it stores the new key and marks the session anonymous, then refreshes
                // promotions and fetches the account with the new key. The account is saved only
                // if that fetch also succeeds.
                userLoggedIn(accountResponse.api_key);
                Settings.setApiKey(accountResponse.api_key);
                Settings.setAnonymous(true);
                RequestManager.getInstance().getPromotionsForUserFromServer();
                Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
                if (account != null) {
                    if (account.success) {
                        Settings.setAccount(account);
                    }
                }
            } else {
                String errorMessage;
                // A null reason is treated as an empty string, and every reason ends in the same
                // anonymous_error message.
                switch (accountResponse.reason != null ? accountResponse.reason : "") {
                    case "NOT_ENOUGH_PARAMS":
                    case "WRONG_CITY_ID":
                    default:
                        errorMessage = getString(R.string.anonymous_error);
                        break;
                }
                Utils.showAnonymousSignInErrorDialog(this, errorMessage);
            }
        }
    }

    @Background
    void unbindOSPlayerId(String apiKey){
        RequestManager.getInstance().removeFirebasePlayerId();
    }

    /**
     * Inner class, so it reads the activity's fragmentList and titles_profile directly.
     */
    public class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {

        AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance rather than creating one, so position i is always
            // fragmentList[i].
            return fragmentList.get(i);
        }

        @Override
        public Parcelable saveState() {
            // The cast assumes the base state is a Bundle. Nulling the states array means the
            // pages come back without their saved view state.
            Bundle bundle = (Bundle) super.saveState();
            // Discard the saved fragment states
            bundle.putParcelableArray("states", null);
            return bundle;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses position directly as the array index; e.g. position 2 needs a third title.
            return titles_profile[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that every page is gone on each notifyDataSetChanged, so all pages
            // are added again.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

}
