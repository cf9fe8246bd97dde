package ru.quarorel.dpsorder.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bound bank card from the payment service's bindings list: the binding id paid with and the
 * masked number shown to the user. Travels between screens as a Parcelable extra.
 */
public class CreditCard implements Parcelable {
	private String bindingId;
	private String maskedPan;

	protected CreditCard(Parcel in) {
		bindingId = in.readString();
		maskedPan = in.readString();
	}

	public String getBindingId() {
		return bindingId;
	}

	public String getMaskedPan() {
		return maskedPan;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bindingId);
		dest.writeString(maskedPan);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel in) {
			return new CreditCard(in);
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
