/*
 * Subclass of DialogSocialHashtag that reads the "hashtag" argument in onCreate. Once the view is
 * created, it binds the list, routes item taps to list(String) and then calls initViews.
 * FragmentBuilder_ builds an instance whose arguments hold the hashtag.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class DialogSocialHashtag_
    extends DialogSocialHashtag
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by FragmentBuilder_.hashtag and injectFragmentArguments_.
     */
    public final static String HASHTAG_ARG = "hashtag";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only while init_ registers this fragment, then the previous one
        // is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when no content view exists, so onViewChanged then sees a null list.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating dialog_social_hashtag when the base class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_social_hashtag, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The list reference is dropped along with the view and bound again on the next
        // onViewChanged.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts view binding only once the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        // The click listener is attached only when the layout actually contains the list.
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each adapter item is a network name string, and it is passed unchanged to
                    // list(String).
                    list(((String)parent.getAdapter().getItem(position)));
                }
            });
        }
        // Runs last, so list is already bound when initViews attaches the adapter.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves hashtag null, and initViews then closes the dialog.
            if (args_.containsKey(HASHTAG_ARG)) {
                hashtag = args_.getString(HASHTAG_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogSocialHashtag>
    {


        @Override
        public DialogSocialHashtag build() {
            // Builds the subclass, not the base class, so argument injection and view binding take
            // place.
            DialogSocialHashtag_ fragment_ = new DialogSocialHashtag_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ hashtag(String hashtag) {
            args.putString(HASHTAG_ARG, hashtag);
            return this;
        }

    }

}
