/*
 * Extends ActivityMain to fill its fields from Intent extras, bind its drawer views once a layout
 * is set, and move a set of its methods onto the UI thread (some after a delay) or onto a
 * background executor. onCreate installs this instance's notifier, registers the activity as a
 * listener and injects extras, all before super.onCreate runs, and then restores the previous
 * notifier. It then sets activity_main, and the setContentView override fires onViewChanged, which
 * looks up the views and calls initViews. setIntent re-injects extras. IntentBuilder_ writes the
 * same extra keys into a launch Intent and starts the activity from a context, a platform fragment
 * or an androidx fragment.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.SocialItemModel;

@SuppressLint("Registered")
public final class ActivityMain_
		extends ActivityMain
		implements HasViews, OnViewChangedListener {

	/**
	 * Keys read by injectExtras_; IntentBuilder_ writes them as literal strings, so each constant
	 * must stay equal to its builder key or the value is silently never injected.
	 */
	public static final String ACTION_TO_SHOW_EXTRA = "actionToShow";
	public static final String PROMO_ACTION_EXTRA = "promo_action";
	public static final String EVENT_EXTRA = "event";
	public static final String SHOW_EVENTS_EXTRA = "show_events";
	public static final String SHOW_ACTION_EXTRA = "showAction";
	public static final String SELECTED_CUISINE_ID_EXTRA = "selectedCuisineId";
	public static final String BANNER_PROMOTION_EXTRA = "bannerPromotion";
	public static final String EXPAND_ACTION_EXTRA = "expand_action";
	/**
	 * Only listeners registered while this notifier is the installed one, which happens during
	 * init_, receive its notifyViewChanged calls.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap must wrap init_ and super.onCreate so that registerOnViewChangedListener in
		// init_ attaches to this activity's notifier; restoring it afterwards keeps objects
		// created later from registering here.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Runs after the notifier is restored, but the override below notifies the field directly,
		// so onViewChanged still reaches this activity, binds the views and calls initViews.
		setContentView(R.layout.activity_main);
	}

	/**
	 * Used by onViewChanged through HasViews; the cast is unchecked, so a view of the wrong type
	 * fails with ClassCastException at the assignment in onViewChanged, not here.
	 */
	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras_();
	}

	/**
	 * All three setContentView overloads notify after the layout is installed, so the view fields
	 * are looked up again whenever the content is replaced.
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
	 * Pick the overload that matches the caller, because startForResult delivers the result to the
	 * fragment passed here.
	 */
	public static ActivityMain_.IntentBuilder_ intent(Context context) {
		return new ActivityMain_.IntentBuilder_(context);
	}

	public static ActivityMain_.IntentBuilder_ intent(Fragment fragment) {
		return new ActivityMain_.IntentBuilder_(fragment);
	}

	public static ActivityMain_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new ActivityMain_.IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A missing id leaves its field null; initViews runs only after all five fields are
		// assigned.
		drawer_layout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout);
		left_drawer = (ListView) hasViews.internalFindViewById(R.id.left_drawer);
		right_layout = (FrameLayout) hasViews.internalFindViewById(R.id.right_layout);
		right_drawer = (ExpandableListView) hasViews.internalFindViewById(R.id.right_drawer);
		image_drawer = (ImageView) hasViews.internalFindViewById(R.id.image_drawer);
		initViews();
	}

	private void injectExtras_() {
		// A field is written only when its key is present, so absent keys keep the value
		// ActivityMain already holds; with no extras at all nothing changes.
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			if (extras_.containsKey(SHOW_ACTION_EXTRA)) {
				showAction = extras_.getBoolean(SHOW_ACTION_EXTRA);
			}
			if (extras_.containsKey(BANNER_PROMOTION_EXTRA)) {
				// This key and selectedCuisineId are read as Serializable Integer and may be null;
				// the other keys use primitive getters, which give false or 0 when the stored
				// value has a different type.
				bannerPromotion = ((Integer) extras_.getSerializable(BANNER_PROMOTION_EXTRA));
			}
			if (extras_.containsKey(ACTION_TO_SHOW_EXTRA)) {
				actionToShow = extras_.getInt(ACTION_TO_SHOW_EXTRA);
			}
			if (extras_.containsKey(PROMO_ACTION_EXTRA)) {
				promo_action = extras_.getInt(PROMO_ACTION_EXTRA);
			}
			if (extras_.containsKey(EVENT_EXTRA)) {
				event = extras_.getBoolean(EVENT_EXTRA);
			}
			if (extras_.containsKey(EXPAND_ACTION_EXTRA)) {
				expand_action = extras_.getBoolean(EXPAND_ACTION_EXTRA);
			}
			if (extras_.containsKey(SHOW_EVENTS_EXTRA)) {
				show_events = extras_.getBoolean(SHOW_EVENTS_EXTRA);
			}
			if (extras_.containsKey(SELECTED_CUISINE_ID_EXTRA)) {
				selectedCuisineId = ((Integer) extras_.getSerializable(SELECTED_CUISINE_ID_EXTRA));
			}
		}
	}

	/**
	 * A replacement Intent overwrites only the fields whose keys it carries; the others keep the
	 * values from the earlier Intent.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}

	/**
	 * The call returns at once and the superclass body runs on the UI thread 1500 ms later; the
	 * other UI-thread wrappers below use 1500, 500, 1000 or 0 ms.
	 */
	@Override
	void showServiceDelay(final Intent intent) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.showServiceDelay(intent);
			}
		}, 1500L);
	}

	@Override
	void showRateDelay(final Intent act) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.showRateDelay(act);
			}
		}, 1500L);
	}

	@Override
	void onLoadMenuActivity(final List<Restaurant> restaurants) {
		// A zero delay still goes through UiThreadExecutor, so callers on a background thread can
		// hand over results to be applied on the UI thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.onLoadMenuActivity(restaurants);
			}
		}, 0L);
	}

	@Override
	void showMenuDelay() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.showMenuDelay();
			}
		}, 500L);
	}

	@Override
	void addSocialFooter(final List<SocialItemModel> socialItems) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.addSocialFooter(socialItems);
			}
		}, 0L);
	}

	@Override
	void onLoadCompl() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.onLoadCompl();
			}
		}, 0L);
	}

	@Override
	void expandAction() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				// The 500 ms delay matches showMenuDelay; goToAction waits 1000 ms.
				ActivityMain_.super.expandAction();
			}
		}, 500L);
	}

	@Override
	void goToAction(final int promoid) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.goToAction(promoid);
			}
		}, 1000L);
	}

	@Override
	void hideProgress() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.hideProgress();
			}
		}, 0L);
	}

	@Override
	void showErrorDialog(final boolean isReachable) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.showErrorDialog(isReachable);
			}
		}, 0L);
	}

	@Override
	void onGetUpdateAccount(final Account updateAccount) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.onGetUpdateAccount(updateAccount);
			}
		}, 0L);
	}

	@Override
	void onGetHistory(final int orderId) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityMain_.super.onGetHistory(orderId);
			}
		}, 0L);
	}

	/**
	 * Runs the superclass body on BackgroundExecutor with no delay and an empty serial, then
	 * returns before that work finishes, so callers cannot rely on its effects right after the
	 * call. A Throwable is passed to the default uncaught exception handler rather than being lost
	 * inside the executor; the wrappers below follow the same pattern.
	 */
	@Override
	void setAnonymousUser() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityMain_.super.setAnonymousUser();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void loadMenuActivity() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityMain_.super.loadMenuActivity();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void initSocialFooter(final List<SocialItemModel> socialItems) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityMain_.super.initSocialFooter(socialItems);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void loadMenu() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityMain_.super.loadMenu();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void checkAnonymousEnter() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityMain_.super.checkAnonymousEnter();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void isURLReachable(final Context context) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityMain_.super.isURLReachable(context);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void updateAccountForStartCards() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityMain_.super.updateAccountForStartCards();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void setFirebasePlayerId() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ActivityMain_.super.setFirebasePlayerId();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void showOrderByPush(final int orderId) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					// The push order id is captured as final so the task sees the value given at
					// call time.
					ActivityMain_.super.showOrderByPush(orderId);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Variant Builder for {@link ActivityMain} classes. Only new methods for
	 * extras and/or methods of {@link org.androidannotations.api.builder.IntentBuilder} are available here.
	 * @see org.androidannotations.api.builder.IntentBuilder
	 * @see org.androidannotations.api.builder.ActivityIntentBuilder
	 */
	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		/**
		 * At most one of these is set, depending on which constructor was used; startForResult
		 * checks the androidx one first.
		 */
		private Fragment fragment_;
		private androidx.fragment.app.Fragment fragmentSupport_;
		
		public IntentBuilder_(Context context) {
			super(context, ActivityMain_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), ActivityMain_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), ActivityMain_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Order of choice: androidx fragment, then platform fragment, then an Activity context
			// through ActivityCompat. With any other context, such as an application context,
			// startForResult(5) falls back to startActivity, so requestCode is dropped and no
			// result ever comes back.
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
			} else {
				if (fragment_ == null) {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				} else {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				}
			}
			return new PostActivityStarter(context);
		}

		/**
		 * The setters return the builder for chaining; the literal keys here must stay equal to
		 * the constants at the top of ActivityMain_.
		 */
		public ActivityMain_.IntentBuilder_ showAction(boolean showAction) {
			return super.extra("showAction", showAction);
		}

		/**
		 * Boxed Integer, so a null can be stored and is later read back as null by injectExtras_.
		 */
		public ActivityMain_.IntentBuilder_ bannerPromotion(Integer bannerPromotion) {
			return super.extra("bannerPromotion", bannerPromotion);
		}

		public ActivityMain_.IntentBuilder_ actionToShow(int actionToShow) {
			return super.extra("actionToShow", actionToShow);
		}

		public ActivityMain_.IntentBuilder_ promo_action(int promo_action) {
			return super.extra("promo_action", promo_action);
		}

		public ActivityMain_.IntentBuilder_ event(boolean event) {
			return super.extra("event", event);
		}

		public ActivityMain_.IntentBuilder_ expand_action(boolean expand_action) {
			return super.extra("expand_action", expand_action);
		}

		public ActivityMain_.IntentBuilder_ show_events(boolean show_events) {
			return super.extra("show_events", show_events);
		}

		public ActivityMain_.IntentBuilder_ selectedCuisineId(Integer selectedCuisineId) {
			return super.extra("selectedCuisineId", selectedCuisineId);
		}

	}

}
