/*
 * Supplies FragmentImage's view inflation, view lookup and "url" argument injection as a subclass.
 * onCreate temporarily installs this instance's notifier so init_ registers the fragment and reads
 * url before the base onCreate; the view comes from the base class or, failing that,
 * image_fragment. Once onViewCreated fires the notifier, onViewChanged binds image and calls
 * initFragment to start the load. The builder stores url in the arguments Bundle.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentImage_ extends FragmentImage
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder and injectFragmentArguments_ use the literal "url", not this constant; keep them
     * in step.
     */
    public static final String URL_ARG = "url";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FragmentImage_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The returned previous notifier is put back after super.onCreate, so only this fragment's
        // registration is captured.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // url must be set before any base onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id)
    {
        return contentView_ != null ? (T)contentView_.findViewById(id) : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Used only when the base class returns no view; attachToRoot false leaves attaching to
        // the fragment manager.
        if (contentView_ == null)
            contentView_ = inflater.inflate(ru.quarorel.dpsorder.R.layout.image_fragment, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with the view; the next onViewChanged binds it again.
        image = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the base handling.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        image = (ImageView)hasViews.internalFindViewById(ru.quarorel.dpsorder.R.id.image);
        // Called after image is bound, since the Glide request targets that view.
        initFragment();
    }

    private void injectFragmentArguments_()
    {
        Bundle args = getArguments();
        // Missing arguments or key leave url untouched.
        if (args != null)
            if (args.containsKey("url"))
                url = args.getString("url");
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentImage>
    {

        public FragmentImage build()
        {
            // Builds the subclass, since only it binds views and injects url.
            FragmentImage_ fragment = new FragmentImage_();
            fragment.setArguments(args);
            return fragment;
        }

        public FragmentBuilder_ url(String url)
        {
            args.putString("url", url);
            return this;
        }
    }
}
