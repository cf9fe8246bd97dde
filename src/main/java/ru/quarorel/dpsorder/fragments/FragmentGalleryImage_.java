/*
 * Supplies FragmentGalleryImage's view inflation, view lookup, click handling and "url" argument
 * injection as a subclass. During onCreate it swaps in its own notifier, so init_ registers this
 * fragment as listener and copies the url argument before the base onCreate runs. onCreateView
 * falls back to inflating fragment_gallery_image, and onViewCreated fires the notifier, whose
 * onViewChanged binds image, attaches the close listeners and calls initFragment. The builder puts
 * url into a Bundle that becomes the fragment's arguments.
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

public final class FragmentGalleryImage_ extends FragmentGalleryImage
    implements HasViews, OnViewChangedListener
{

    /**
     * Key the builder writes and injectFragmentArguments_ reads; both use the literal "url" rather
     * than this constant, so a rename must touch all three.
     */
    public static final String URL_ARG = "url";
    /**
     * Null before onCreateView and after onDestroyView, which makes internalFindViewById return
     * null in those windows.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FragmentGalleryImage_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // replaceNotifier makes this instance's notifier the static current one and returns the
        // old one, so registration in init_ lands here; the restore afterwards keeps other
        // fragments unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so url is already set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id)
    {
        // Unchecked cast: the caller's target type must match the found view, or a
        // ClassCastException follows at the assignment.
        return contentView_ != null ? (T)contentView_.findViewById(id) : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class may build the view itself; only a null result falls back to inflation,
        // with attachToRoot false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null)
            contentView_ = inflater.inflate(ru.quarorel.dpsorder.R.layout.fragment_gallery_image, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the root and image lets the old hierarchy be released while the fragment
        // instance lives on; both are bound again on the next onViewChanged.
        contentView_ = null;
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
        // Calls onViewChanged(this) through the listener registered in init_, only after
        // super.onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        // Tapping either the close control or the area under the image calls close(); each
        // listener is attached only if that id exists in the layout.
        image = (ImageView)hasViews.internalFindViewById(ru.quarorel.dpsorder.R.id.image);
        View view_close = hasViews.internalFindViewById(ru.quarorel.dpsorder.R.id.close);
        View view_underImage = hasViews.internalFindViewById(ru.quarorel.dpsorder.R.id.underImage);
        if (view_close != null)
            view_close.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    close();
                }

            });
        if (view_underImage != null)
            view_underImage.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    close();
                }

            });
        // Runs last so image and both listeners are in place first.
        initFragment();
    }

    private void injectFragmentArguments_()
    {
        Bundle args = getArguments();
        // Without arguments or a "url" key, url is left untouched.
        if (args != null)
            if (args.containsKey("url"))
                url = args.getString("url");
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentGalleryImage>
    {

        public FragmentGalleryImage build()
        {
            // Builds the subclass, since only it performs binding and argument injection.
            FragmentGalleryImage_ fragment = new FragmentGalleryImage_();
            fragment.setArguments(args);
            return fragment;
        }

        public FragmentBuilder_ url(String url)
        {
            // putString replaces an earlier value: url("a").url("b") leaves "b".
            args.putString("url", url);
            return this;
        }
    }
}
