/*
 * Shows promotions as cards in a RecyclerView and opens a slide screen for one of them, either
 * when its card is tapped or when showPromotion is called with its id. Each card shows the
 * promotion name and a Glide-loaded image, taken from the thumbnail or else from the first
 * picture. The constructor used fixes the host: a Fragment whose activity is cast to ActivityMain,
 * or an Activity cast to ActivityBasket. The isActivity flag then picks that branch in both image
 * loading and navigation. Taps go from the ViewHolder through the shared listener to openAction,
 * which builds the slide fragment from the list position and hands it to the host.
 */
package ru.quarorel.dpsorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides_;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Utils;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> {

    /**
     * One listener instance is created per adapter and shared by every ViewHolder it creates.
     */
    private final ViewHolderListener viewHolderListener;
    private List<Promotion> data;

    private Activity activity;
    private Fragment fragment;

    /**
     * True only for the Activity constructor, where activity is set and fragment stays null; false
     * means the reverse, so code must branch on this flag before using either field.
     */
    private boolean isActivity;

    public PromoAdapter(Fragment fragment, List<Promotion> data) {
        this.data = data;
        viewHolderListener = new ViewHolderListenerImpl(fragment);
        this.fragment = fragment;
        this.isActivity = false;
    }

    public PromoAdapter(Activity activity, List<Promotion> data) {
        this.data = data;
        viewHolderListener = new ViewHolderListenerImpl(activity);
        this.activity = activity;
        this.isActivity = true;
    }

    /**
     * Compares the given id with each promotion's getId; every match calls openAction with the
     * index data.indexOf finds, so duplicate ids open the slide screen once per match and no match
     * does nothing.
     */
    public void showPromotion(int promotion) {
        for (Promotion promotionModel : data) {
            if (promotionModel.getId() == promotion) {
                openAction(data.indexOf(promotionModel));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.fragment_action_in_slide, parent, false);
        return new ViewHolder(view, viewHolderListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position argument is not passed on; onBind reads getAdapterPosition itself.
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * position is an index into data, not a promotion id, and goes to the slide fragment builder
     * as is.
     */
    private void openAction(int position) {

        FragmentActionSlides slide = FragmentActionSlides_
                .builder()
                .position(position)
                .build();

        // The fade is attached as the enter transition before the fragment is handed to the host,
        // so it is already in place when the host shows it: 600 ms, accelerate factor 2.
        Fade transition = new Fade();
        transition.setInterpolator(new AccelerateInterpolator(2f));
        transition.setDuration(600);
        slide.setEnterTransition(transition);

        // The cast must match the constructor used; a host of another type throws
        // ClassCastException, which is not caught here.
        if (isActivity) {
            ((ActivityBasket) activity).switchFragment(slide);
        } else {
            ((ActivityMain) fragment.getActivity()).switchFragment(slide, true);
        }
    }

    /**
     * Holds one card's title and image views and forwards taps on its card_view child to the
     * shared listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ViewHolderListener viewHolderListener;
        private TextView info_text;
        private ImageView image_action;

        public ViewHolder(View view, ViewHolderListener viewHolderListener) {
            super(view);
            image_action = view.findViewById(R.id.image_action);
            info_text = view.findViewById(R.id.info_text);
            this.viewHolderListener = viewHolderListener;
            // Only the card_view child takes clicks, so the view passed on in onClick is that
            // card, not the whole item view.
            view.findViewById(R.id.card_view).setOnClickListener(this);
        }

        void onBind() {
            // A NO_POSITION (-1) value here reaches data.get in setImage and ends in its catch.
            setImage(getAdapterPosition());
        }

        /**
         * Sets the title, then loads the thumbnail, falling back to the first picture when the
         * thumbnail is null or empty. An empty pictures list throws before the load starts, which
         * leaves the title set and shows no_image.
         */
        void setImage(final int position) {
            try {
                info_text.setText(data.get(position).getName());
                // Used only for the rounded-corners transform; the Activity branch takes the
                // application context, while the Fragment branch casts the fragment's context to
                // ActivityMain.
                Context mContext = isActivity ? ((ActivityBasket) activity).getApplicationContext() : ((ActivityMain) fragment.getContext());
                String imageUrl = data.get(position).getThumbnail();
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = data.get(position).getPictures().get(0).getSrc();
                }
                // Glide.with receives the host activity, so the request follows that activity's
                // lifecycle.
                Glide.with(isActivity ? (ActivityBasket) activity : (ActivityMain) fragment.getActivity())
                        .load(imageUrl)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Both load outcomes report to onLoadCompleted with this holder's
                                // image view and bound position; returning false lets Glide set
                                // the loaded image or the error drawable itself.
                                viewHolderListener.onLoadCompleted(image_action, position);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                viewHolderListener.onLoadCompleted(image_action, position);
                                return false;
                            }
                        })
                        .transform(new Utils.RoundedCornersTransform(mContext, 26, 1))
                        .error(R.drawable.no_image)
                        .centerCrop()
                        .into(image_action);

            } catch (Exception e) {
                // Any exception here, including index errors, is logged, the card shows no_image,
                // and binding goes on.
                e.printStackTrace();
                // Clearing cancels any earlier request on this view, so a late load from a
                // previous bind cannot replace no_image.
                Glide.clear(image_action);
                image_action.setImageResource(R.drawable.no_image);
            }
        }

        @Override
        public void onClick(View v) {
            // May be -1 if the item is clicked while a layout update is pending; then it is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            viewHolderListener.onItemClicked(v, position);
        }

    }


    /**
     * Contract between holders and the adapter: a call when an image finishes loading, and a call
     * on each click carrying the adapter position.
     */
    private interface ViewHolderListener {
        void onLoadCompleted(ImageView view, int position);

        void onItemClicked(View view, int position);
    }

    /**
     * onItemClicked goes through the adapter's openAction, so the adapter's own host and
     * isActivity decide where the slide screen opens.
     */
    public class ViewHolderListenerImpl implements ViewHolderListener {

        private Activity activityImpl;
        private boolean isActivity;

        private Fragment fragment;
        private AtomicBoolean enterTransitionStarted;

        ViewHolderListenerImpl(Fragment fragment) {
            this.fragment = fragment;
            this.enterTransitionStarted = new AtomicBoolean();
            isActivity = false;
        }

        ViewHolderListenerImpl(Activity context) {
            this.activityImpl = context;
            isActivity = true;
            this.enterTransitionStarted = new AtomicBoolean();
        }

        /**
         * Has an empty body, so load results trigger no further work.
         */
        @Override
        public void onLoadCompleted(ImageView view, int position) {
        }

        @Override
        public void onItemClicked(View view, int position) {
            openAction(position);
        }
    }
}
