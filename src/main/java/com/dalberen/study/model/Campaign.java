/*
 * Builds a three-string Campaign model from JSON, with every missing key defaulting to "" rather
 * than null. It is a Parcelable so it can travel as an Intent extra. writeToParcel and the private
 * Parcel constructor must keep the same title, cover_url, url order.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A campaign: banner (cover_url), title, and its page (url) for the detail screen.
 */
public class Campaign implements Parcelable {
	private String title;
	private String cover_url;
	private String url;

	/**
	 * Because no field is ever null after this constructor, callers testing the cover URL only
	 * need to handle the empty case.
	 */
	public Campaign(JSONObject jsonObject) {
		this.title = jsonObject.optString("title", "");
		this.cover_url = jsonObject.optString("cover_url", "");
		this.url = jsonObject.optString("url", "");
	}

	public String getTitle() {
		return title;
	}

	public String getCover_url() {
		return cover_url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Swapping any of these lines would silently swap values on the reading side, because
		// Campaign(Parcel) reads them back by position.
		dest.writeString(title);
		dest.writeString(cover_url);
		dest.writeString(url);
	}

	private Campaign(Parcel in) {
		title = in.readString();
		cover_url = in.readString();
		url = in.readString();
	}

	public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
		@Override
		public Campaign createFromParcel(Parcel source) {
			return new Campaign(source);
		}

		@Override
		public Campaign[] newArray(int size) {
			return new Campaign[size];
		}
	};
}
