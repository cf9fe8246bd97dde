package ru.quarorel.dpsorder.model;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;

/**
 * An ingredient added to a basket line. Its price is taken from the menu when it is added and
 * then kept, so the basket total does not change if the menu is reloaded. Two entries are equal
 * when their ids are, which is what the ingredient list comparisons of BasketProductModel rely on.
 */
public class BasketProductIngredientModel {
	private int id;
	private Double price;

	/**
	 * An ingredient missing from the menu, or without a price, costs 0.
	 */
	public BasketProductIngredientModel(int id) {
		this.id = id;
		MenuItemIngredient ingredient = RealmManager.getInstance().getMenuItemIngredient(id);
		this.price = (ingredient == null || ingredient.getPrice() == null) ? 0.0 : ingredient.getPrice();
	}

	public int getId() {
		return id;
	}

	public Double getPrice() {
		return price;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BasketProductIngredientModel)) return false;
		return id == ((BasketProductIngredientModel) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
