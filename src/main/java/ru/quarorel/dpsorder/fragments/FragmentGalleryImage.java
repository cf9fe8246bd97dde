/*
 * Displays one gallery image from the url argument with Glide, and closes the surrounding
 * DialogMultipleImage_ when the close button or the area under the image is tapped.
 */
package ru.quarorel.dpsorder.fragments;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogMultipleImage_;

@EFragment(R.layout.fragment_gallery_image)
public class FragmentGalleryImage extends Fragment {

    @FragmentArg
    String url;

    @ViewById
    ImageView image;

    @AfterViews
    void initFragment() {
        // The same no_image drawable is shown while loading and on failure, and dontAnimate turns
        // off Glide's fade-in.
        Glide.with(getActivity()).load(url).
                placeholder(R.drawable.no_image).dontAnimate().error(R.drawable.no_image).into(image);
    }

    @Click({R.id.close, R.id.underImage})
    void close() {
        // Closes only when the parent fragment is a DialogMultipleImage_; hosted anywhere else the
        // click does nothing.
        if (getParentFragment() instanceof DialogMultipleImage_) {
            ((DialogMultipleImage_) getParentFragment()).dismiss();
        }
    }
}
