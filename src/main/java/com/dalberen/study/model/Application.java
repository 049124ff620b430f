/*
 * Builds a sign-up model from JSON, with course and school wrapped as their own models, and makes
 * it a Parcelable so it can pass between screens. Missing keys fall back to "" or 0, and missing
 * nested objects fall back to empty models. A Parcel stores values by position only, so
 * writeToParcel and the private Parcel constructor must handle the fields in the same order.
 * millisToString formats millisecond values such as arriveDate.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * A course sign-up. status: "1" 处理中, "2" 成功, "3" 已取消, "4" 待评价, "5" 已评价, "6" 已删除.
 */
public class Application implements Parcelable {
	private String id;
	private String status;
	/**
	 * Milliseconds since the epoch. It is 0 when the key is absent, which formats as 1970-01-01 in
	 * UTC.
	 */
	private long arriveDate;
	private String userName;
	private String mobileNum;
	private Course course;
	private School school;

	/**
	 * course and school are never null: a missing object gives an empty Course or School.
	 * arrive_date is in milliseconds.
	 */
	public Application(JSONObject jsonObject) {
		this.id = jsonObject.optString("id", "");
		this.status = jsonObject.optString("status", "");
		this.arriveDate = jsonObject.optLong("arrive_date", 0);
		this.userName = jsonObject.optString("name", "");
		this.mobileNum = jsonObject.optString("mobile", "");
		// optJSONObject returns null when the key is missing or not an object, and the else branch
		// then substitutes an empty model.
		JSONObject courseObject = jsonObject.optJSONObject("course");
		if (courseObject != null) {
			this.course = new Course(courseObject);
		} else {
			this.course = new Course();
		}
		JSONObject schoolObject = jsonObject.optJSONObject("school");
		if (schoolObject != null) {
			this.school = new School(schoolObject);
		} else {
			this.school = new School();
		}
	}

	/**
	 * Formats milliseconds as yyyy-MM-dd in the default time zone.
	 */
	public static String millisToString(long millis) {
		// A new formatter is created on each call, because SimpleDateFormat is not thread-safe.
		// Example: 86400000 formats as 1970-01-02 in UTC.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date(millis));
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Only status has a setter; every other field stays as parsed or unparcelled.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public long getArriveDate() {
		return arriveDate;
	}

	public String getUserName() {
		return userName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public Course getCourse() {
		return course;
	}

	public School getSchool() {
		return school;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match Application(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(status);
		dest.writeLong(arriveDate);
		dest.writeString(userName);
		dest.writeString(mobileNum);
		// Nested parcelables are written together with their class name, so the constructor below
		// can read them back with the matching class loader.
		dest.writeParcelable(course, flags);
		dest.writeParcelable(school, flags);
	}

	private Application(Parcel in) {
		id = in.readString();
		status = in.readString();
		arriveDate = in.readLong();
		userName = in.readString();
		mobileNum = in.readString();
		// The class loader of Course or School lets the Parcel instantiate the nested type.
		course = in.readParcelable(Course.class.getClassLoader());
		school = in.readParcelable(School.class.getClassLoader());
	}

	/**
	 * Android looks up this static CREATOR to rebuild an Application from a Parcel, for example
	 * from an Intent extra.
	 */
	public static final Creator<Application> CREATOR = new Creator<Application>() {
		@Override
		public Application createFromParcel(Parcel source) {
			return new Application(source);
		}

		@Override
		public Application[] newArray(int size) {
			return new Application[size];
		}
	};
}
