/*
 * Binds the views of ActivityInfoRestaurant and connects its click handlers. onCreate installs its
 * own view notifier around the parent's onCreate and then sets the layout. Each setContentView
 * override fires that notifier, whose callback onViewChanged finds every view by id, attaches the
 * share, route and phone listeners and finally calls initActivity. IntentBuilder_ builds the
 * launch Intent from a Context, a framework Fragment or a support Fragment, and starts it for a
 * result through whichever one it was given.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityInfoRestaurant_
  extends ActivityInfoRestaurant
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap is scoped to init_ and super.onCreate, so listeners registered meanwhile land on
    // this instance's notifier; the previous one is restored before the layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout triggers onViewChanged and therefore initActivity, so the Intent extras
    // must already be in place at this point.
    setContentView(R.layout.restaraunt_activity);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  /**
   * Each setContentView overload fires onViewChanged, so calling any of them again repeats the
   * view lookup and runs initActivity again.
   */
  @Override
  public void setContentView(int layoutResId) {
    super.setContentView(layoutResId);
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    restaraunt_name = ((TextView) hasViews.internalFindViewById(R.id.restaraunt_name));
    restaraunt_adress = ((TextView) hasViews.internalFindViewById(R.id.restaraunt_adress));
    restaraunt_worktime = ((TextView) hasViews.internalFindViewById(R.id.restaraunt_worktime));
    phone = ((TextView) hasViews.internalFindViewById(R.id.phone));
    get_route = ((TextView) hasViews.internalFindViewById(R.id.get_route));
    titles = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.titles));
    phones_la = hasViews.internalFindViewById(R.id.phones_la);
    images_la = hasViews.internalFindViewById(R.id.images_la);
    map_la = hasViews.internalFindViewById(R.id.map_la);
    address_la = hasViews.internalFindViewById(R.id.address_la);
    pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
    share_btn = ((TextView) hasViews.internalFindViewById(R.id.share_btn));
    additional_info = ((TextView) hasViews.internalFindViewById(R.id.additional_info));
    if (share_btn!= null) {
      share_btn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          share_btn();
        }

      }
      );
    }
    if (get_route!= null) {
      get_route.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          get_route();
        }

      }
      );
    }
    if (phone!= null) {
      phone.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          phone();
        }

      }
      );
    }
    initActivity();
  }

  /**
   * Collects the target class plus whatever extras and options the base builder adds, remembering
   * a fragment when one is given so results are delivered to it.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ActivityInfoRestaurant_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), ActivityInfoRestaurant_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ActivityInfoRestaurant_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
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
      return new PostActivityStarter(context);
    }

  }

}
