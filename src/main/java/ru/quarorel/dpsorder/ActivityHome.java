/*
 * Shows the saved delivery addresses from the local Realm store in a list and hands the tapped
 * address back to the calling screen as an activity result. Tapping an item puts a display string
 * and the id into the result intent and closes the screen. A long-press opens a dialog to edit the
 * address in ActivityAdressee_ or to delete it. Deletion runs on a background thread, against the
 * local store or through a server request, and then re-runs onResume on the UI thread, which
 * rebuilds the adapter and reloads the list. The generated ActivityHome_ subclass binds the views
 * and moves the annotated methods onto the right threads.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.HomeAdapter;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.home)
public class ActivityHome extends BaseDPSOrderActivity {

    @ViewById
    TextView empty;
    @ViewById
    ListView listHome;

    /**
     * A new adapter is created on every onResume, and the click handlers always read items from
     * the current one.
     */
    HomeAdapter homeAdapter;

    /**
     * Runs once the generated subclass has bound empty and listHome after the layout is set.
     */
    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
               getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
          }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @ItemClick
    void listHome(int position) {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.ADDRESS_FOR_DELIVERY_CLICK);
        Intent intent = new Intent();
        // A null item leaves the result unset and the screen stays open.
        ServerAddress addressModel = homeAdapter.getItem(position);
        if (addressModel != null) {
            String cityName = "";
            if (!TextUtils.isEmpty(Settings.getCityNameByCityId(addressModel.getCity()))) {
                cityName = Settings.getCityNameByCityId(addressModel.getCity());
            }
            String street = "";
            if (!TextUtils.isEmpty(addressModel.getStreet())) {
                street = addressModel.getStreet();
            }
            String house = "";
            if (!TextUtils.isEmpty(addressModel.getHouse())) {
                house = addressModel.getHouse();
            }
            String corpus = "";
            if (!TextUtils.isEmpty(addressModel.getCorpus())) {
                corpus = addressModel.getCorpus();
            }
            String apartment = "";
            if (!TextUtils.isEmpty(addressModel.getApartment())) {
                apartment = addressModel.getApartment();
            }
            // Each non-empty part keeps a trailing separator. With city Kazan, street Lenina,
            // house 5, no corpus and apartment 12, the result is "Kazan, Lenina, д.5, кв.12 ". If
            // the apartment is missing, the string ends with ", ".
            String fullAddress = ((TextUtils.isEmpty(cityName)) ? "" : cityName + ", ") +
                    ((street.isEmpty()) ? "" : street + ", ") +
                    ((house.isEmpty()) ? "" : "д." + house + ", ") +
                    ((corpus.isEmpty()) ? "" : "корп." + corpus + ", ") +
                    ((apartment.isEmpty()) ? "" : "кв." + apartment + " ");
            // A non-empty saved name takes priority over the composed address.
            intent.putExtra("address",
                    (!TextUtils.isEmpty(addressModel.getName()))
                            ? addressModel.getName()
                            : fullAddress);
            intent.putExtra("id", addressModel.getId());
            // The caller receives RESULT_OK only when an item was actually resolved.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @ItemLongClick(R.id.listHome)
    void listHomeLong(final int position) {
        try {
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.ADDRESS_FOR_DELIVERY_LONG_TAP);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);

            final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.select_dialog_item);
            adapter.add(getString(R.string.edit));
            adapter.add(getString(R.string.delete));

            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Index 0 is the first adapter entry, edit. Every other index is treated
                        // as delete, matching the two entries added above.
                        if (which == 0) {
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.EDIT_ADDRESS_CLICK);
                            ServerAddress addressModel = homeAdapter.getItem(position);
                            if (addressModel != null) {
                                // Opens the editor with the address id, unlike the floating-button
                                // path, which passes no id.
                                ActivityAdressee_.intent(ActivityHome.this).id(addressModel.getId()).start();
                            }
                        } else {
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.DELETE_ADDRESS_CLICK);
                            ServerAddress addressModel = homeAdapter.getItem(position);
                            if (addressModel != null) {
                                removeAddress(addressModel.getId());
                            }
                        }
                    } catch (Exception e) {
                        Logger.w("DPSO", "Address edit/delete action failed", e);
                    }
                }
            });
            builder.create().show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ON_LONG_TAP_DIALOG);
        } catch (Exception ex) {
            Logger.w("DPSO", "Long-press dialog failed", ex);
        }
    }

    /**
     * The generated subclass runs this on a background executor. Utils.isAddressLocal decides
     * whether the address is removed from Realm or through the server.
     */
    @Background
    void removeAddress(int id) {
        if (Utils.isAddressLocal(this, id)) {
            RealmManager.getInstance().deleteAddress(id);
        } else {
            RequestManager.getInstance().deleteAddress(id);
        }
        // The generated override posts this to the UI thread, so the list refresh never runs on
        // the background thread.
        onRemoveAddress();
    }

    @UiThread
    void onRemoveAddress() {
        // Calls onResume directly so it can reuse its reload path. Each call also tracks the page
        // again and shows progress.
        onResume();
    }

    /**
     * The list is rebuilt every time the screen returns to the foreground, for example after the
     * editor closes, so edits and new addresses appear. Realm is read on the UI thread, and the
     * data is shown through the posted onGetServerAddress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.ADDRESS_LIST_PAGE);
        Utils.showProgress(this);
        // The list view hides itself and shows empty while the adapter has no items.
        listHome.setEmptyView(empty);
        homeAdapter = new HomeAdapter(this);
        listHome.setAdapter(homeAdapter);
        List<ServerAddress> addressModels = RealmManager.getInstance().getAddresses();
        onGetServerAddress(addressModels);
    }

    @Click(R.id.fab5)
    void onFabClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);
        // Starts the editor without an id.
        ActivityAdressee_.intent(this).start();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    @UiThread
    void onGetServerAddress(List<ServerAddress> addressModels) {
        Utils.hideProgress();
        homeAdapter.clear();
        if (!Utils.isEmpty(addressModels)) {
            listHome.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            homeAdapter.addAll(addressModels);
            listHome.setAdapter(homeAdapter);
        } else {
            empty.setVisibility(View.VISIBLE);
            listHome.setVisibility(View.GONE);
        }
        empty.setVisibility((homeAdapter.getCount() > 0) ? View.GONE : View.VISIBLE );
        listHome.setVisibility((homeAdapter.getCount() > 0) ? View.VISIBLE : View.GONE);
    }
}
