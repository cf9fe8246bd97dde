/*
 * Promotion entry of an order. Gson serializes its fields under the names action_id and
 * item_option_id.
 */
package ru.quarorel.dpsorder.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OrderPromotion {
	@SerializedName("action_id")
	private int actionId;
	@SerializedName("item_option_id")
	private Integer itemOptionId;

	public OrderPromotion(int actionId) {
		this.actionId = actionId;
	}

	public int getActionId() {
		return actionId;
	}

	public Integer getItemOptionId() {
		return itemOptionId;
	}

	public void setItemOptionId(Integer itemOptionId) {
		this.itemOptionId = itemOptionId;
	}

	/**
	 * Creates one entry per promotion, in the set's iteration order. The option id comes from the
	 * first selected line only. It stays null when there are no lines or when that line has no
	 * option.
	 */
	public static List<OrderPromotion> buildOrderPromotions(Set<BasketPromotionModel> promotions) {
		List<OrderPromotion> ret = new ArrayList<>();

		for (BasketPromotionModel promotionModel : promotions) {
			OrderPromotion orderPromotion = new OrderPromotion(promotionModel.getPromotionId());

			if (!promotionModel.getSelectedDishes().isEmpty()) {
				Integer dishOption = promotionModel.getSelectedDishes().get(0).getMenuItemOptionId();
				if (dishOption != null) {
					orderPromotion.setItemOptionId(dishOption);
				}
			}

			ret.add(orderPromotion);
		}

		return ret;
	}
}
