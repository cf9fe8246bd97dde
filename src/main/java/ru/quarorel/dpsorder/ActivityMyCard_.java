/*
 * Subclass of ActivityMyCard that binds its views, click handlers, options menu and threading,
 * then hands control to the parent's logic. onCreate installs this activity's own
 * OnViewChangedNotifier while init_ and the parent's onCreate run, so the activity registers as a
 * listener on it. Each setContentView overload then fires the notifier, and onViewChanged looks up
 * every view, attaches listeners and calls initActivity. The two result callbacks run the parent's
 * versions on the UI thread, while updateCardAccount and sendJobID run the parent's versions on a
 * background executor. IntentBuilder_ starts the screen from a Context or from either kind of
 * fragment.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;

@SuppressLint("Registered")
public final class ActivityMyCard_
  extends ActivityMyCard
  implements HasViews, OnViewChangedListener
{

  /**
   * Holds the listeners registered during onCreate; every setContentView overload fires it, so the
   * view fields are filled once a layout exists.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this activity's notifier so that registrations made in init_ and in the parent's
    // onCreate land on it; the previous notifier is restored right after, so other components keep
    // theirs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after the parent's onCreate, so onViewChanged and initActivity run only once the
    // layout is inflated.
    setContentView(R.layout.activity_my_card);
  }

  @Override
  public <T extends android.view.View> T internalFindViewById(int id) {
    // Unchecked cast: T is whatever type the caller assigns to, so a view of another class throws
    // ClassCastException at the assignment in onViewChanged.
    return(T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(android.view.View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any lookup returns null if the layout lacks that id; the listener hookups below check for
    // null, but initActivity is called regardless.
    parent = (RelativeLayout) hasViews.internalFindViewById(R.id.parent);
    qr_code = (ImageView) hasViews.internalFindViewById(R.id.qr_code);
    name = (TextView) hasViews.internalFindViewById(R.id.name);
    surname = (TextView) hasViews.internalFindViewById(R.id.surname);
    bonusCard = (TextView) hasViews.internalFindViewById(R.id.bonusCard);
    bonus_balance = (TextView) hasViews.internalFindViewById(R.id.bonus_balance);
    balance_layout = (LinearLayout) hasViews.internalFindViewById(R.id.balance_layout);
    transactionsLayout = (LinearLayout) hasViews.internalFindViewById(R.id.transactionsLayout);
    transactionsList = (ListView) hasViews.internalFindViewById(R.id.transactionsList);
    transaction_header = (RelativeLayout) hasViews.internalFindViewById(R.id.transaction_header);
    expand_button = (ImageView) hasViews.internalFindViewById(R.id.expand_button);
    swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_layout);
    {
      // A tap on the header toggles the transaction list through the parent's
      // changeStateTransactions.
      if (transaction_header!= null) {
        transaction_header.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ActivityMyCard_.this.changeStateTransactions();
          }

        }
        );
      }
    }
    {
      if (qr_code!= null) {
        qr_code.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ActivityMyCard_.this.showQRCodeActivity();
          }

        }
        );
      }
    }
    if (transactionsList!= null) {
      transactionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent , View view, int position, long id) {
          ActivityMyCard_.this.clickTransaction();
        }

      }
      );
    }
    // Runs last, so the parent's setup sees every field and listener already in place.
    initActivity();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.card_info, menu);
    // Kept as a field so the parent can show or hide the info item later.
    menuCardInfo = menu.findItem(R.id.card_info);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled0;
    // Only the card_info item is handled here; every other item, including the toolbar home
    // button, goes to the parent.
    switch (item.getItemId()) {
      case R.id.card_info:
        handled0 = true;
        showCardInfoDialog();
        break;
      default:
        handled0 = super.onOptionsItemSelected(item);
        break;
    }
    return handled0;
  }

  @Override
  void onGetJobIdForUpdateCard(final ServerJobIdRequest serverJobIdRequest) {
    // Posts the parent's handler to the main thread with zero delay, so it may be called from
    // background request code and still touch views.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityMyCard_.super.onGetJobIdForUpdateCard(serverJobIdRequest);
      }

    }, 0);
  }

  @Override
  void onSendJobID(final CardAccount cardAccount, final String jobID) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityMyCard_.super.onSendJobID(cardAccount, jobID);
      }

    }, 0);
  }

  @Override
  void updateCardAccount() {
    // The parent's work runs on a background thread; any Throwable is handed to the default
    // uncaught-exception handler instead of being swallowed by the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ActivityMyCard_.super.updateCardAccount();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void sendJobID(final String jobID) {
    // The 2000 ms delay makes each call wait about two seconds before the parent's sendJobID runs.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {


      @Override
      public void execute() {
        try {
          ActivityMyCard_.super.sendJobID(jobID);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ActivityMyCard_.IntentBuilder_> {

    /**
     * At most one of these two fields is set, by whichever constructor ran; both stay null when
     * built from a plain Context.
     */
    private androidx.fragment.app.Fragment fragmentSupport_;
    private android.app.Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, ActivityMyCard_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), ActivityMyCard_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ActivityMyCard_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starting through a fragment sends the result to that fragment's onActivityResult; a plain
      // Activity context receives it itself; any other context starts the screen with no result,
      // so requestCode is dropped.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Returned whichever start path was taken, wrapping the builder's context.
      return new PostActivityStarter(context);
    }

  }

}
