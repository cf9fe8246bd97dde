/*
 * Shows the cuisine list loaded from Realm and sends the user on once a cuisine is picked. A pick,
 * or a promotion id passed in the intent, starts a background banner fetch, and startActivityMain
 * then either shows a banner dialog or moves on to ActivityMain, SplashActivity or back to the
 * caller. On start it also handles push extras for orders and restaurant service. It signs the
 * user in in the background, anonymously when no api key is stored. The guest card button shows
 * the bonus balance. Fields promotion, selectedCuisine and isNeedSplashLoad are set before
 * loadBanner runs, and startActivityMain reads them afterwards on the UI thread.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.adapters.AdapterCuisine;
import ru.quarorel.dpsorder.dialogs.DialogBanner_;
import ru.quarorel.dpsorder.model.Cuisine;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.OverScrollListView;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@SuppressLint("Registered")
@EActivity(R.layout.activity_cuisine)
public class ActivityCuisine extends BaseDPSOrderActivity {
	/**
	 * Result code set when back is pressed twice within 2000 ms, so the caller can tell a full
	 * exit from RESULT_OK.
	 */
	public static final int EXIT = 124;
	/**
	 * Key of the extra that carries the chosen cuisine id back to the caller when the screen was
	 * opened with fromMainByBack.
	 */
	public static final String EXTRA_CHANGE_CUISINE = "EXTRA_CHANGE_CUISINE";

	/**
	 * Parsed as an integer and matched against saved promotion ids. A value that does not parse
	 * leaves promotion null.
	 */
	@Extra("promo_action")
	String promoAction;

	@ViewById
	View mainLayout;

	/**
	 * When true, the back arrow is shown and a list click returns the cuisine id as a result
	 * instead of loading banners.
	 */
	@Extra
	boolean fromMainByBack;
	@Extra
	boolean fromSplash;

	public boolean isFromSplash() {
		return fromSplash;
	}

	public boolean isFromMainByBack() {
		return fromMainByBack;
	}

	@Extra("restaurant_name")
	String restaurantName;

	@Extra("restaurant_number")
	String restaurantNumber;

	@Extra
	String order;

	@Extra
	String status;

	/**
	 * Recomputed before each banner load. It is true when no brand is stored or the screen came
	 * from splash or from main, and startActivityMain then routes through SplashActivity instead
	 * of just returning RESULT_OK.
	 */
	private boolean isNeedSplashLoad;

	public boolean isNeedSplashLoad() {
		return isNeedSplashLoad;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.BrandTheme_Dark);
	}

	@AfterViews
	void initActivity() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Runtime permission requests exist only from API 23 (M), so older devices skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.canAccessLocation(this)) {
			requestPermissions(Utils.LOCATION_PERMS, 1337);
		}

		splash.setVisibility(View.GONE);
		back.setVisibility(fromMainByBack ? View.VISIBLE : View.GONE);
		// Actions are added before events and the search breaks on the first id match, so an
		// action wins over an event with the same id.
		List<Promotion> allPromotions = new ArrayList<>();
		allPromotions.addAll(RequestManager.getInstance().getSavedActions());
		allPromotions.addAll(RequestManager.getInstance().getSavedEvents());

		if (!TextUtils.isEmpty(promoAction)) {
			try {
				int id = Integer.parseInt(promoAction);
				for (Promotion promotion : allPromotions) {
					if (promotion.getId() == id) {
						this.promotion = promotion;
						break;
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		adapter = new AdapterCuisine(this);
		list.setAdapter(adapter);

		// Runs before login so push extras are handled and removed from the intent early.
		checkRateDialog();

		login();

		// With a promotion found, banners load at once without a list click, and startActivityMain
		// opens ActivityMain for that promotion.
		if (promotion != null) {
			isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;
			loadBanner(isNeedSplashLoad, -1);
		}

		// The GUEST_CARD build flag hides or shows the card button. The logo's ALIGN_PARENT_END
		// rule is removed or added to match, and the balance is only checked when the card is
		// shown.
		if (!BuildConfig.GUEST_CARD) {
			guest_card.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) brandHeaderLogo.getLayoutParams();
			layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
			brandHeaderLogo.setLayoutParams(layoutParams);
		} else {
			guest_card.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) brandHeaderLogo.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			brandHeaderLogo.setLayoutParams(layoutParams);
			cardBalanceCheck();
		}

		// The listener stays registered while the body height is 0 and fires again on the next
		// layout. Each call passes the current size to the adapter and rebuilds the list.
		final ViewTreeObserver bodyBaoutViewTreeObserver = bodyLayout.getViewTreeObserver();
		if (bodyBaoutViewTreeObserver.isAlive()) {
			bodyBaoutViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (bodyLayout.getHeight() != 0) {
						bodyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					adapter.setBodyLayoutHeight(bodyLayout.getHeight());
					adapter.setBodyLayoutWidth(bodyLayout.getWidth());
					updateList();
				}
			});
		}

		// Same pattern as above for the footer height, which the adapter also needs before rows
		// are sized.
		final ViewTreeObserver footerAboutViewTreeObserver = socialFooterStub.getViewTreeObserver();
		if (footerAboutViewTreeObserver.isAlive()) {
			footerAboutViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (socialFooterStub.getHeight() != 0) {
						socialFooterStub.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					adapter.setFooterHeight(socialFooterStub.getHeight());
					updateList();
				}
			});
		}
	}

	/**
	 * Replaces every adapter item with the Realm cuisines. Both layout listeners call it, so the
	 * list is rebuilt once each measured size is known.
	 */
	void updateList() {
		adapter.clear();
		adapter.addAll(RealmManager.getInstance().getCuisines());
	}

	@ViewById(R.id.body_layout)
	RelativeLayout bodyLayout;

	Promotion promotion;
	AdapterCuisine adapter;

	/**
	 * Hops to a background thread and back to the UI thread through onGetHistory before any
	 * lookup.
	 */
	@Background
	void showOrderByPush(int id) {
		onGetHistory(id);
	}

	@UiThread
	void onGetHistory(int id) {
		// Details open only if the pushed order id exists in locally stored history. An unknown id
		// does nothing.
		for (HistoryModel m : RealmManager.getInstance().getHistory()) {
			if(m.getId() == id) {
				ActivityHistoryDetails_.intent(this).itemId(id).start();
				break;
			}
		}
	}

	@UiThread
	void checkRateDialog() {
		// Order and status extras take priority. Restaurant extras are checked only when either of
		// them is null. Status 1 or 2 opens the order, 3 shows rating, and any other number does
		// nothing, but the extras are still removed. Because they are removed, extras(getIntent())
		// in startActivityMain no longer forwards them.
		if (order != null && status != null) {
			try {
				int id = Integer.parseInt(order);
				int s = Integer.parseInt(status);
				if (s == 1 || s == 2) {
					showOrderByPush(id);
				} else if (s == 3) {
					Utils.showRate(this, id);
				}
				getIntent().removeExtra("order");
				getIntent().removeExtra("status");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else{
			if (restaurantNumber != null && restaurantName != null) {
				try {
					Utils.showServiceDialog(this, restaurantName, Integer.parseInt(restaurantNumber));
					getIntent().removeExtra("restaurant_name");
					getIntent().removeExtra("restaurant_number");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@ViewById
	OverScrollListView list;

	@ViewById
	ImageView splash;

	@ViewById
	ImageView back;

	@Click(R.id.back)
	void backToMenu() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		trackPage(AnalyticsPages.BRAND_LIST_PAGE);

		cardBalanceCheck();
	}

	@ItemClick
	void list(int position) {
		// A click whose position is one past the item count, e.g. position 6 with 5 items, is
		// ignored.
		if (position - 1 == adapter.getCount()) {
			return;
		}

		selectedCuisine = adapter.getItem(position);

		// In picker mode the id is returned to the caller and no banners are fetched.
		if (fromMainByBack) {
			Intent data = new Intent();
			data.putExtra(EXTRA_CHANGE_CUISINE, selectedCuisine.getId());
			setResult(RESULT_OK, data);
			finish();
		} else {
			isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;

			Utils.showProgress(this);
			loadBanner(isNeedSplashLoad, -1);
		}
	}

	@ViewById(R.id.brand_header_logo)
	ImageView brandHeaderLogo;

	@ViewById
	Button guest_card;

	@ViewById(R.id.social_footer_stub)
	View socialFooterStub;

	/**
	 * Only the first bonus account is used. Its balance is divided by 100, so 12345 is shown as
	 * 123.45. When the balance is null, the guest card text is set now and loadBalance may replace
	 * it later.
	 */
	void cardBalanceCheck() {
		if (guest_card == null){
			return;
		}

		Account account = Settings.getAccount();
		if (account != null && !Settings.isAnonymous() && !Utils.isEmpty(account.bonus_account)) {
			CardAccount cardAccount = account.bonus_account.get(0);
			if (cardAccount.balance != null) {
				guest_card.setText(getString(R.string.text_balance_with_number, Utils.doubleToFormattedString(
						cardAccount.balance.intValue() / 100d)));
				return;
			} else {
				loadBalance();
			}
		}

		guest_card.setText(R.string.card_of_guest);
	}

	@Background
	void loadBalance(){
		onLoadBalance(RequestManager.getInstance().getBalance());
	}

	@UiThread
	void onLoadBalance(Integer balance){
		// A null balance from the server leaves the current button text unchanged.
		if (balance != null) {
			guest_card.setText(getString(R.string.text_balance_with_number, Utils.doubleToFormattedString(balance / 100d)));
		}
	}

	Cuisine selectedCuisine = null;

	@Click(R.id.guest_card)
	void clickGuestCard() {

		// Registered users refresh their account first. Offline goes straight to
		// onGetUpdateAccount(null), which shows the retry dialog.
		if (Settings.getAccount() != null && !Settings.isAnonymous()) {
			if (Utils.isNetworkOnline()) {
				Utils.showProgress(this);
				updateAccountForStartCards();
			} else {
				onGetUpdateAccount(null);
			}
		} else if (BuildConfig.SMS_REGISTRATION) {
			ActivitySMSRegistration_.intent(this).callByGuestCard(true).start();
		} else {
			ActivityRegistration_.intent(this).callByGuestCard(true).start();
		}
	}

	@Background
	void updateAccountForStartCards() {
		onGetUpdateAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
	}

	@UiThread
	void onGetUpdateAccount(Account account) {
		Utils.hideProgress();

		// A null or failed account shows the network retry dialog. Only the negative button
		// retries the request.
		if (account == null || !account.success) {
			Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						Utils.showProgress(ActivityCuisine.this);
						updateAccountForStartCards();
					}
				}
			});
		} else {
			Settings.setAccount(account);
			accountCheck(account);
		}
	}

	/**
	 * A successful account with no bonus accounts opens ActivityNoCard. Otherwise ActivityMyCard
	 * opens.
	 */
	void accountCheck(Account account) {
		if (account == null) return;

		if (account.success && account.bonus_account.isEmpty()) {
			ActivityNoCard_.intent(this).start();
		} else {
			ActivityMyCard_.intent(this).start();
		}
	}

	/**
	 * Static, so the last press time survives recreation of the activity. A press at 10000 ms and
	 * another at 11500 ms exits, since 12000 > 11500. The time is updated after every press.
	 */
	private static long backPressed;

	@Override
	public void onBackPressed() {
		if (backPressed + 2000 > System.currentTimeMillis()) {
			setResult(EXIT);
			finish();
		} else {
			Toast.makeText(this, R.string.click_for_exit, Toast.LENGTH_SHORT).show();
		}

		backPressed = System.currentTimeMillis();
	}

	@OptionsItem(android.R.id.home)
	void home() {
		onBackPressed();
	}

	/**
	 * enterToAction is -1 for a plain pick, 1 to expand the action and 2 to show events, as read
	 * by startActivityMain.
	 */
	@Background
	void loadBanner(boolean isNeedSplashLoad, int enterToAction) {
		List<Banner> banners = RequestManager.getInstance().getBanner();
		startActivityMain(banners, isNeedSplashLoad, enterToAction);
	}

	@UiThread
	public void startActivityMain(List<Banner> banners, boolean isNeedSplashLoad, int enterToAction) {

		Utils.hideProgress();

		boolean expandAction = enterToAction == 1;
		boolean showEvents = enterToAction == 2;

		// The id comes from the clicked cuisine, else the first adapter item, else null.
		Integer selectedCuisineId;
		if (selectedCuisine != null) {
			selectedCuisineId = selectedCuisine.getId();
		} else if (adapter.getCount() > 0) {
			Cuisine firstCuisine = adapter.getItem(0);
			if (firstCuisine != null) {
				selectedCuisineId = firstCuisine.getId();
			} else {
				selectedCuisineId = null;
			}
		} else {
			selectedCuisineId = null;
		}

		// A promotion takes precedence over banners and ends this screen at once.
		if (promotion != null) {
			ActivityMain_.intent(this).promo_action(promotion.getId()).event(promotion.isEvent()).expand_action(expandAction).show_events(showEvents).selectedCuisineId(selectedCuisineId).start();
			finish();
			return;
		}

		// First pass covers banners not yet shown, keyed by id plus image, with show_type 0 and
		// the current time strictly between start and stop. The loop does not break, so the last
		// match wins. Dates that fail to parse are logged and the banner is skipped.
		if (banners != null) {
			Banner top = null;
			for (int i = 0; i < banners.size(); i++) {
				Banner banner = banners.get(i);
				if (!Settings.getBannerShown(String.valueOf(banners.get(i).id) + banners.get(i).image)) {
					if (banner.show_type == 0) {
						try {
							DateTime from = new DateTime(banner.date_start);
							DateTime to = new DateTime(banner.date_stop);
							if (from.isBefore(DateTime.now()) && to.isAfter(DateTime.now())) {
								top = banner;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The dialog gets the banner, cuisine id and main layout size. If show throws, this
			// method runs again with null banners so control falls through to the splash or result
			// step.
			if (top != null) {
				Utils.showProgress(this);
				DialogBanner_ dialogBanner = new DialogBanner_();
				dialogBanner.setCancelable(false);
				dialogBanner.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
				Bundle bundle = new Bundle();

				bundle.putSerializable("banner", top);
				bundle.putSerializable("selected_cuisine_id", selectedCuisineId);
				bundle.putSerializable("width", mainLayout.getWidth());
				bundle.putSerializable("height", mainLayout.getHeight());
				dialogBanner.setArguments(bundle);
				try {
					dialogBanner.show(getSupportFragmentManager(), "");
				} catch (Exception e) {
					e.printStackTrace();
					Utils.hideProgress();
					startActivityMain(null, isNeedSplashLoad, enterToAction);
				}
				return;
			} else {

				// Second pass runs only when no show_type 0 banner qualified. Show_type 1 banners
				// are chosen by date alone, without the shown flag.
				for (int i = 0; i < banners.size(); i++) {
					Banner banner = banners.get(i);
					if (banner.show_type == 1) {
						try {
							DateTime from = new DateTime(banner.date_start);
							DateTime to = new DateTime(banner.date_stop);
							if (from.isBefore(DateTime.now()) && to.isAfter(DateTime.now())) {
								top = banner;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (top != null) {
					Utils.showProgress(this);
					DialogBanner_ dialogBanner = new DialogBanner_();
					dialogBanner.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
					Bundle bundle = new Bundle();

					dialogBanner.setCancelable(false);
					bundle.putSerializable("banner", top);
					bundle.putSerializable("selected_cuisine_id", selectedCuisineId);
					bundle.putSerializable("width", mainLayout.getWidth());
					bundle.putSerializable("height", mainLayout.getHeight());
					dialogBanner.setArguments(bundle);
					try {
						dialogBanner.show(getSupportFragmentManager(), "");
					} catch (Exception e) {
						e.printStackTrace();
						Utils.hideProgress();
						startActivityMain(null, isNeedSplashLoad, enterToAction);
					}
					return;
				}
			}
		}

		// The splash route restarts SplashActivity with brandChange, the cuisine id and the
		// remaining intent extras, then closes this screen.
		if (isNeedSplashLoad) {
			SplashActivity_.intent(this).brandChange(true).selectedCuisineId(selectedCuisine.getId()).extras(getIntent()).startForResult(1);
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Background
	void login() {
		if (TextUtils.isEmpty(Settings.getApiKey())) {
			AccountResponse accountResponse = RequestManager.getInstance().signInAsAnonym();
			if (accountResponse != null) {
				if (accountResponse.success) {
					userLoggedIn(accountResponse.api_key);
					Settings.setApiKey(accountResponse.api_key);
					Settings.setAnonymous(true);
					RequestManager.getInstance().getPromotionsForUser();
					Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
					if (account != null && account.success) {
						Settings.setAccount(account);
					}
				} else {
					Utils.showAnonymousSignInErrorDialog(this, getString(R.string.anonymous_error));
				}
			}
		} else {
			Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
			if (account != null && account.success) {
				userLoggedIn(String.valueOf(account.id));
				Settings.setAccount(account);
				RequestManager.getInstance().getPromotionsForUser();
			}
		}
	}

	/**
	 * Uses the same one-past-count guard as a list click. Value 2 opens ActivityMain with events
	 * shown, skipping banners and the cuisine id.
	 */
	public void onBrandEventActionClick(int adapterPosition, int enterToAction) {
		if (adapterPosition - 1 == adapter.getCount()) {
			return;
		}

		selectedCuisine = adapter.getItem(adapterPosition);

		isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;

		Utils.showProgress(this);

		if (enterToAction == 2) {
			ActivityMain_.intent(this).expand_action(false).show_events(true).start();
			finish();
		} else {
			loadBanner(isNeedSplashLoad, enterToAction);
		}
	}

	int REGISTER = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from request code 1 repeats the guest card flow for registered
		// users. Anyone else is sent to ActivityEnter.
		if (requestCode == REGISTER && resultCode == RESULT_OK) {
			if (Settings.getAccount() != null && !Settings.isAnonymous()) {
				if (Utils.isNetworkOnline()) {
					Utils.showProgress(this);
					updateAccountForStartCards();
				} else {
					onGetUpdateAccount(null);
				}
			} else {
				ActivityEnter_.intent(this).start();
			}

		}
	}
}
