/*
 * Adds view binding and argument injection to the photo dialog. onCreate reads the url argument
 * before the base class runs, and onCreateView keeps the root view. onViewCreated fires
 * onViewChanged, which binds the image, wires its tap to close and calls initFragment. builder()
 * stores the url under the key that the injection reads.
 */
package ru.quarorel.dpsorder.dialogs;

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

public final class DialogImage_
    extends DialogImage
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder and injectFragmentArguments_; it matches the name in the
     * base class's argument annotation.
     */
    public static final String URL_ARG = "url";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier slot is swapped so init_ registers this fragment on its own
        // notifier, then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to dialog_image when the base class returns no view, inflated unattached to
        // the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no detached views between onDestroyView and the next view.
        this.contentView_ = null;
        this.image = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogImage_.FragmentBuilder_ builder() {
        return new DialogImage_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        if (image!= null) {
            image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogImage_.this.close();
                }

            }
            );
        }
        // Runs after the image is bound, since it loads into that field.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // The callers pass the url in a plain Bundle set with setArguments.
        if (args_ != null) {
            // Without the key, url stays null.
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogImage_.FragmentBuilder_, DialogImage>
    {


        @Override
        public DialogImage build() {
            DialogImage_ fragment_ = new DialogImage_();
            // A new fragment per build, carrying the arguments set so far.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogImage_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

    }

}
