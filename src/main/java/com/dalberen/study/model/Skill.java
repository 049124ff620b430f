package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Base of Course; holds only the id. Course overrides getId/setId and has its own parcel form.
 */
public class Skill implements Parcelable {
	private String id = "";

	public Skill() {
	}

	/**
	 * A null object gives the same empty skill as Skill().
	 */
	public Skill(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		this.id = jsonObject.optString("id", "");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
	}

	private Skill(Parcel in) {
		id = in.readString();
	}

	public static final Creator<Skill> CREATOR = new Creator<Skill>() {
		@Override
		public Skill createFromParcel(Parcel source) {
			return new Skill(source);
		}

		@Override
		public Skill[] newArray(int size) {
			return new Skill[size];
		}
	};
}
