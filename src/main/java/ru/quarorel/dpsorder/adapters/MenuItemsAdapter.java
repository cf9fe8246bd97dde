/*
 * Builds a flat list of menu rows, inserting a header row before each run of dishes from one
 * category, and serves it to a RecyclerView with swipeable rows and sticky headers. Header and
 * dish rows share the Item type and are told apart by its header flag; the sticky-header callbacks
 * walk backwards through this list to find a row's header. On every bind, dish rows reload their
 * data from RealmManager by id, and their plus, minus and price taps change BasketModel. A tap
 * shows a counter on one row, and a 3-second timer tagged with a random token hides it; only the
 * newest token takes effect, after which the counter slides out once on the next bind.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuLabel;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

/**
 * Адаптер для списка элементов меню.
 */
public class MenuItemsAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements KmStickyListener {
	private static final int ITEM_VIEW_TYPE_HEADER = 1;
	private static final int ITEM_VIEW_TYPE_ITEM = 2;

	/**
	 * Rows in display order, filled only by buildItems, which appends without clearing, so a
	 * second call adds the rows again after the first set.
	 */
	private List<Item> values = new ArrayList<>();
	private Context mContext;
	private String searchQuery;

	/**
	 * Position whose counter panel is shown, or -1 for none; read by onBind and set by the price
	 * tap and hideCounter.
	 */
	private int addPricePosition = -1;

	/**
	 * Position whose counter should slide out on its next bind; onBind resets it to -1 after
	 * playing the animation once.
	 */
	private int returnAnimationPosition = -1;
	/**
	 * Token of the most recently started hide timer; older timers compare against it and do
	 * nothing.
	 */
	private String mSearchID = "";

	public MenuItemsAdapter(@NonNull Context context, @NonNull String searchQuery) {
		mContext = context;
		this.searchQuery = searchQuery;
	}

	/**
	 * Возвращает позицию в списке элементов, с которой начинается группа с данной категорий
	 * @param parentMenuId ID категории
	 * @return Позиция в списке или 0
	 */
	public int getScrollPosition(@NonNull Integer parentMenuId) {
		// Linear scan that looks up each row's menu item through RealmManager and returns the
		// first row whose parent menu equals the given id.
		for(int i = 0; i < values.size(); i++) {
			MenuCategoryItem menuCategoryItem = RealmManager.getInstance().getMenuItem(getItem(i).itemId);
			if(menuCategoryItem != null) {
				if(menuCategoryItem.getParentMenu() != null && menuCategoryItem.getParentMenu().equals(parentMenuId)) {
					return i;
				}
			}
		}
		// No match and an empty list both give 0, the same value as a match on the first row.
		return 0;
	}

	/**
	 * plus and minus differ only in the direction of the count animation; both restart the hide
	 * timer.
	 */
	private void plus(TextView countView, int pos) {
		onContainerClick(pos);
		YoYo.with(Techniques.SlideInDown)
				.duration(200)
				.playOn(countView);
	}

	private void minus(TextView countView, int pos) {
		onContainerClick(pos);
		YoYo.with(Techniques.SlideInUp)
				.duration(200)
				.playOn(countView);
	}

	/**
	 * Each call overwrites mSearchID, so earlier pending runnables fail the token check. For
	 * example, taps at 0 s and 2 s hide the counter at 5 s, not at 3 s.
	 */
	private void onContainerClick(int pos) {
		final String id = String.valueOf(UUID.randomUUID());
		mSearchID = id;
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideCounter(id, pos);
			}
		}, 3000);

	}

	private void hideCounter(String id, int pos) {
		if (!id.equals(mSearchID)) {
			return;
		}
		// Clears the shown counter and marks pos for the slide-out, then rebinds every row so
		// onBind sees both changes.
		addPricePosition = -1;
		returnAnimationPosition = pos;
		notifyDataSetChanged();
	}

	/**
	 * Возвращает ID категории первого элемента, не являющегося заголовком, начиная с данной позиции
	 */
	@Nullable
    public Integer getCurrentCategoryIdForItemAfter(int itemPosition) {
		// Skips header rows forward to the first dish row. For example, with rows [H0, D1, D2, H3,
		// D4] and itemPosition 3, pos becomes 4, header 3 is found, and its categoryId is
		// returned.
		int pos = itemPosition;
		while(pos < values.size() && getItem(pos).header) {
			pos++;
		}
		// Runs past the end when only headers follow itemPosition.
		if(pos >= values.size()) {
			return null;
		}
		int headerPos = getHeaderPositionForItem(pos);
		// A dish row with no header above it, from dishes that had no category at the top of the
		// list, gives null.
		if(headerPos < 0) {
			return null;
		}
		return getItem(headerPos).categoryId;
    }

	/**
	 * Возвращает элемент по данной позиции.
	 */
	private Item getItem(int position) {
		return values.get(position);
	}

	/**
	 * A header is added whenever the dish's category name differs from the previous one, so names,
	 * not ids, decide grouping. Dishes A(X), B(X), C(Y) give [H X, A, B, H Y, C], and X
	 * reappearing later gets a second header. A dish without a category joins the current group.
	 */
	public void buildItems(@NonNull List<MenuCategoryItem> items) {
		String currentCategoryName = null;
		for (MenuCategoryItem item : items) {
			MenuCategory category = RealmManager.getInstance().getMenuCategoryByDish(item.getId());
			if(category != null) {
				if(currentCategoryName == null || !currentCategoryName.equals(category.getName())) {
					currentCategoryName = category.getName();
					values.add(new Item(currentCategoryName, category.getId()));
				}
			}
			values.add(new Item(item.getId()));
		}
		notifyDataSetChanged();
	}

	/**
	 * Возвращает позицию заголовка, к которому относится данный элемент,
	 * или -1, если выше элемента заголовка нет.
	 * @param position Исходная позиция
	 * @return    Позиция заголовка
	 */
	@NonNull
	@Override
	public Integer getHeaderPositionForItem(@NonNull Integer position) {
		// The walk includes the starting position, so a header row returns its own position.
		for(int i = position; i >= 0; i--) {
			if(getItem(i).header) {
				return i;
			}
		}
		return -1;
	}

	@NonNull
	@Override
	public Integer getHeaderLayout(@NonNull Integer position) {
		return R.layout.title;
	}

	@Override
	public void bindHeaderData(@Nullable View header, @Nullable Integer position) {
		// The sticky header view is filled from the header row found for it, using the same field
		// as HeaderViewHolder.
		if(header != null && position != null) {
			Item item = getItem(position);
			if(item != null) {
				((TextView)header.findViewById(R.id.header)).setText(item.categoryName);
			}
			else {
				((TextView)header.findViewById(R.id.header)).setText("-");
			}
		}
	}

	@NonNull
	@Override
	public Boolean isHeader(@Nullable Integer position) {
		// A null position counts as a dish row rather than failing.
		if(position == null) return false;
		return getItem(position).header;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type comes only from the header flag, which pairs with the two layouts chosen
		// in onCreateViewHolder.
		return getItem(position).header ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTypeInt) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		RecyclerView.ViewHolder holder;
		if (viewTypeInt == ITEM_VIEW_TYPE_HEADER) {
			View view = layoutInflater.inflate(R.layout.title, parent, false);
			holder = new HeaderViewHolder(view);
		}
		else {
			View view = layoutInflater.inflate(R.layout.pizza_menu_items, parent, false);
			holder = new ItemViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		// Dispatches on the holder class created for the view type, so header rows never reach
		// ItemViewHolder.
		if(viewHolder instanceof HeaderViewHolder) {
			((HeaderViewHolder)viewHolder).bind(getItem(position));
		}
		else {
			((ItemViewHolder)viewHolder).onBind(position);
		}
	}

	@Override
	public int getItemCount() {
		return values.size();
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when rows are inserted above.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position){
		// Every dish layout uses the same swipe container id, looked up per bind in onBind.
		return R.id.swipe;
	}

	/**
	 * Header rows carry categoryName and categoryId; dish rows carry only itemId, which is null on
	 * headers.
	 */
	private static class Item {
		Integer itemId = null;
		String categoryName = null;
		Integer categoryId = null;
		final boolean header;

		Item(int id) {
			this.header = false;
			this.itemId = id;
		}

		Item(String categoryName, int categoryId) {
			this.header = true;
			this.categoryName = categoryName;
			this.categoryId = categoryId;
		}
	}

	private static class HeaderViewHolder extends RecyclerView.ViewHolder {
		TextView name;

		HeaderViewHolder(@NonNull View view) {
			super(view);
			name = (TextView)view.findViewById(R.id.header);
		}

		void bind(@Nullable Item item) {
			if(item != null) {
				name.setText(item.categoryName);
			}
		}
	}


	public class ItemViewHolder extends RecyclerView.ViewHolder{
		private TextView pizzaSize;
		private TextView label;
		private TextView label2;
		private TextView inCount;
		private ImageView image;
		private TextView description;
		private LinearLayout countContainer;
		private TextView intoBasket;
		private Button plus;
		private Button minus;
		SwipeLayout swipeLayout;
		ImageButton favorite;
		ImageView favoriteIcon;
		TextView count;
		private TextView price;
		private LinearLayout priceContainer;
		private TextView name;

		private View parent;
		private LinearLayout infoLayout;

		ItemViewHolder(@NonNull View view) {
			super(view);
			parent = view;
			name = (TextView) view.findViewById(R.id.pizzaName);
			pizzaSize = (TextView) view.findViewById(R.id.pizzaSize);
			label = (TextView) view.findViewById(R.id.label);
			label2 = (TextView) view.findViewById(R.id.label2);
			inCount = (TextView) view.findViewById(R.id.in_count);
			image = (ImageView) view.findViewById(R.id.image);
			price = (TextView) view.findViewById(R.id.pizzaPrice);
			description = (TextView) view.findViewById(R.id.description);
			priceContainer = (LinearLayout) view.findViewById(R.id.price_conteiner);
			countContainer = (LinearLayout) view.findViewById(R.id.countLayout);
			intoBasket = (TextView) view.findViewById(R.id.into_busket);
			infoLayout = (LinearLayout)view.findViewById(R.id.info_la);
			favorite = (ImageButton) view.findViewById(R.id.imageLike);
			favoriteIcon = (ImageView) view.findViewById(R.id.fav_icon);
			plus = (Button) view.findViewById(R.id.plus);
			minus = (Button) view.findViewById(R.id.minus);
			count = (TextView) view.findViewById(R.id.count);
		}

		/**
		 * Rebinds every part of the row and reattaches all click listeners, then reports a product
		 * view to analytics, which requires mContext to be a BaseDPSOrderActivity. If the menu
		 * item is missing, the views keep whatever the recycled holder showed before.
		 */
		void onBind(int position) {
			swipeLayout = (SwipeLayout)parent.findViewById(getSwipeLayoutResourceId(position));
			boolean animateReturning = (returnAnimationPosition == position);
			MenuCategoryItem e = RealmManager.getInstance().getMenuItem(getItem(position).itemId);

			if (e != null) {
				int c = BasketModel.getInstance().getProductCount(e.getId(), null, false, null, null, null);
				count.setText(String.valueOf(c));
				inCount.setText(mContext.getString(R.string.piece, c));
				// A zero count shows the "into basket" prompt; any other count shows the piece
				// count instead.
				if (c != 0) {
					intoBasket.setVisibility(View.GONE);
					inCount.setVisibility(View.VISIBLE);
				} else {
					intoBasket.setVisibility(View.VISIBLE);
					inCount.setVisibility(View.GONE);
				}

				// The chosen row slides its counter up. The returning row instead shows the price
				// and slides the counter out, and the flag is reset so only this first bind
				// animates. Other rows just hide the counter.
				if (addPricePosition == position) {
					countContainer.setVisibility(View.VISIBLE);
					YoYo.with(Techniques.SlideInUp)
							.duration(150)
							.playOn(countContainer);
				} else {
					if(animateReturning) {
						priceContainer.setVisibility(View.VISIBLE);
						YoYo.with(Techniques.SlideOutDown)
								.duration(150)
								.playOn(countContainer);
						returnAnimationPosition = -1;
					}
					else {
						countContainer.setVisibility(View.GONE);
						priceContainer.setVisibility(View.VISIBLE);
					}
				}

				List<MenuLabel> labels = e.getLabels();
				if (!Utils.isEmpty(labels)) {

					MenuLabel label0 = labels.get(0);
					if (label0 != null) {
						int mark1Len = label0.realmGet$text().length();
						// Label text longer than 11 characters gets the drawable from
						// Utils.getLabelDrawable. Shorter text gets label_background tinted
						// through Color.parseColor, which throws IllegalArgumentException on an
						// unparseable colour string.
						if(mark1Len > 11) {
							label.setBackground(Utils.getLabelDrawable(mContext, label0.realmGet$backgroundColor()));
						}
						else {
							label.setBackground(mContext.getResources().getDrawable(R.drawable.label_background));
							((GradientDrawable)label.getBackground()).setColor(Color.parseColor(label0.realmGet$backgroundColor()));
						}

						label.setTextColor(Color.parseColor(label0.realmGet$textColor()));
						label.setText(label0.realmGet$text());
						label.setVisibility(View.VISIBLE);

						if (labels.size() > 1) {
							MenuLabel label1 = labels.get(1);
							if(label1 != null) {
								int mark2Len = label1.realmGet$text().length();
								// The combined length of both labels decides the style. For
								// example, 5 + 5 = 10 > 9 switches the second label to
								// getLabelDrawable, and the first as well if its length is above
								// 8, while 4 + 4 = 8 keeps the tinted backgrounds.
								if(mark1Len+mark2Len > 9) {
									label2.setBackground(Utils.getLabelDrawable(mContext, label1.realmGet$backgroundColor()));
									if(mark1Len > 8) {
										label.setBackground(Utils.getLabelDrawable(mContext, label0.realmGet$backgroundColor()));
									}
								}
								else {
									label2.setBackground(mContext.getResources().getDrawable(R.drawable.label_background));
									((GradientDrawable)label2.getBackground()).setColor(Color.parseColor(label1.realmGet$backgroundColor()));
								}
								label2.setTextColor(Color.parseColor(label1.realmGet$textColor()));
								label2.setText(label1.realmGet$text());
								label2.setVisibility(View.VISIBLE);
							}
						} else {
							// With exactly one label, the second slot stays invisible so it still
							// takes up its space.
							label2.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					label.setVisibility(View.INVISIBLE);
					label2.setVisibility(View.INVISIBLE);
				}

				plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count is re-read at click time because the bound value may be stale.
						// With minOrder 3, count 0 adds 3, which meets the minimum at once, and
						// count 3 adds 1.
						int c = BasketModel.getInstance().getProductCount(e.getId(), null, false, null, null, null);
						BasketProductModel product = new BasketProductModel(e.getId());
						if (c < e.getMinOrder()) {
							product.setCount(e.getMinOrder() - c);
						}
						else product.setCount(1);

						BasketModel.getInstance().addProduct(product);
						count.setText(String.valueOf(BasketModel.getInstance().getProductCount(e.getId(), null, false, null, null, null)));
						plus(count, position);
					}
				});

				minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BasketProductModel product = new BasketProductModel(e.getId());
						int c = BasketModel.getInstance().getProductCount(product);
						// Shadows the bound item with a fresh lookup by the product's menu id; if
						// the lookup fails, nothing is removed and only the display refreshes.
						MenuCategoryItem e = RealmManager.getInstance().getMenuItem(product.getMenuItemId());
						if (e != null) {
							// With minOrder 2, count 3 calls removeProduct, while count 2 or less
							// calls removeProductFully with the count set to minOrder.
							if (c > e.getMinOrder()) {
								BasketModel.getInstance().removeProduct(product);
							} else {
								product.setCount(e.getMinOrder());
								BasketModel.getInstance().removeProductFully(product);
							}
						}
						c = BasketModel.getInstance().getProductCount(product);
						count.setText(String.valueOf(c));
						minus(count, position);
					}
				});

				name.setText(e.getName());

				String imageSrc = e.getSrc();
				// Uses the item's own image first, then its category's image, then the no_image
				// placeholder; relative paths are appended to a fixed host prefix.
				if (TextUtils.isEmpty(imageSrc)) {
					String defaultImageSrc =
							RealmManager.getInstance().getMenuCategoryImage(e.getParentMenu());
					if (TextUtils.isEmpty(defaultImageSrc)) {
						Glide.with(mContext)
								.load(android.R.color.transparent)
								.placeholder(R.drawable.no_image)
								.error(R.drawable.no_image)
								.dontAnimate()
								.into(image);
					} else {
						Glide.with(mContext)
								.load("https://shop.example" + defaultImageSrc)
								.placeholder(R.drawable.no_image)
								.error(R.drawable.no_image)
								.dontAnimate()
								.into(image);
					}
				} else {
					Glide.with(mContext)
							.load("https://shop.example" + e.getSrc())
							.placeholder(R.drawable.no_image)
							.error(R.drawable.no_image)
							.dontAnimate()
							.into(image);
				}

				// Opens the product screen with this item's id and the search query the adapter
				// was created with.
				infoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityProductInfo_.IntentBuilder_ intent = ActivityProductInfo_
								.intent(mContext)
								.id(e.getId());
						intent.searchText(searchQuery);
						intent.start();
					}
				});

				priceContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BasketProductModel product = new BasketProductModel(e.getId());
						int c = BasketModel.getInstance().getProductCount(product);

						// Dishes with ingredients, cooking options or more than one option open a
						// dialog on ActivityMain_, so mContext must be that activity here. The
						// dialog gets the amount missing up to minOrder, or minOrder itself: with
						// minOrder 2, count 0 gives 2 and count 5 gives 2.
						if((e.getIngredients() != null && e.getIngredients().size() != 0)
								|| (e.getCookingOptions() != null && e.getCookingOptions().size() != 0)
								|| e.getOptions().size() > 1) {
							int cnt = e.getMinOrder() - c;
							if(cnt > 0) {
								((ActivityMain_)mContext).onDialogOpen(e.getId(), cnt);
							}
							else {
								((ActivityMain_)mContext).onDialogOpen(e.getId(), e.getMinOrder());
							}
							return;
						}


						// Only an empty basket entry is seeded with minOrder; an existing count is
						// left as it is and just shown.
						if(c == 0) {
							int cnt = e.getMinOrder();
							product.setCount(cnt);
							BasketModel.getInstance().addProduct(product);
							count.setText(String.valueOf(cnt));
						}
						// Set before notifyDataSetChanged so the rebind slides this row's counter
						// in; the swipe is then closed and the hide timer started.
						addPricePosition = position;
						notifyDataSetChanged();
						swipeLayout.close(true);
						onContainerClick(position);
					}
				});

				favorite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If the current category is flagged as favourites, the whole menu reloads
						// so the list matches the new state; otherwise only this row's icons
						// change to match the stored flag.
						Settings.setIsFavorite(e.getId());
						if(Settings.category != null) {
							MenuCategory category = RealmManager.getInstance().getMenuCategory(Settings.category.getId());
							if(category != null && category.getFavorites() != null && category.getFavorites()) {
								((ActivityMain_)mContext).reloadMenu();
								return;
							}
						}
						if(Settings.getIsFavorite(e.getId())) {
							favoriteIcon.setVisibility(View.VISIBLE);
							YoYo.with(Techniques.Tada)
									.duration(300)
									.playOn(favoriteIcon);
							favorite.setImageResource(R.drawable.ic_fav_pressed);
						} else {
							favoriteIcon.setVisibility(View.GONE);
							favorite.setImageResource(R.drawable.ic_fav_normal);
						}
					}
				});

				// The initial icon state comes from Settings on every bind, so recycled rows never
				// keep another item's favourite state.
				if(Settings.getIsFavorite(e.getId())) {
					favoriteIcon.setVisibility(View.VISIBLE);
					favorite.setImageResource(R.drawable.ic_fav_pressed);
				} else {
					favoriteIcon.setVisibility(View.GONE);
					favorite.setImageResource(R.drawable.ic_fav_normal);
				}

				pizzaSize.setText(e.getSizeName());
				description.setText(e.getDescription());

				// A null price shows an empty string instead of a number.
				Double productPrice = e.getPrice();
				if (productPrice != null) {
					price.setText(Utils.doubleToFormattedString(productPrice));
				} else {
					price.setText("");
				}

				((BaseDPSOrderActivity)mContext).trackProductView(
						e.getProduct(),
						AnalyticsProductWhere.GLOBAL_MENU,
						position);
			}
		}
	}
}
