/*
 * Builds a User from JSON, from a Parcel, or field by field through setters. Every field starts as
 * "", so a null JSON object or a missing key leaves a usable empty user. The constructor maps the
 * gender code to a display word, so sex holds 男, 女 or "" and never the raw code. Ten strings cross
 * the Parcel, in the same order on both sides.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user (the signed-in account, a teacher or a comment's author). Every getter returns "" rather
 * than null unless a setter was given null.
 */
public class User implements Parcelable {
	/**
	 * Field initialisers run before each constructor body, which is why the early return on null
	 * JSON still leaves every field as "".
	 */
	private String id = "";
	private String nickname = "";
	private String avatarUrl = "";
	private String sex = "";
	private String tel = "";
	private String credit = "";
	private String sid = "";
	private String role = "";
	private String city = "";
	private String description = "";

	public User() {
	}

	/**
	 * A null object gives the same empty user as User(). gender 0 is 男, 1 is 女, anything else "".
	 */
	public User(JSONObject jsonObject) {
		// Returning here keeps the "" defaults from the field initialisers.
		if (jsonObject == null) {
			return;
		}
		this.id = jsonObject.optString("id", "");
		this.nickname = jsonObject.optString("nickname", "");
		// The JSON key names differ from the field names here: "avatar" fills avatarUrl, and
		// "mobile" fills tel below.
		this.avatarUrl = jsonObject.optString("avatar", "");
		// optString also turns a numeric 0 into "0", so both number and string codes match.
		// Example: "1" gives 女, while "2" or a missing key leaves sex as "".
		String gender = jsonObject.optString("gender", "");
		if (gender.equals("0")) {
			this.sex = "男";
		} else if (gender.equals("1")) {
			this.sex = "女";
		}
		this.tel = jsonObject.optString("mobile", "");
		this.credit = jsonObject.optString("credit", "");
		this.sid = jsonObject.optString("sid", "");
		this.role = jsonObject.optString("role", "");
		this.city = jsonObject.optString("city", "");
		this.description = jsonObject.optString("description", "");
	}

	public String getId() {
		return id;
	}

	/**
	 * Setters store whatever they are given, null included.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match User(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(nickname);
		dest.writeString(avatarUrl);
		dest.writeString(sex);
		dest.writeString(tel);
		dest.writeString(credit);
		dest.writeString(sid);
		dest.writeString(role);
		dest.writeString(city);
		dest.writeString(description);
	}

	/**
	 * Reads the ten strings back in the order they were written; a null that was written comes
	 * back as null.
	 */
	private User(Parcel in) {
		id = in.readString();
		nickname = in.readString();
		avatarUrl = in.readString();
		sex = in.readString();
		tel = in.readString();
		credit = in.readString();
		sid = in.readString();
		role = in.readString();
		city = in.readString();
		description = in.readString();
	}

	/**
	 * Android looks up this static CREATOR to rebuild a User from a Parcel.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
