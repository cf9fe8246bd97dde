/*
 * Groups the basket lines chosen for one promotion id. getSelectedDishes returns the internal list
 * itself, so changes made by callers affect this object. Removal and equality rely on
 * BasketProductModel.equals, which ignores count and price.
 */
package ru.quarorel.dpsorder.model;

import java.util.ArrayList;
import java.util.List;

public class BasketPromotionModel {
	private int promotionId;
	private List<BasketProductModel> selectedDishes = new ArrayList<>();

	public  BasketPromotionModel(int promotionId) {
		this.promotionId = promotionId;
	}

	public int getPromotionId() {
		return promotionId;
	}

	public List<BasketProductModel> getSelectedDishes() {
		return selectedDishes;
	}

	public void addDish(BasketProductModel dish) {
		selectedDishes.add(dish);
	}

	public void addDishes(List<BasketProductModel> dishes) {
		selectedDishes.addAll(dishes);
	}

	/**
	 * Removes only the first line equal to dish.
	 */
	public void removeDish(BasketProductModel dish) {
		selectedDishes.remove(dish);
	}

	public void removeDishes(List<BasketProductModel> dishes) {
		selectedDishes.removeAll(dishes);
	}

	public void clearDishes() {
		selectedDishes.clear();
	}

	/**
	 * Equal when the promotion ids match and the selected lines are equal pairwise, in the same
	 * order.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (!(o instanceof BasketPromotionModel)) return false;

		BasketPromotionModel promotionModel = (BasketPromotionModel) o;
		if (this.promotionId != promotionModel.getPromotionId()) return false;
		if (!this.selectedDishes.equals(promotionModel.selectedDishes)) return false;

		return true;
	}
}
