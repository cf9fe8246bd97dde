/*
 * Plain holder of three strings whose snake_case field names match JSON keys directly; only the
 * menu and promo values have getters and setters.
 */
package ru.quarorel.dpsorder.server.model;

public class LastTimeUpdate {
	private String menu_last_time;
	private String brand_last_time;
	private String promo_last_time;

	public String getMenuLastTime() {
		return menu_last_time;
	}

	public void setMenuLastTime(String menu_last_time) {
		this.menu_last_time = menu_last_time;
	}

	public String getPromoLastTime() {
		return promo_last_time;
	}

	public void setPromoLastTime(String promo_last_time) {
		this.promo_last_time = promo_last_time;
	}
}
