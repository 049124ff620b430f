package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Price of a course or coupon. type: 1 regular, 2 free, 3 discount, 4 gift. Type 3 is shown as
 * price and discount_price; every other type through displayString().
 */
public class Price implements Parcelable {
	private int type;
	private int price;
	private int discount_price;
	private String display;

	/**
	 * A regular price with no amount; displayString() gives "".
	 */
	public Price() {
		type = 1;
		price = 0;
		discount_price = 0;
		display = "";
	}

	/**
	 * A regular price without "display" shows as "¥" + price, e.g. "¥200".
	 */
	public Price(JSONObject jsonObject) {
		this.type = jsonObject.optInt("type", 1);
		this.price = jsonObject.optInt("price", 0);
		this.discount_price = jsonObject.optInt("discount_price", 0);
		this.display = jsonObject.optString("display", "");
		if (this.display.length() == 0) {
			this.display = "¥" + price;
		}
	}

	public int getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public int getDiscount_price() {
		return discount_price;
	}

	/**
	 * Types 2, 3 and 4 always give 免费, 特价 and 附赠: the coupon badge colour is chosen by these
	 * exact words. Never null.
	 */
	public String displayString() {
		if (type == 2) {
			return "免费";
		} else if (type == 3) {
			return "特价";
		} else if (type == 4) {
			return "附赠";
		}
		return display;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(price);
		dest.writeInt(discount_price);
		dest.writeString(display);
	}

	private Price(Parcel in) {
		type = in.readInt();
		price = in.readInt();
		discount_price = in.readInt();
		display = in.readString();
	}

	public static final Creator<Price> CREATOR = new Creator<Price>() {
		@Override
		public Price createFromParcel(Parcel source) {
			return new Price(source);
		}

		@Override
		public Price[] newArray(int size) {
			return new Price[size];
		}
	};
}
