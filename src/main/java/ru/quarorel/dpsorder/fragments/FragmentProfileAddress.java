/*
 * Shows the user's saved addresses in a list, or a placeholder layout when there are none, and
 * lets the user add, edit or delete them. initFragment builds the adapter from a live Realm query
 * taken from RealmManager. onResume attaches a change listener to those results, clears the
 * adapter and refills it through onGetServerAddress; onPause detaches the listener again. An item
 * click opens an edit/delete dialog; deleting runs removeAddress off the UI thread, which removes
 * the address locally or through RequestManager and then refreshes the list through
 * onRemoveAddress.
 */
package ru.quarorel.dpsorder.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityAdressee_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.AdapterProfileAddress;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment(R.layout.fragment_profile_address)
public class FragmentProfileAddress extends BaseDPSOrderFragment {
    @ViewById
    LinearLayout no_address_layout;
    @ViewById
    TextView add_address_btn;
    @ViewById
    ListView address_list;
    /**
     * Created in initFragment. onResume and the Realm listener use it without a null check, so
     * they depend on the view setup having run first.
     */
    AdapterProfileAddress adapterProfileAddress;

    /**
     * Live Realm results kept for the fragment's whole life; the listener is attached to them only
     * between onResume and onPause.
     */
    RealmResults<ServerAddress> addressSubscribee;
    /**
     * On every Realm change the adapter is emptied and refilled from the whole result set rather
     * than patched, so the list always mirrors the current query.
     */
    private RealmChangeListener<RealmResults<ServerAddress>> addressListener = new RealmChangeListener<RealmResults<ServerAddress>>() {
        @Override
        public void onChange(@NonNull RealmResults<ServerAddress> serverAddresses) {
            adapterProfileAddress.clear();
            adapterProfileAddress.addAll(addressSubscribee);
            adapterProfileAddress.notifyDataSetChanged();
        }
    };

    @AfterViews
    void initFragment(){

        adapterProfileAddress = new AdapterProfileAddress(this.getContext());
        address_list.setAdapter(adapterProfileAddress);

        addressSubscribee = RealmManager.getInstance().getAddresses();
        // Exactly one of the list and the placeholder layout is shown, depending on whether any
        // address was returned.
        if (!Utils.isEmpty(addressSubscribee)){
            address_list.setVisibility(View.VISIBLE);
            no_address_layout.setVisibility(View.GONE);
            adapterProfileAddress.addAll(addressSubscribee);
        }else {
            no_address_layout.setVisibility(View.VISIBLE);
            address_list.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to a plain item click. The clicked address is captured at once, so the list changing
     * while a dialog is open cannot put another address in its place.
     */
    @ItemClick(R.id.address_list)
    void listHomeLong(final int position){
        try {
            final ServerAddress clicked = adapterProfileAddress.getItem(position);
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.LONG_TAP);
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(null);

            // Edit is added first and delete second, so they arrive as which 0 and 1 in the
            // handler below, which treats every index other than 0 as delete.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item);
            arrayAdapter.add(getString(R.string.edit));
            arrayAdapter.add(getString(R.string.delete));

            // Cancel only records an analytics event; nothing else changes.
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
                }
            });
            b.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (which==0){
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.EDIT_ADDRESS_CLICK);

                            ServerAddress item = clicked;
                            if (item != null) {
                                ActivityAdressee_.intent(FragmentProfileAddress.this.getActivity()).id(item.getId()).start();
                            }
                        }else {
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.DELETE_ADDRESS_CLICK);

                            // The address is removed only when the confirmation dialog reports its
                            // positive button; any other button leaves it in place.
                            Utils.showRemoveAddressDialog(FragmentProfileAddress.this.getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == AlertDialog.BUTTON_POSITIVE) {
                                        ServerAddress item = clicked;
                                        if (item != null) {
                                            // Passes the address id, not the list position, even
                                            // though removeAddress names its parameter pos.
                                            removeAddress(item.getId());
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.w("DPSO", e);
                    }
                }
            });
            AlertDialog dialog_view = b.create();
            dialog_view.show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ON_LONG_TAP_DIALOG);
        } catch (Exception e) {
            Logger.w("DPSO", e);
        }

    }

    @Background
    void removeAddress(int pos){
        // The value is an address id: addresses Utils.isAddressLocal accepts are deleted from
        // Realm, all others through a server request. The subclass runs this method on a
        // background thread.
        if (Utils.isAddressLocal(getActivity(), pos)) {
            RealmManager.getInstance().deleteAddress(pos);
        } else {
            RequestManager.getInstance().deleteAddress(pos);
        }
        // onRemoveAddress is posted back to the UI thread, so the refresh happens after the
        // deletion call returns.
        onRemoveAddress();
    }

    @UiThread
    void onRemoveAddress(){
        // Reuses onResume as a refresh: it attaches the listener, clears the adapter and refills
        // it from the same Realm results.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The results can be null when initFragment got none, so the listener is attached only
        // when there is something to listen to.
        if (addressSubscribee != null){
            addressSubscribee.addChangeListener(addressListener);
        }
        // The adapter is cleared here because onGetServerAddress appends rather than replaces. The
        // subclass posts the refill to the UI thread, so it runs after this method returns.
        adapterProfileAddress.clear();
        onGetServerAddress(addressSubscribee);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Detaching here means Realm changes made while paused do not touch the adapter.
        if (addressSubscribee != null){
            addressSubscribee.removeChangeListener(addressListener);
        }
    }

    @Click(R.id.add_address_btn)
    void onAddAddresseeClick(){
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.ADD_ADDRESS_CLICK);
        ActivityAdressee_.intent(this).start();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void onGetServerAddress(List<ServerAddress> getServerAddress){
        // A null list opens the network-error dialog; an empty list shows the placeholder;
        // otherwise the items are appended to whatever the adapter already holds.
        if (getServerAddress != null) {
            if (!getServerAddress.isEmpty()) {

                address_list.setVisibility(View.VISIBLE);
                no_address_layout.setVisibility(View.GONE);

                adapterProfileAddress.addAll(getServerAddress);
                address_list.setAdapter(adapterProfileAddress);
            } else {
                no_address_layout.setVisibility(View.VISIBLE);
                address_list.setVisibility(View.GONE);
            }
            // The final visibility follows the adapter count and overrides the branch above.
            // Example: an empty input while the adapter still holds 2 items leaves the list
            // visible and the placeholder hidden.
            no_address_layout.setVisibility(adapterProfileAddress.getCount()>0 ? View.GONE : View.VISIBLE);
            address_list.setVisibility(adapterProfileAddress.getCount()>0 ? View.VISIBLE : View.GONE);
        } else {
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The positive button pops the back stack; the negative one at the
                            // next case retries by calling onResume.
                            getActivity().getFragmentManager().popBackStack();
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            onResume();
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);

                            break;
                    }
                }
            });
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_NETWORK_ERROR_DIALOG);

        }
    }
}
