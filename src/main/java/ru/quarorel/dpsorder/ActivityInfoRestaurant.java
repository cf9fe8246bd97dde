/*
 * Shows one restaurant that arrives in the launching Intent under "item". The screen shows its
 * name, address, hours, optional info text with clickable links, a tappable phone number, and then
 * an image pager, a map, or neither. initActivity runs once the views are bound and picks the
 * media layout from whether the model has images and a map_position. When a map is wanted, it is
 * loaded asynchronously and addMarker drops a marker and moves the camera. The share, route and
 * phone handlers read the same model, and the share and route buttons are hidden whenever
 * map_position is empty, because both split it as "lat,lng".
 */
package ru.quarorel.dpsorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.fragments.FragmentImage_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.restaraunt_activity)
public class ActivityInfoRestaurant extends BaseDPSOrderActivity {

    @ViewById
    TextView restaraunt_name;
    @ViewById
    TextView restaraunt_adress;
    @ViewById
    TextView restaraunt_worktime;
    @ViewById
    TextView phone;
    @ViewById
    View phones_la;
    @ViewById
    TextView get_route;
    @ViewById
    TextView share_btn;
    @ViewById
    CirclePageIndicator titles;
    @ViewById
    ViewPager pager;
    @ViewById
    View images_la;
    @ViewById
    View map_la;
    @ViewById
    View address_la;
    @ViewById
    TextView additional_info;
    /**
     * Restaurant read from the Intent in initActivity; addMarker and every click handler read it,
     * so it must be set before any of them run.
     */
    Restaurant model;
    MyPagerAdapter mPagerAdapter;
    /**
     * One image page per model image, filled in initActivity before the adapter is created;
     * MyPagerAdapter serves pages straight from this list.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Assigned only inside the onMapReady callbacks, which are also the only callers of addMarker,
     * so it is set whenever addMarker runs.
     */
    GoogleMap mMap;
    /**
     * Marker icon loaded before the map is requested; if loading throws, it stays null and the
     * exception is only printed.
     */
    private BitmapDescriptor mIcon;
    /**
     * Copied from the "backToBrands" extra; onBackPressed uses it to decide whether to start the
     * brand screen again.
     */
    boolean backToBrands = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the share chooser, dialer or map app is
        // tracked as another page view.
        trackPage(AnalyticsPages.RESTAURANT_INFO_PAGE);
    }
    /**
     * Called once the views are bound. With images it shows the pager and indicator and also
     * requests the map; without images but with map_position it shows the map only; with neither
     * it hides all media and the share and route buttons.
     */
    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // Failures are printed and ignored so the text part of the screen still loads without
            // the map SDK.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (RequestManager.getInstance().getSavedRestaurants().size() == 1) {//если выбран единственный ресторан, то ставим фиксированный заголовок
            getSupportActionBar().setTitle(R.string.side_menu_contacts);
        }

        model = (Restaurant) getIntent().getSerializableExtra("item");
        // The launching Intent must carry both extras; the boolean is unboxed from the
        // Serializable extra.
        backToBrands = (boolean) getIntent().getSerializableExtra("backToBrands");

        restaraunt_name.setText(model.name);
        restaraunt_adress.setText(model.address);
        restaraunt_worktime.setText(model.operating_time);
        if (!TextUtils.isEmpty(model.info)) {
            // Links, e-mails and hashtags in the info text are turned into spans;
            // LinkMovementMethod makes them tappable and the transparent highlight stops a
            // coloured box from flashing on tap.
            Spannable span = Utils.getTextWithHighlighted(this, model.info, Utils.OPTIONS.LINK, Utils.OPTIONS.EMAIL, Utils.OPTIONS.HASHTAG);
            additional_info.setText(span);
            additional_info.setMovementMethod(LinkMovementMethod.getInstance());
            additional_info.setHighlightColor(Color.TRANSPARENT);
            additional_info.setVisibility(View.VISIBLE);
        }
        // The whole phone string is underlined; if building the span throws, the plain text is
        // shown instead. phone() later dials whatever text this view holds.
        if (model.phones != null) {
            try {
                SpannableString content = new SpannableString(model.phones);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                phone.setText(content);
            } catch (Exception e) {
                phone.setText(model.phones);
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing phone or address hides the
        // whole row.
        if (TextUtils.isEmpty(model.phones)) {
            phones_la.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(model.address)) {
            address_la.setVisibility(View.GONE);
        }
        if (!Utils.isEmpty(model.images)) {
            Iterator<Restaurant.RestaurantImage> iterator = model.images.iterator();
            while (iterator.hasNext()) {
                Restaurant.RestaurantImage img = iterator.next();
                mFragments.add(FragmentImage_.builder().url(img.src).build());
            }
            mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(mPagerAdapter);
            // Keeps up to four pages on each side of the current one alive instead of the default
            // one.
            pager.setOffscreenPageLimit(4);

            titles.setVisibility(View.VISIBLE);
            titles.setViewPager(pager);

            // 3 dp converted to pixels for the dot radius; on a screen with density 2.0 this gives
            // 6 px.
            float estmation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            titles.setRadius(estmation);
            titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
            titles.setPageColor(getResources().getColor(R.color.circle_indicators_inactive));
            titles.setFillColor(getResources().getColor(R.color.circle_indicators_active));
            // Images alone do not need coordinates, but share and route do.
            if (TextUtils.isEmpty(model.map_position)) {
                share_btn.setVisibility(View.GONE);
                get_route.setVisibility(View.GONE);
            }
            try
            {
                mIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // The map is a framework MapFragment, so it is looked up through getFragmentManager
            // rather than the support manager; the callback runs later, after initActivity has
            // returned.
            MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
            try {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        mMap.setMyLocationEnabled(false);
                        mMap.getUiSettings().setZoomControlsEnabled(false);
                        mMap.getUiSettings().setCompassEnabled(false);

                        addMarker(model);
                    }
                });
            }catch (SecurityException e)
            {

            }

        } else if (!TextUtils.isEmpty(model.map_position)) {
            // No images, but a position exists: the media area becomes the map alone.
            titles.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            images_la.setVisibility(View.GONE);
            map_la.setVisibility(View.VISIBLE);

            try
            {
                mIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));

            try {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        mMap.setMyLocationEnabled(false);
                        mMap.getUiSettings().setZoomControlsEnabled(false);
                        mMap.getUiSettings().setCompassEnabled(false);

                        addMarker(model);
                    }
                });
            }catch (SecurityException e)
            {

            }

        } else {
            // Neither images nor a position: nothing to show, share or route to.
            titles.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            images_la.setVisibility(View.GONE);
            share_btn.setVisibility(View.GONE);
            get_route.setVisibility(View.GONE);
        }
    }

    /**
     * Parses map_position as "lat,lng", for example "55.75,37.61" gives LatLng(55.75, 37.61). The
     * snippet is the address up to the first ", тел", so "Main St 1, тел 123" gives "Main St 1".
     * Any parse failure, such as a missing comma or non-numeric text, is caught, and the map is
     * left with no marker and an unmoved camera.
     */
    private void addMarker(Restaurant currentItem)
    {
        try
        {
            String pos[] = currentItem.map_position.split(",");
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(pos[0]), Double.parseDouble(pos[1])))
                    .icon(mIcon)
                    .title(currentItem.name)
                    .snippet(currentItem.address != null ? currentItem.address.split(", тел")[0] : null));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]))) // Sets the center of the map
                    .zoom(15)// Sets the zoom
                    .tilt(30)// Sets the tilt of the camera to 30 degrees
                    .build();// Creates a CameraPosition from the builder
            // Animates to street-level zoom 15 with a 30 degree tilt centred on the marker.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }catch (Exception e)
        {
        }
    }
    /**
     * Every menu item, including the home/up arrow, is handled as back, so the backToBrands logic
     * applies to it too.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item)
    {
        onBackPressed();
        return true;
    }
    /**
     * Serves the prebuilt fragments from mFragments; POSITION_NONE makes the pager rebuild every
     * page whenever the data set is reported as changed.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            Bundle state = (Bundle) super.saveState();
            state.putParcelableArray("states", null); // Never maintain any states
            // from the base class, just null it
            // out
            return state;
        }
    }
    /**
     * Only reachable with a non-empty map_position, since the button is hidden otherwise. With
     * "55.75,37.61", name "Cafe", no info and no images, the text is the maps link, a newline,
     * "Cafe" and a newline; trim drops that trailing newline.
     */
    @Click
    void share_btn() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK,AnalyticsEvents.SHARE_CLICK);
        String[] coord = model.map_position.split(",");
        String imgUrl = "";
        if (!Utils.isEmpty(model.images)) {
            imgUrl = model.images.get(0).src;
        }
        String msg = "http://maps.google.com/maps?q=loc:" + coord[0] + "," + coord[1]
                + "\n" + model.name + (TextUtils.isEmpty(model.info) ? "" : "\n" + model.info) + "\n" + imgUrl;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg.trim());
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * With "55.75,37.61" and name "Cafe" the URI is geo:55.75,37.61?q=55.75,37.61(Cafe); if no
     * installed app handles it, a dialog is shown instead.
     */
    @Click
    void get_route() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK,AnalyticsEvents.GET_ROUTE_CLICK);
        String[] coord = model.map_position.split(",");

        Uri navigation = Uri.parse("geo:" + coord[0] + "," + coord[1]
                + "?q=" + coord[0] + "," + coord[1] + "(" + model.name + ")");
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
        try
        {
            startActivity(navigationIntent);
        }
        catch(ActivityNotFoundException ex)
        {
            Utils.showNoMapApplicationDialog(this);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
     */
    @Click
    void phone() {
        if (!TextUtils.isEmpty(phone.getText()))
        {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:" + phone.getText().toString()));
            startActivity(phoneIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the brand screen flagged as coming back from main and finishes this one, then the
        // normal back handling still runs.
        if (backToBrands) {
            ActivityBrandOldDesign_.intent(this).fromMainByBack(true).start();
            finish();
        }
        super.onBackPressed();
    }
}
