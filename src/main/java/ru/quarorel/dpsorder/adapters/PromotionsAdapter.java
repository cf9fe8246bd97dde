/*
 * Lists promotions as item_event cards in a RecyclerView and opens a screen for one of them when
 * its card is tapped. Binding sets the title, then loads the thumbnail, or else the first picture,
 * through Glide with rounded corners and the no_image error drawable, and sets the image's
 * transition name. A tap reaches ViewHolderListenerImpl, which picks the screen from the
 * promotion's flags. A stock opens the slide fragment at the tapped list position, and an event
 * opens the news fragment with the promotion id. Navigation casts the host fragment's activity to
 * ActivityMain.
 */
package ru.quarorel.dpsorder.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides_;
import ru.quarorel.dpsorder.fragments.FragmentNews_;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Utils;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.ViewHolder> {

    /**
     * One listener instance is shared by every holder this adapter creates.
     */
    private final ViewHolderListener viewHolderListener;

    private Fragment fragment;

    /**
     * Has no access modifier, so code in the same package can reach it; binds and clicks index it
     * by adapter position, so positions are only valid against its current contents.
     */
    List<Promotion> data;

    public PromotionsAdapter(Fragment context, List<Promotion> data) {
        this.data = data;
        viewHolderListener = new ViewHolderListenerImpl(context);
        this.fragment = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
        return new ViewHolder(view, viewHolderListener);
    }

    @Override
    public void onBindViewHolder(PromotionsAdapter.ViewHolder holder, int position) {
        // onBind reads getAdapterPosition instead of the position argument.
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private interface ViewHolderListener {
        void onLoadCompleted(ImageView view, int position);

        void onItemClicked(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ViewHolderListener viewHolderListener;
        private TextView info_text;
        private ImageView image_action;

        public ViewHolder(View view, ViewHolderListener viewHolderListener) {
            super(view);
            image_action = view.findViewById(R.id.image);
            info_text = view.findViewById(R.id.title_event);
            this.viewHolderListener = viewHolderListener;
            // Taps are taken on the card_view child only.
            view.findViewById(R.id.card_view).setOnClickListener(this);

        }

        void onBind() {

            setImage(getAdapterPosition());

            // Runs after setImage, so on API 21 and above the title-based transition name set
            // there is replaced by an empty string.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                image_action.setTransitionName("");
            }

        }

        @Override
        public void onClick(View v) {
            // Taps made while a layout update is pending give NO_POSITION and are dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                viewHolderListener.onItemClicked(v, getAdapterPosition());
            }
        }

        /**
         * There is no exception handling here. With no thumbnail and an empty pictures list,
         * the empty thumbnail URL is loaded and Glide shows no_image.
         */
        void setImage(final int position) {


            info_text.setText(data.get(position).getName());

            String imageUrl = data.get(position).getThumbnail();

            // The first picture replaces the thumbnail only when the thumbnail is null or empty
            // and the list has an entry; getPictures must not return null here, or isEmpty throws.
            if (TextUtils.isEmpty(imageUrl) && !data.get(position).getPictures().isEmpty()) {
                imageUrl = data.get(position).getPictures().get(0).getSrc();
            }

            // Requests are tied to the host fragment's activity and its lifecycle.
            Glide.with(fragment.getActivity())
                    .load(imageUrl)

                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target, boolean isFirstResource) {
                            // Both outcomes call onLoadCompleted, which has an empty body in
                            // ViewHolderListenerImpl; returning false keeps Glide's own handling
                            // of the image or the error drawable.
                            viewHolderListener.onLoadCompleted(image_action, position);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            viewHolderListener.onLoadCompleted(image_action, position);
                            return false;
                        }
                    })
                    .transform(new Utils.RoundedCornersTransform(fragment.getContext(), 26, 1))
                    .error(R.drawable.no_image)

                    .centerCrop()
                    .into(image_action);

            // The name is the title just set on info_text; for example, a promotion named "Lunch"
            // gives the image the transition name "Lunch".
            ViewCompat.setTransitionName(image_action, info_text.getText().toString());

        }
    }

    public class ViewHolderListenerImpl implements ViewHolderListener {

        private Fragment fragment;
        private AtomicBoolean enterTransitionStarted;

        ViewHolderListenerImpl(Fragment fragment) {
            this.fragment = fragment;
            this.enterTransitionStarted = new AtomicBoolean();
        }

        @Override
        public void onLoadCompleted(ImageView view, int position) {
        }

        @Override
        public void onItemClicked(View view, int position) {

            // isStock is checked first, so a promotion that is both a stock and an event opens the
            // slides, and one that is neither makes the tap do nothing. The slides get the list
            // position (the third card passes 2), while the news screen gets getId.
            if (data.get(position).isStock()) {
                ((ActivityMain) fragment.getActivity()).switchFragment(FragmentActionSlides_
                        .builder()
                        .position(position)
                        .build(), true);
            } else if (data.get(position).isEvent()) {
                ((ActivityMain) fragment.getActivity()).switchFragment(FragmentNews_
                        .builder()
                        .promotionId(data.get(position).getId())
                        .build(), true);
            }
        }
    }
}
