/*
 * Represents one basket line: a dish id, the chosen option and cooking option, extra ingredients,
 * a quantity, a promotion flag and a stored price. Size, option price, calorie text, ingredient
 * prices and category are looked up through the RealmManager singleton on every call, so they
 * reflect what Realm holds at that moment. getProduct turns a line into an analytics ecommerce
 * Product and uses getCurrentID as its id. The nested Builder collects optional filter values and
 * matches lines in a list; any filter field left null matches every line.
 */
package ru.quarorel.dpsorder.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.analytics.ecommerce.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.utils.Utils;

public class BasketProductModel {
	private int menuItemId;
	private Integer menuItemOptionId = null;
	private int count = 0;
	private boolean isPromotion = false; // акция
	/**
	 * Ingredient entries in the order they were added. Duplicates are possible because
	 * addIngredientId appends without checking.
	 */
	private List<BasketProductIngredientModel> ingredientsIds = new ArrayList<>();
	private Integer cookingOptionId = null;
	/**
	 * Price set from outside through setPrice, null until then. getTotalWithPromotions builds on
	 * it, while getPriceWithIngredients reads option prices from Realm instead.
	 */
	private Double price = null;

	private BasketProductModel() {}

	/**
	 * Fills the option and cooking option from the dish defaults in Realm. If no default exists,
	 * that id stays null, and getSize, getOptionPrice and getPriceWithIngredients then return
	 * null.
	 */
	public  BasketProductModel(int menuItemId) {
		this.menuItemId = menuItemId;
		MenuItemOptions defaultMIO = RealmManager.getInstance().getMenuItemDefaultOptionByDish(menuItemId);
		MenuItemCookingOption defaultMICO = RealmManager.getInstance().getMenuItemDefaultCookingOptionByDish(menuItemId);
		if (defaultMIO != null) menuItemOptionId = defaultMIO.getId();
		if (defaultMICO != null) cookingOptionId = defaultMICO.getId();
	}

	/**
	 * Copies every field, but ingredientsIds refers to the same list object, so adding or removing
	 * ingredients on the copy also changes the original.
	 */
	public BasketProductModel(BasketProductModel productModel) {
		this.menuItemId = productModel.menuItemId;
		this.menuItemOptionId = productModel.menuItemOptionId;
		this.count = productModel.count;
		this.isPromotion = productModel.isPromotion;
		this.ingredientsIds = productModel.ingredientsIds;
		this.cookingOptionId = productModel.cookingOptionId;
		this.price = productModel.price;
	}

	public int getMenuItemId() {
		return menuItemId;
	}

	public Integer getMenuItemOptionId() {
		return menuItemOptionId;
	}

	public void setMenuItemOptionId(Integer menuItemOptionId) {
		this.menuItemOptionId = menuItemOptionId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void add() {
		this.count++;
	}

	public void add(int count) {
		this.count += count;
	}

	public void remove() {
		this.remove(1);
	}

	/**
	 * Clamps at zero. With count 3, remove(5) sets 0 instead of -2, and remove(2) leaves 1.
	 */
	public void remove(int count) {
		if (this.count > count)	this.count -= count;
		else this.count = 0;
	}

	public boolean isPromotion() {
		return isPromotion;
	}

	public void setPromotion(boolean promotion) {
		isPromotion = promotion;
	}

	/**
	 * Linear search that returns the first ingredient entry with this id, or null when none
	 * matches.
	 */
	public BasketProductIngredientModel getIngredient(int id) {
		for (BasketProductIngredientModel ingredient : ingredientsIds) {
			if (ingredient.getId() == id) {
				return ingredient;
			}
		}
		return null;
	}

	public List<BasketProductIngredientModel> getIngredientsIds() {
		return ingredientsIds;
	}

	public void addIngredientId(int ingredientId) {
		this.ingredientsIds.add(new BasketProductIngredientModel(ingredientId));
	}

	/**
	 * Removes only the first entry with this id and skips null entries. If the id is absent, the
	 * list is unchanged.
	 */
	public void removeIngredientId(int ingredientId) {
		Iterator<BasketProductIngredientModel> iterator = ingredientsIds.iterator();
		while (iterator.hasNext()) {
			BasketProductIngredientModel ingredient = iterator.next();
			if (ingredient != null && ingredient.getId() ==  ingredientId) {
				iterator.remove();
				break;
			}
		}
	}

	@Nullable
	public Integer getCookingOptionId() {
		return cookingOptionId;
	}

	public void setCookingOptionId(Integer cookingOptionId) {
		this.cookingOptionId = cookingOptionId;
	}

	/**
	 * Resolves the option name from Realm on each call. Returns null when no option is chosen or
	 * the option is not found.
	 */
	@Nullable
	public String getSize() {
		if (menuItemOptionId == null) return null;

		MenuItemOptions menuItemOption = RealmManager.getInstance().getMenuItemOption(menuItemOptionId);
		return (menuItemOption == null) ? null : menuItemOption.getName();
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	@Nullable
	public Double getOptionPrice() {
		if (menuItemOptionId == null) return null;

		MenuItemOptions menuItemOption = RealmManager.getInstance().getMenuItemOption(menuItemOptionId);
		return (menuItemOption == null) ? null : menuItemOption.getPrice();
	}

	/**
	 * Returns the option price plus the Realm prices of all ingredients. It is null whenever the
	 * option price is unknown, even if the ingredients have prices. Example: option 250.0 with
	 * ingredients at 30.0 and 20.0 gives 300.0.
	 */
	@Nullable
	public Double getPriceWithIngredients() {
		Double s = getOptionPrice();
		double i = getIngredientsPrice();

		if (s == null) return null;
		return s + i;
	}

	/**
	 * Adds the prices reported by the ingredient entries themselves to the stored price, not their
	 * Realm prices. Returns null when price was never set. Example: price 199.0 with one entry at
	 * 40.0 gives 239.0.
	 */
	@Nullable
	public Double getTotalWithPromotions() {
		Double price = getPrice();
		double ingredients = 0;
		for (BasketProductIngredientModel i : ingredientsIds) {
			ingredients += i.getPrice();
		}


		return (price == null) ? null : price + ingredients;
	}

	/**
	 * Sums the Realm prices of the ingredients. An ingredient missing from Realm, or one without a
	 * price, counts as zero, so an empty list gives 0.
	 */
	public double getIngredientsPrice() {
		double ret = 0;
		for (BasketProductIngredientModel id : ingredientsIds) {
			MenuItemIngredient ingredient = RealmManager.getInstance().getMenuItemIngredient(id.getId());
			if (ingredient != null && ingredient.getPrice() != null) {
				ret += ingredient.getPrice();
			}
		}
		return ret;
	}

	/**
	 * Builds a key from the dish, option and ingredient ids, with no separators between the parts.
	 * The cooking option and the promotion flag are not included. Example: dish 12, option 3 and
	 * ingredients 5 and 7 give "id=12var=3ingrs=5_7_".
	 */
	private String getCurrentID() {
		StringBuilder id = new StringBuilder()
				.append("id=")
				.append(menuItemId);

		if (menuItemOptionId != null) {
			id.append("var=").append(menuItemOptionId);
		}
		if (!Utils.isEmpty(ingredientsIds)) {
			id.append("ingrs=");
			for (BasketProductIngredientModel in : ingredientsIds) {
				id.append(in.getId()).append("_");
			}
		}

		return id.toString();
	}

	/**
	 * The Product name is the dish id as text. Price and category are set only when Realm can
	 * provide them; otherwise they are left unset.
	 */
	public Product getProduct() {
		Product product = new Product()
				.setId(getCurrentID())
				.setName(String.valueOf(menuItemId))
				.setQuantity(count);

		Double priceWithIngredients = getPriceWithIngredients();
		if (priceWithIngredients != null) {
			product.setPrice(priceWithIngredients);
		}

		MenuCategory category = RealmManager.getInstance().getMenuCategoryByDish(menuItemId);
		if (category != null) {
			product.setCategory(category.getName());
		}

		return product;
	}

	/**
	 * Takes the calorie text from the chosen option, or from the dish when no option is set.
	 * Returns an empty string when that Realm record is missing.
	 */
	@NonNull
	public String getCalorie() {
		if (menuItemOptionId == null) {
			MenuCategoryItem item = RealmManager.getInstance().getMenuItem(menuItemId);
			return item != null ? item.getCalorie() : "";
		} else {
			MenuItemOptions optionOld = RealmManager.getInstance().getMenuItemOption(menuItemOptionId);
			return optionOld != null ? optionOld.getCalorie() : "";
		}
	}

	/**
	 * Two lines are equal when the dish, option, promotion flag, ingredient list (compared element
	 * by element, in order) and cooking option match. Count and price are ignored, so lines that
	 * differ only in quantity or price compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (!(o instanceof BasketProductModel)) return false;

		BasketProductModel basketProductModel = (BasketProductModel) o;
		if (this.menuItemId != basketProductModel.menuItemId) return false;
		// Null-safe comparison: the ids match when both are null or both hold equal values. The
		// ingredient and cooking option checks below follow the same pattern.
		if (this.menuItemOptionId == null && basketProductModel.menuItemOptionId != null ||
				this.menuItemOptionId != null && basketProductModel.menuItemOptionId == null ||
				this.menuItemOptionId != null && !this.menuItemOptionId.equals(basketProductModel.menuItemOptionId))
			return false;
		if (this.isPromotion != basketProductModel.isPromotion) return false;
		if (this.ingredientsIds == null && basketProductModel.ingredientsIds != null ||
				this.ingredientsIds != null && basketProductModel.ingredientsIds == null ||
				this.ingredientsIds != null && !this.ingredientsIds.equals(basketProductModel.ingredientsIds))
			return false;
		if (this.cookingOptionId == null && basketProductModel.cookingOptionId != null ||
				this.cookingOptionId != null && basketProductModel.cookingOptionId == null ||
				this.cookingOptionId != null && !this.cookingOptionId.equals(basketProductModel.cookingOptionId))
			return false;

		return true;
	}

	/**
	 * Filter over basket lines. Each setter narrows the match, and a field left null is not
	 * checked at all.
	 */
	static class Builder {
		private Integer menuItemId = null;
		private Integer menuItemOptionId = null; //нулюбельные поля, тк они не обязательные для поиска продукта, а из-за типа int они не будут нулюбельные
		private Boolean isPromotion = null;
		private List<BasketProductIngredientModel> ingredientsIds = null;
		private Integer cookingOptionId = null;
		private String size = null;

		Builder menuItem(Integer menuItemId) {
			this.menuItemId = menuItemId;
			return this;
		}

		Builder menuItemOption(Integer menuItemOptionId) {
			this.menuItemOptionId = menuItemOptionId;
			return this;
		}

		Builder promotion(Boolean isPromotion) {
			this.isPromotion = isPromotion;
			return this;
		}

		Builder ingredients(List<BasketProductIngredientModel> ingredientsIds) {
			this.ingredientsIds = ingredientsIds;
			return this;
		}

		Builder cookingOption(Integer cookingOptionId) {
			this.cookingOptionId = cookingOptionId;
			return this;
		}

		Builder size(String size) {
			this.size = size;
			return this;
		}

		/**
		 * Works on a copy, so the list passed in is never modified. Removing through the iterator
		 * avoids a ConcurrentModificationException while looping.
		 */
		List<BasketProductModel> all(List<BasketProductModel> basketProducts) {
			List<BasketProductModel> ret = new ArrayList<>(basketProducts);

			Iterator<BasketProductModel> iterator = ret.iterator();
			while (iterator.hasNext()) {
				BasketProductModel basketProductModel = iterator.next();

				// Comparing an Integer with an int unboxes the filter value, so this compares
				// values, not references.
				if (this.menuItemId != null && this.menuItemId != basketProductModel.menuItemId) {
					iterator.remove();
					continue;
				}
				if (this.menuItemOptionId != null && !this.menuItemOptionId.equals(basketProductModel.menuItemOptionId)) {
					iterator.remove();
					continue;
				}
				if (this.isPromotion != null && this.isPromotion != basketProductModel.isPromotion) {
					iterator.remove();
					continue;
				}
				// Matches when the sizes are equal and every entry of the line also occurs in the
				// filter list, so order does not matter. An empty filter list matches only lines
				// without ingredients.
				if (this.ingredientsIds != null && (this.ingredientsIds.size() != basketProductModel.ingredientsIds.size() || !this.ingredientsIds.containsAll(basketProductModel.ingredientsIds))) {
					iterator.remove();
					continue;
				}
				if (this.cookingOptionId != null && !this.cookingOptionId.equals(basketProductModel.cookingOptionId)) {
					iterator.remove();
					continue;
				}
				// Size is compared only when both sides have one, so a line whose size cannot be
				// resolved passes any size filter. getSize queries Realm on each call.
				if (this.size != null && basketProductModel.getSize() != null && !this.size.equals(basketProductModel.getSize())) {
					iterator.remove();
					continue;
				}
			}
			return ret;
		}

		/**
		 * The loop stops at the first match, so this returns the first matching line. Returns null
		 * when none match.
		 */
		BasketProductModel first(List<BasketProductModel> basketProducts) {
			BasketProductModel ret = null;
			for (BasketProductModel basketProductModel : basketProducts) {
				// Same checks in the same order as in all, so this returns the first element that
				// all would keep.
				if (this.menuItemId != null && this.menuItemId != basketProductModel.menuItemId) {
					continue;
				}
				if (this.menuItemOptionId != null && !this.menuItemOptionId.equals(basketProductModel.menuItemOptionId)) {
					continue;
				}
				if (this.isPromotion != null && this.isPromotion != basketProductModel.isPromotion) {
					continue;
				}
				if (this.ingredientsIds != null && (this.ingredientsIds.size() != basketProductModel.ingredientsIds.size() || !this.ingredientsIds.containsAll(basketProductModel.ingredientsIds))) {
					continue;
				}
				if (this.cookingOptionId != null && !this.cookingOptionId.equals(basketProductModel.cookingOptionId)) {
					continue;
				}
				if (this.size != null && basketProductModel.getSize() != null && !this.size.equals(basketProductModel.getSize())) {
					continue;
				}

				ret = basketProductModel;
				break;
			}
			return ret;
		}
	}
}
