/*
 * Subclass created by builder() for the remarks step. In onCreate it registers with its own
 * view-change notifier. onCreateView inflates the remarks layout when the parent returns no view.
 * onViewCreated triggers onViewChanged, which binds old_card, wires button_apply to buttonApply
 * and next_la to gotoNext, and then calls initFragment. onDestroyView clears the root and
 * old_card.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentNewBonusCardRemarks_ extends FragmentNewBonusCardRemarks implements HasViews,
    OnViewChangedListener {

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this instance's notifier current only for the duration of init_, then puts the
    // previous one back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
        .replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null until onCreateView has stored a root, and null again after onDestroyView.
    return contentView_ == null ? null : (T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The parent's view wins; the remarks layout is inflated only when the parent returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_new_bonus_card_remarks, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;

    // old_card goes away with the view and is bound again by the next onViewChanged.
    old_card = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs the bindings once the view exists, so internalFindViewById has a root to search.
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    old_card = (EditText) hasViews.internalFindViewById(R.id.old_card);
    View view_button_apply = hasViews.internalFindViewById(R.id.button_apply);
    View view_next_la = hasViews.internalFindViewById(R.id.next_la);

      // Listeners are attached only for ids present in the layout.
      if (view_button_apply != null) {
        view_button_apply.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            buttonApply();
          }
        });
      }

      if (view_next_la != null) {
        view_next_la.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            gotoNext();
          }
        });
      }

    // Runs after binding, so initFragment sees old_card set.
    initFragment();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentNewBonusCardRemarks> {



    @Override
    public FragmentNewBonusCardRemarks build() {
      FragmentNewBonusCardRemarks_ fragment_ = new FragmentNewBonusCardRemarks_();
      // Passes the builder's Bundle through unchanged, since this builder adds no setters.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
