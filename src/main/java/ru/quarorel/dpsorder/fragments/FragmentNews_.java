/*
 * Binds FragmentNews to its layout. FragmentBuilder_ writes promotionId and transition_name into
 * the arguments, and onCreate copies them into the fields. onCreateView inflates fragment_news,
 * and onViewCreated triggers onViewChanged, which looks up each view field, attaches the two click
 * handlers and calls initFragment last. onDestroyView clears every view reference. Instances
 * should come from builder() so the arguments exist before onCreate reads them.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentNews_
    extends FragmentNews
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes and injectFragmentArguments_ reads under these same keys, so they must
     * stay equal.
     */
    public final static String PROMOTION_ID_ARG = "promotionId";
    public final static String TRANSITION_NAME_ARG = "transition_name";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current only while init_ runs, so init_ registers the
        // fragment with its own notifier; afterwards, whatever notifier was current before is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups work only while
        // contentView_ is set.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; fragment_news is inflated only when
        // super returns null, and attachToRoot is false because the fragment manager adds the
        // view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references means a later view lifecycle rebinds every field in
        // onViewChanged.
        contentView_ = null;
        main_container = null;
        title = null;
        description = null;
        no_action_single_text = null;
        container_single = null;
        view_for_single = null;
        image = null;
        no_action_multi = null;
        no_action_single = null;
        gradient = null;
        scrollViewNews = null;
        frameLayout = null;
        contact = null;
        contact_container = null;
        contact_rest = null;
        swipe_close = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after onCreateView has set contentView_, so internalFindViewById can resolve the
        // ids in onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentNews_.FragmentBuilder_ builder() {
        return new FragmentNews_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        main_container = ((View) hasViews.internalFindViewById(R.id.main_container));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        no_action_single_text = ((TextView) hasViews.internalFindViewById(R.id.no_action_single_text));
        container_single = ((View) hasViews.internalFindViewById(R.id.container_single));
        view_for_single = ((View) hasViews.internalFindViewById(R.id.view_for_single));
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        no_action_multi = ((View) hasViews.internalFindViewById(R.id.no_action_multi));
        no_action_single = ((View) hasViews.internalFindViewById(R.id.no_action_single));
        gradient = ((View) hasViews.internalFindViewById(R.id.gradient));
        scrollViewNews = ((ScrollView) hasViews.internalFindViewById(R.id.scrollViewNews));
        frameLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.frameLayout));
        contact = ((TextView) hasViews.internalFindViewById(R.id.contact));
        contact_container = ((View) hasViews.internalFindViewById(R.id.contact_container));
        contact_rest = ((TextView) hasViews.internalFindViewById(R.id.contact_rest));
        swipe_close = ((ImageView) hasViews.internalFindViewById(R.id.swipe_close));
        {
            View view = ((View) hasViews.internalFindViewById(R.id.swipe_close));
            // Click handlers are attached only when the view exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentNews_.this.close();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.internalFindViewById(R.id.image));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentNews_.this.image();
                    }

                }
                );
            }
        }
        // Runs last, so initFragment sees every field already bound.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Keys absent from the bundle leave the fields at their current values, which are null
            // for a fresh instance.
            if (args.containsKey(PROMOTION_ID_ARG)) {
                // The builder stores the id with putSerializable, so it is read back as a
                // Serializable and cast to Integer.
                promotionId = ((Integer) args.getSerializable(PROMOTION_ID_ARG));
            }
            if (args.containsKey(TRANSITION_NAME_ARG)) {
                transition_name = args.getString(TRANSITION_NAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentNews_.FragmentBuilder_, FragmentNews>
    {


        @Override
        public FragmentNews build() {
            // Uses the bundle filled by the chained setters on the builder, so the setters must be
            // called before build.
            FragmentNews_ fragment_ = new FragmentNews_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentNews_.FragmentBuilder_ promotionId(Integer promotionId) {
            args.putSerializable(PROMOTION_ID_ARG, promotionId);
            return this;
        }

        public FragmentNews_.FragmentBuilder_ transition_name(String transition_name) {
            args.putString(TRANSITION_NAME_ARG, transition_name);
            return this;
        }

    }

}
