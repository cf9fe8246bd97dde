/*
 * Shows one picture fetched by Glide from the url fragment argument into the bound ImageView,
 * without animation, using the no_image drawable as placeholder while loading and in place of the
 * picture when loading fails.
 */
package ru.quarorel.dpsorder.fragments;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;

@EFragment(R.layout.image_fragment)
public class FragmentImage extends Fragment {

    @ViewById
    ImageView image;

    @FragmentArg
    String url;

    @AfterViews
    void initFragment() {
        Glide.with(getActivity()).load(url).placeholder(R.drawable.no_image).dontAnimate().error(R.drawable.no_image).into(image);
    }
}
