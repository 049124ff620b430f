/*
 * Records one user's thumbs-up on a skill along with its creation time, built from a server JSON
 * object or from a Parcel. Parceling writes the id, skill, user and a date string in a fixed
 * order, and the private Parcel constructor reads them back in that same order.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SkillThumbup implements Parcelable {
	private String id;
	private Skill skill;
	private User user;
	private Date created;

	public SkillThumbup() {

	}
	
	public SkillThumbup(JSONObject jsonObject) {
		id = jsonObject.optString("id", "");
		skill = new Skill(jsonObject.optJSONObject("skill"));
		user = new User(jsonObject.optJSONObject("user"));

		// Without a created key the date stays null.
		if (jsonObject.has("created")) {
			// Server seconds times 1000 give milliseconds, so 1,500,000,000 becomes
			// 1,500,000,000,000.
			long seconds = jsonObject.optLong("created");
			created = new Date(seconds * 1000);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Skill getSkill() {
		return skill;
	}

	public void setSkill(Skill skill) {
		this.skill = skill;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Shows only the year-month-day of created, formatted in the default time zone.
	 */
	public String getPublishTimeDisplay() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(getCreated());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeParcelable(skill, flags);
		dest.writeParcelable(user, flags);
		// The date travels as a yyyyMMddHHmmss string in the default time zone, and sub-second
		// precision is dropped. A null created travels as null.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		dest.writeString(created == null ? null : formatter.format(this.created));
	}

	public static final Creator<SkillThumbup> CREATOR = new Creator<SkillThumbup>() {
		@Override
		public SkillThumbup createFromParcel(Parcel source) {
			return new SkillThumbup(source);
		}

		@Override
		public SkillThumbup[] newArray(int size) {
			return new SkillThumbup[size];
		}
	};

	/**
	 * The field order here must match writeToParcel; the date string is parsed back with the same
	 * pattern it was written with.
	 */
	private SkillThumbup(Parcel in) {
		id = in.readString();
		skill = in.readParcelable(Skill.class.getClassLoader());
		user = in.readParcelable(User.class.getClassLoader());
		String parcelReadString = in.readString();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			created = parcelReadString == null ? null : formatter.parse(parcelReadString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
