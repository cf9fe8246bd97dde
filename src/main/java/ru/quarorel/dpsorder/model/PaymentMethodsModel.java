package ru.quarorel.dpsorder.model;

/**
 * A payment method offered at checkout: the label shown in the picker and on the pay button, and
 * the method it stands for.
 */
public class PaymentMethodsModel {

	public enum METHOD { CASH, CARD, LINK, CARD_COURIER, BONUS, GOOGLE_PAY }

	private String text;
	private METHOD method;

	public PaymentMethodsModel(String text, METHOD method) {
		this.text = text;
		this.method = method;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public METHOD getMethod() {
		return method;
	}

	/**
	 * The picker is a plain ArrayAdapter, which shows toString().
	 */
	@Override
	public String toString() {
		return text;
	}
}
