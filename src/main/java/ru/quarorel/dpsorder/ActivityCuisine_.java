/*
 * Extends the base screen class to bind its views, read its launch extras and move selected calls
 * onto the right thread. onCreate installs this activity's own view-change notifier, registers
 * itself and reads the intent extras, then runs the base onCreate. Setting the layout afterwards
 * fires onViewChanged, which looks up the views, attaches the click handlers and finally calls
 * initActivity. Overridden methods hand the base implementation either to the main thread or to a
 * background executor. IntentBuilder_ writes extras under the same key constants that
 * injectExtras_ reads back.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.utils.OverScrollListView;

@SuppressLint("Registered")
public final class ActivityCuisine_
  extends ActivityCuisine
  implements HasViews, OnViewChangedListener
{

  /**
   * Keys under which the builder setters write, and injectExtras_ reads, the launch parameters;
   * both sides use these constants, so changing a string keeps them consistent only if callers go
   * through the builder.
   */
  public final static String FROM_SPLASH_EXTRA = "fromSplash";
  public final static String FROM_MAIN_BY_BACK_EXTRA = "fromMainByBack";
  public final static String PROMO_ACTION_EXTRA = "promo_action";
  public final static String RESTAURANT_NAME_EXTRA = "restaurant_name";
  public final static String RESTAURANT_NUMBER_EXTRA = "restaurant_number";
  public final static String ORDER_EXTRA = "order";
  public final static String STATUS_EXTRA = "status";
  /**
   * Owned by this activity; each setContentView overload fires it, which is what triggers
   * onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The listener registration inside init_ goes to whichever notifier is current, so this
    // activity's notifier is swapped in first and the previous one restored after super.onCreate,
    // leaving other code unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Extras are injected before super.onCreate so the base class already sees fromSplash, order
    // and the other fields during its own creation.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier is restored; the overridden setContentView still notifies
    // onViewChangedNotifier_, so onViewChanged and then initActivity run only after super.onCreate
    // has finished.
    setContentView(R.layout.activity_cuisine);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lets onViewChanged look views up through the HasViews interface rather than calling the
    // activity directly.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // The layout is inflated before notifying, so the lookups in onViewChanged can find the new
    // views.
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
   * Entry point for callers, e.g. intent(ctx).fromSplash(true).restaurantName(name).start(), which
   * launches this screen with those extras.
   */
  public static ActivityCuisine_.IntentBuilder_ intent(Context context) {
    return new ActivityCuisine_.IntentBuilder_(context);
  }

  public static ActivityCuisine_.IntentBuilder_ intent(Fragment fragment) {
    return new ActivityCuisine_.IntentBuilder_(fragment);
  }

  public static ActivityCuisine_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new ActivityCuisine_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup returns null when the id is absent from the current layout, which is why each
    // listener below is attached only after a null check.
    list = hasViews.internalFindViewById(R.id.list);
    splash = hasViews.internalFindViewById(R.id.splash);
    mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
    brandHeaderLogo = hasViews.internalFindViewById(R.id.brand_header_logo);
    guest_card = hasViews.internalFindViewById(R.id.guest_card);
    back = hasViews.internalFindViewById(R.id.back);
    bodyLayout = hasViews.internalFindViewById(R.id.body_layout);
    socialFooterStub = hasViews.internalFindViewById(R.id.social_footer_stub);
    if (back != null) {
      back.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ActivityCuisine_.this.backToMenu();
        }

      });
    }
    if (guest_card != null) {
      guest_card.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ActivityCuisine_.this.clickGuestCard();
        }

      });
    }
    if (list != null) {
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
          // Only the clicked position is passed on; the row id argument is dropped.
          ActivityCuisine_.this.list(position);
        }

      });
    }
    // Called last so that initActivity sees every view field and listener already in place.
    initActivity();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar up button is routed to home() and consumed; any other item falls through to
    // the base handling.
    if (item.getItemId() == android.R.id.home) {
      home();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void injectExtras_() {
    // getExtras is null when the intent carries no extras, leaving every field at its prior value;
    // otherwise a field is overwritten only when its key is present, so for example an intent
    // holding just ORDER_EXTRA changes order and nothing else.
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(FROM_SPLASH_EXTRA)) {
        fromSplash = extras_.getBoolean(FROM_SPLASH_EXTRA);
      }
      if (extras_.containsKey(FROM_MAIN_BY_BACK_EXTRA)) {
        fromMainByBack = extras_.getBoolean(FROM_MAIN_BY_BACK_EXTRA);
      }
      if (extras_.containsKey(PROMO_ACTION_EXTRA)) {
        promoAction = extras_.getString(PROMO_ACTION_EXTRA);
      }
      if (extras_.containsKey(RESTAURANT_NAME_EXTRA)) {
        restaurantName = extras_.getString(RESTAURANT_NAME_EXTRA);
      }
      if (extras_.containsKey(RESTAURANT_NUMBER_EXTRA)) {
        restaurantNumber = extras_.getString(RESTAURANT_NUMBER_EXTRA);
      }
      if (extras_.containsKey(ORDER_EXTRA)) {
        order = extras_.getString(ORDER_EXTRA);
      }
      if (extras_.containsKey(STATUS_EXTRA)) {
        status = extras_.getString(STATUS_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Replacing the intent re-reads the extras into the fields, but onViewChanged and initActivity
    // are not run again, so code using the new values must read them itself.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  void checkRateDialog() {
    // The base body runs as a main-thread task, so this may be called from a background task
    // without touching views off the main thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityCuisine_.super.checkRateDialog();
      }

    }, 0);
  }

  @Override
  void onGetHistory(final int result) {
    // Same main-thread hand-off, passing the result through to the base callback unchanged.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityCuisine_.super.onGetHistory(result);
      }

    }, 0);
  }

  @Override
  void onLoadBalance(final Integer balance) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityCuisine_.super.onLoadBalance(balance);
      }

    }, 0);
  }

  @Override
  void onGetUpdateAccount(final Account result) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityCuisine_.super.onGetUpdateAccount(result);
      }

    }, 0);
  }

  @Override
  public void startActivityMain(final List<Banner> result, final boolean isNeedSplashLoad, final int isAction) {
    // The banner list and flags are captured as finals so the main-thread task can pass them to
    // the base method.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityCuisine_.super.startActivityMain(result, isNeedSplashLoad, isAction);
      }

    }, 0);
  }

  @Override
  void showOrderByPush(final int orderId) {
    // The base body runs on a background executor and this call returns at once; any result must
    // come back through the main-thread callbacks above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ActivityCuisine_.super.showOrderByPush(orderId);
        } catch (Throwable e) {
          // Any failure inside the task is passed to the default uncaught-exception handler of the
          // current thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void loadBalance() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          // Background work, typically followed by the main-thread onLoadBalance callback.
          ActivityCuisine_.super.loadBalance();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void updateAccountForStartCards() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ActivityCuisine_.super.updateAccountForStartCards();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void loadBanner(final boolean isNeedSplashLoad, final int isAction) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          // The arguments are captured as finals so the background task can forward them to the
          // base method.
          ActivityCuisine_.super.loadBanner(isNeedSplashLoad, isAction);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void login() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ActivityCuisine_.super.login();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  /**
   * Builds the launch intent for this activity and starts it from an activity, a context or either
   * kind of fragment.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<ActivityCuisine_.IntentBuilder_ > {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ActivityCuisine_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment is kept so that a result is delivered back to it instead of to its host
      // activity.
      super(fragment.getActivity(), ActivityCuisine_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ActivityCuisine_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Launch precedence: support fragment, then platform fragment, then an Activity context;
      // only one of the two fragment fields is ever set by the constructors.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_ != null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A plain non-activity context cannot receive a result, so the intent is started
            // normally and requestCode is ignored.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Returned so the caller can chain follow-up actions on the launching context.
      return new PostActivityStarter(context);
    }

    /**
     * Each setter stores its value under the matching key constant and returns the builder for
     * chaining.
     */
    public ActivityCuisine_.IntentBuilder_ fromSplash(boolean fromSplash) {
      return super.extra(FROM_SPLASH_EXTRA, fromSplash);
    }

    public ActivityCuisine_.IntentBuilder_ fromMainByBack(boolean fromMainByBack) {
      return super.extra(FROM_MAIN_BY_BACK_EXTRA, fromMainByBack);
    }

    public ActivityCuisine_.IntentBuilder_ promoAction(String promoAction) {
      return super.extra(PROMO_ACTION_EXTRA, promoAction);
    }

    public ActivityCuisine_.IntentBuilder_ restaurantName(String restaurantName) {
      return super.extra(RESTAURANT_NAME_EXTRA, restaurantName);
    }

    public ActivityCuisine_.IntentBuilder_ restaurantNumber(String restaurantNumber) {
      return super.extra(RESTAURANT_NUMBER_EXTRA, restaurantNumber);
    }

    public ActivityCuisine_.IntentBuilder_ order(String order) {
      return super.extra(ORDER_EXTRA, order);
    }

    public ActivityCuisine_.IntentBuilder_ status(String status) {
      return super.extra(STATUS_EXTRA, status);
    }

  }

}
