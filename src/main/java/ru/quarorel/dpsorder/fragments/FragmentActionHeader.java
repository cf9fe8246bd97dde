/*
 * Shows one promotion as a slide header. Once the views are bound, it reads the promotion by id
 * from the local Realm store and loads its first picture into image_action with rounded corners.
 * It also puts the promotion's name into info_text. When no promotion matches the id, both views
 * stay as the layout defines them.
 */
package ru.quarorel.dpsorder.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionPicture;
import ru.quarorel.dpsorder.utils.Utils;

@EFragment(R.layout.fragment_action_in_slide)
public class FragmentActionHeader extends Fragment {

    /**
     * Set from the fragment arguments before the views are bound; a null id is passed straight to
     * getPromotion.
     */
    @FragmentArg
    Integer promotionId;

    @ViewById
    ImageView image_action;

    @ViewById
    TextView info_text;

    @AfterViews
    void initFragment() {

        Promotion action = RealmManager.getInstance().getPromotion(promotionId);

        if (action != null) {

            List<PromotionPicture> promoPictures = action.getPictures();

            Glide
                .with(getActivity())
                .load(promoPictures.isEmpty() ? null : promoPictures.get(0).getSrc())
                .transform(new Utils.RoundedCornersTransform(getContext(), 26, 1))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .thumbnail(1.0f)
                .centerCrop()
                .into(image_action);

            info_text.setText(action.getName());

            image_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (getActivity() instanceof ActivityMain) {

                    } else if (getActivity() instanceof ActivityBasket) {

                    }

                }
            });

        }

    }

}
