/*
 * Models one comment a user left on a skill, built from a server JSON object or from a Parcel. The
 * JSON constructor converts the created timestamp from seconds to a Date. Parceling writes the
 * fields in a fixed order that the private Parcel constructor reads back in the same order, with
 * the date carried as a formatted string.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SkillComment implements Parcelable {
	private String id;
	private Skill skill;
	private User user;
	private String comment;
	private Date created;

	public SkillComment() {

	}
	
	/**
	 * created stays null when the JSON has no created key.
	 */
	public SkillComment(JSONObject jsonObject) {
		id = jsonObject.optString("id", "");
		skill = new Skill(jsonObject.optJSONObject("skill"));
		user = new User(jsonObject.optJSONObject("user"));
		comment = jsonObject.optString("comment", "");

		if (jsonObject.has("created")) {
			// The server value is in seconds; multiplying by 1000 gives the milliseconds Date
			// expects, so 1,500,000,000 becomes 1,500,000,000,000.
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Formats created as year-month-day in the default time zone, dropping the time of day; a new
	 * formatter is made on each call.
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
		dest.writeString(comment);
		// The date is parceled as a yyyyMMddHHmmss string, so milliseconds are dropped. Dates
		// built from JSON seconds have none to lose. A null created travels as null.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		dest.writeString(created == null ? null : formatter.format(this.created));
	}

	public static final Creator<SkillComment> CREATOR = new Creator<SkillComment>() {
		@Override
		public SkillComment createFromParcel(Parcel source) {
			return new SkillComment(source);
		}

		@Override
		public SkillComment[] newArray(int size) {
			return new SkillComment[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel wrote them; the date string is parsed with the
	 * same pattern and default time zone used to write it.
	 */
	private SkillComment(Parcel in) {
		id = in.readString();
		skill = in.readParcelable(Skill.class.getClassLoader());
		user = in.readParcelable(User.class.getClassLoader());
		comment = in.readString();
		String parcelReadString = in.readString();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			created = parcelReadString == null ? null : formatter.parse(parcelReadString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
