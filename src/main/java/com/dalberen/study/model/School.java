/*
 * Holds one school's listing data, filled either from a server JSON object or from a Parcel, and
 * written back out to a Parcel so it can be passed between Android components. The JSON
 * constructor reads scalar fields with fallbacks, then builds nested Course, Coupon, Comment and
 * Location objects, and builds branch schools recursively as the same type. Parceling writes the
 * fields in a fixed sequence that the private Parcel constructor reads back in exactly the same
 * sequence, so a new field must be added to both at the same position. Lists are created empty at
 * declaration and handed out directly by getters, so callers share and can change them.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class School implements Parcelable {

	private String id="";
	private String orgId="";
	private String name="";
	private String address="";
	private String distance="";
	private String isTheNearest="";
	private List<String> phones = new ArrayList<String>();
	private List<Course> courses = new ArrayList<Course>();
	/**
	 * Default logo kept only by the no-arg constructor; both other constructors overwrite it, the
	 * JSON one with an empty string when neither cover key is present.
	 */
	private String logoUrl ="http://placehold.it/150x150";
	private List<String> businessArealist = new ArrayList<String>();
	private int rating=0;
	private String orgname="";
	private String isFavorable="";
	private String isAttestation="";
	/**
	 * Placeholder coordinates that remain unless the JSON carries both latitude and longitude.
	 */
	private Location location = new Location(20, 20);
	private List<String> album = new ArrayList<String>();
	private String score = "";
	private List<Coupon> couponlist = new ArrayList<Coupon>();
	private String description = "";
	private List<School> schoollist = new ArrayList<School>();
	private String sharedUrl = "";
	private Comment comment;
	private int comment_count = 0;
	/**
	 * Holds "1" or "0" after JSON parsing, but stays null after the no-arg constructor.
	 */
	private String has_followed;

	public School() {
	}

	public School(JSONObject jsonObject) {
		this.id = jsonObject.optString("id", "");
		this.orgId = jsonObject.optString("orgId","");
		this.orgname = jsonObject.optString("orgName", "");
		this.name = jsonObject.optString("name", "");
		this.address = jsonObject.optString("address", "");
		this.distance = jsonObject.optString("distance","");
		// Prefers cover_url, then coverUrl, then an empty string; the inner lookup runs even when
		// cover_url exists.
		this.logoUrl = jsonObject.optString("cover_url", jsonObject.optString("coverUrl", ""));
		// The cast truncates toward zero, so a rating of 4.7 becomes 4, and a missing rating stays
		// 0.
		this.rating = (int) jsonObject.optDouble("rating", 0);
		// Missing flags default to "0" and a missing score to "8", unlike the other string fields,
		// which default to empty.
		this.isFavorable = jsonObject.optString("isFavorable", "0");
		this.isAttestation = jsonObject.optString("isAttestation", "0");
		this.score = jsonObject.optString("score", "8");
		this.description = jsonObject.optString("description", "");
		// The JSON boolean is stored as the string "1" or "0"; a missing key counts as false and
		// yields "0".
		boolean hasFollowed = jsonObject.optBoolean("has_followed", false);
		if (hasFollowed) {
			has_followed = "1";
		} else {
			has_followed = "0";
		}
		
		// Phone entries are appended in array order to the list created at declaration.
		if (jsonObject.has("phones")) {
			JSONArray sub = jsonObject.optJSONArray("phones");
			for (int i = 0; i < sub.length(); i++) {
				this.phones.add(sub.optString(i));
			}
		}
		if (jsonObject.has("courses")) {
			JSONArray sub = jsonObject.optJSONArray("courses");
			for (int i = 0; i < sub.length(); i++) {
				JSONObject j = sub.optJSONObject(i);
				Course course = new Course(j);
				courses.add(course);
			}
		}
		// Both coordinates are required; with only one of them present, the default location is
		// kept.
		if (jsonObject.has("latitude") && jsonObject.has("longitude")) {
			location = new Location(jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude"));
		}
		JSONArray jsonArray = jsonObject.optJSONArray("album");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				String albumImage = jsonArray.optString(i);
				if (albumImage != null) {
					album.add(albumImage);
				}
			}
		}

		// 优惠券
		JSONArray coupons = jsonObject.optJSONArray("coupon");
		if (coupons != null) {
			for (int i = 0; i < coupons.length(); i++) {
				JSONObject obj = coupons.optJSONObject(i);

				// Entries that are not objects make optJSONObject return null and are skipped
				// instead of being passed to the Coupon constructor.
				if (obj != null) {
					Coupon coupon = new Coupon(obj);
					couponlist.add(coupon);
				}
			}
		}
		//解析分校信息
		JSONArray schools = jsonObject.optJSONArray("schools");
		if(schools!=null){
			for(int i = 0;i<schools.length();i++){
				JSONObject branchSchool = schools.optJSONObject(i);
				if(branchSchool!=null){
					// Each branch goes through this same constructor, so branches of branches are
					// parsed too, as deep as the JSON nests them.
					School school = new School(branchSchool);
					schoollist.add(school);
				}
			}
		}
		// Set to a fixed value, whatever the JSON input.
		this.sharedUrl = "http://www.dict.cn";
		JSONArray businessAreaArray = jsonObject.optJSONArray("businessName");
		if (businessAreaArray != null) {
			for (int i = 0; i < businessAreaArray.length(); i++) {
				String area = businessAreaArray.optString(i);
				businessArealist.add(area);
			}
		}
		// A missing count yields 0.
		comment_count = jsonObject.optInt("comment_count");
		// Without a comment key the field stays null and is later parceled as null.
		if (jsonObject.has("comment")) {
			comment = new Comment(jsonObject.optJSONObject("comment"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String isTheNearest() {
		return isTheNearest;
	}

	public void setTheNearest(String isTheNearest) {
		this.isTheNearest = isTheNearest;
	}

	public List<String> getPhones() {
		return phones;
	}

	public List<Course> getCourses() {
		return courses;
	}

	/**
	 * Returns the live backing list as a raw List, so callers must cast its elements to String.
	 */
	public List getBusinessArea() {
		return businessArealist;
	}

	/**
	 * Replaces any parsed areas with a new one-element list, so lists returned earlier by
	 * getBusinessArea no longer reflect this School.
	 */
	public void setBusinessArea(String businessArea) {
		this.businessArealist = new ArrayList<String>();
		this.businessArealist.add(businessArea);
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	
	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getIsFavorable() {
		return isFavorable;
	}

	public void setIsFavorable(String isFavorable) {
		this.isFavorable = isFavorable;
	}

	public String getIsAttestation() {
		return isAttestation;
	}

	public void setIsAttestation(String isAttestation) {
		this.isAttestation = isAttestation;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public List<String> getAlbum() {
		return album;
	}

	public void setAlbum(List<String> album) {
		this.album = album;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public List<Coupon> getCouponlist() {
		return couponlist;
	}

	public void setCouponlist(List<Coupon> couponlist) {
		this.couponlist = couponlist;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<School> getSchoollist() {
		return schoollist;
	}

	public void setSchoollist(List<School> schoollist) {
		this.schoollist = schoollist;
	}

	public String getSharedUrl() {
		return sharedUrl;
	}

	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}

	public Comment getComment() {
		return comment;
	}

	public int getComment_count() {
		return comment_count;
	}

	public String getHas_followed() {
		return has_followed;
	}

	public void setHas_followed(String has_followed) {
		this.has_followed = has_followed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order of the private Parcel constructor. Courses, coupons
	 * and branch schools go through writeList, so their elements must be values Parcel can write,
	 * and each branch school is written by this same method.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeString(this.distance);
		dest.writeString(this.isTheNearest);
		dest.writeStringList(phones);
		dest.writeList(courses);
		dest.writeString(this.logoUrl);
		dest.writeStringList(businessArealist);
		dest.writeInt(this.rating);
		dest.writeString(this.orgname);
		dest.writeString(this.orgId);
		dest.writeStringList(album);
		dest.writeString(this.isFavorable);
		dest.writeString(this.isAttestation);
		dest.writeString(this.score);
		dest.writeList(couponlist);
		dest.writeString(this.description);
		dest.writeList(schoollist);
		dest.writeString(this.sharedUrl);
		dest.writeString(this.has_followed);
		// Location and comment are written as nested Parcelables; a null comment is written as a
		// null marker that readParcelable turns back into null.
		dest.writeParcelable(location, flags);
		dest.writeParcelable(comment, flags);
		dest.writeInt(this.comment_count);
	}

	/**
	 * Lets Android rebuild School instances and arrays from a Parcel through the private
	 * constructor.
	 */
	public static final Creator<School> CREATOR = new Creator<School>() {
		@Override
		public School createFromParcel(Parcel source) {
			return new School(source);
		}

		@Override
		public School[] newArray(int size) {
			return new School[size];
		}
	};

	/**
	 * Field initializers run before this body, so the lists are already empty ArrayLists for the
	 * read*List calls to fill.
	 */
	private School(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.address = in.readString();
		this.distance = in.readString();
		this.isTheNearest = in.readString();
		in.readStringList(this.phones);
		// Class loaders are passed so Parcel can find the element classes when rebuilding lists
		// and nested objects.
		in.readList(this.courses, Course.class.getClassLoader());
		this.logoUrl = in.readString();
		in.readStringList(this.businessArealist);
		this.rating = in.readInt();
		this.orgname = in.readString();
		this.orgId = in.readString();
		in.readStringList(this.album);
		this.isFavorable = in.readString();
		this.isAttestation = in.readString();
		this.score = in.readString();
		in.readList(couponlist, Coupon.class.getClassLoader());
		this.description = in.readString();
		in.readList(schoollist, School.class.getClassLoader());
		this.sharedUrl = in.readString();
		this.has_followed = in.readString();
		this.location = in.readParcelable(Location.class.getClassLoader());
		this.comment = in.readParcelable(Comment.class.getClassLoader());
		this.comment_count = in.readInt();
	}

}
