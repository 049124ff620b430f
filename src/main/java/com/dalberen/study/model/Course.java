/*
 * Models a course offered by a school: names, ratings, banner and album images, video, teacher,
 * schools, price, phones, flags and location. It is parsed from a JSON object and passed between
 * Android components as a Parcelable. The JSON constructor fills each field itself and substitutes
 * defaults for missing parts, such as an empty teacher, a single default school and a (20, 20)
 * location. writeToParcel and the private Parcel constructor must list fields in the same order.
 * The Parcel constructor relies on the list fields being initialised at declaration, so its read
 * calls have lists to fill.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课方信息model
 */
public class Course extends Skill implements Parcelable {
	private String id;
	private String schoolLogo;
	private String schoolName;
	private String courseName;
	private float starLevel;
	private float score;
	private String educationType;
	/**
	 * This placeholder image only survives when the no-arg constructor is used; the JSON
	 * constructor overwrites it, with empty text if "bannerUrl" is missing.
	 */
	private String banner = "http://placehold.it/150x150";
	private String priceString;
	private String description;
	/**
	 * Initialised here, not in a constructor, so the Parcel constructor's readStringList has a
	 * list to fill and the JSON constructor can append to it.
	 */
	private List<String> album = new ArrayList<String>();
	private String videoUrl;
	private String intro;
	private String introUrl = "http://placehold.it/150x150";
	private User teacher = null;
	private List<School> schoolList = new ArrayList<School>();
	private Price mprices;
	private List<String> phones = new ArrayList<String>();
	private String subcategoryName;
	private String isFavorable;
	private String isAttestation;
	private String isFeatured;
	private Location location;
	private String sharedUrl;
	private String distance;
	/**
	 * Favourite flag stored as the text "1" or "0" rather than as a boolean.
	 */
	private String has_favourited;

	/**
	 * Leaves fields at their declaration values: placeholder banner and introUrl, empty album,
	 * school and phone lists, and null for the rest.
	 */
	public Course() {

	}

	public Course(JSONObject obj) {
		// schoolLogo is taken from "cover_url" and schoolName from "orgName", so JSON keys differ
		// from field names throughout this constructor.
		this.id = obj.optString("id", "");
		this.schoolLogo = obj.optString("cover_url", "");
		this.schoolName = obj.optString("orgName", "");
		this.courseName = obj.optString("name", "");
		// starLevel comes from "rating" while score is read separately from "score"; both default
		// to 0 when missing.
		this.starLevel = (float) obj.optDouble("rating", 0);
		this.score = (float) obj.optDouble("score", 0);
		this.educationType = obj.optString("categoryName", "");
		this.banner = obj.optString("bannerUrl", "");
		this.priceString = obj.optString("priceString", "");
		this.description = obj.optString("promotion_message", "");
		this.videoUrl = obj.optString("videoUrl", "");
		this.intro = obj.optString("detail", "");
		this.introUrl = obj.optString("detailDescriptionUrl", "");
		this.subcategoryName = obj.optString("subcategoryName", "");
		this.isFavorable = obj.optString("isFavorable", "");
		this.isAttestation = obj.optString("isAttestation", "");
		this.isFeatured = obj.optString("is_featured", "");
		// distance falls back to fixed text when missing, not to an empty string.
		this.distance = obj.optString("distance", "未知");

		// Converts the JSON boolean into the "1"/"0" string form; a missing or non-boolean value
		// counts as false and gives "0".
		Boolean b = obj.optBoolean("has_favourited", false);
		if (b == true) {
			this.has_favourited = "1";
		} else {
			this.has_favourited = "0";
		}
		// Album images come from the "coverUrl" array; entries are appended to the list created at
		// declaration.
		JSONArray albumArray = obj.optJSONArray("coverUrl");
		if (albumArray != null) {
			for (int i = 0; i < albumArray.length(); i++) {
				String albumUrl = albumArray.optString(i);
				if (albumUrl != null) {
					this.album.add(albumUrl);
				}
			}
		}

		// Only the first object in "teachers" becomes the teacher; the loop stops there and later
		// entries are ignored.
		JSONArray arrayteacher = obj.optJSONArray("teachers");
		if (arrayteacher != null) {
			for (int i = 0; i < arrayteacher.length(); i++) {
				JSONObject object = arrayteacher.optJSONObject(i);
				if (object != null) {
					this.teacher = new User(object);
					break;
				}
			}
		}
		// An empty User stands in when no teacher object was found, so getTeacher does not return
		// null after JSON parsing.
		if (this.teacher == null) {
			this.teacher = new User();
		}

		// With a "schools" array each entry yields one School, and an empty array leaves the list
		// empty; without the key, the list holds one default School.
		JSONArray array = obj.optJSONArray("schools");
		if (array != null) {
			this.schoolList = new ArrayList<School>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				School data = new School(object);
				schoolList.add(data);
			}
		} else {
			this.schoolList = new ArrayList<School>();
			School data = new School();
			schoolList.add(data);
		}

		// mprices stays null when "price" is missing, unlike Coupon, which keeps an empty Price.
		JSONObject priceobject = obj.optJSONObject("price");
		if (priceobject != null) {
			this.mprices = new Price(priceobject);
		}
		// Phone numbers are collected as strings from "phones"; a missing array leaves the
		// declaration-time empty list.
		JSONArray phonesArray = obj.optJSONArray("phones");
		if (phonesArray != null) {
			for (int i = 0; i < phonesArray.length(); i++) {
				String jsonPhone = phonesArray.optString(i);
				if (jsonPhone != null) {
					this.phones.add(jsonPhone);
				}
			}
		}

		// Both coordinates are needed; otherwise the location falls back to (20, 20).
		if (obj.has("latitude") && obj.has("longitude")) {
			this.location = new Location(obj.optDouble("latitude"),
					obj.optDouble("longitude"));
		} else {
			this.location = new Location(20, 20);
		}
	}

	/**
	 * Returns and sets the id field declared in this class, filled from JSON or from the parcel.
	 */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolLogo() {
		return schoolLogo;
	}

	public void setSchoolLogo(String schoolLogo) {
		this.schoolLogo = schoolLogo;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public float getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(float starLevel) {
		this.starLevel = starLevel;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getEducationType() {
		return educationType;
	}

	public void setEducationType(String educationType) {
		this.educationType = educationType;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getPriceString() {
		return priceString;
	}

	public void setPriceString(String priceString) {
		this.priceString = priceString;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getAlbum() {
		return album;
	}

	public void setAlbum(List<String> album) {
		this.album = album;
	}

	public void setFeatured(String mfeatured) {
		this.isFeatured = mfeatured;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public User getTeacher() {
		return teacher;
	}

	public void setTeacher(User teacher) {
		this.teacher = teacher;
	}

	public List<School> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(List<School> schoolList) {
		this.schoolList = schoolList;
	}

	public String getIntroUrl() {
		return introUrl;
	}

	public void setIntroUrl(String introUrl) {
		this.introUrl = introUrl;
	}

	public Price getMprices() {
		return mprices;
	}

	public void setMprices(Price mprices) {
		this.mprices = mprices;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public String getSubcategoryName() {
		return subcategoryName;
	}

	public String getIsFeatured() {
		return isFeatured;
	}

	public void setIsFeatured(String isFeatured) {
		this.isFeatured = isFeatured;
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

	public void setSubcategoryName(String subcategoryName) {
		this.subcategoryName = subcategoryName;
	}

	public String getIsFavorable() {
		return isFavorable;
	}

	public void setIsFavorable(String isFavorable) {
		this.isFavorable = isFavorable;
	}

	public String getSharedUrl() {
		return sharedUrl;
	}

	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getHas_favourited() {
		return has_favourited;
	}

	public void setHas_favourited(String has_favourited) {
		this.has_favourited = has_favourited;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is the contract with Course(Parcel): inserting, removing or moving a field here
	 * needs the same change there, or every later field is read from the wrong position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(schoolLogo);
		dest.writeString(schoolName);
		dest.writeString(courseName);
		dest.writeFloat(starLevel);
		dest.writeFloat(score);
		dest.writeString(educationType);
		dest.writeString(banner);
		dest.writeString(priceString);
		dest.writeString(description);
		dest.writeStringList(album);
		dest.writeString(videoUrl);
		dest.writeString(intro);
		dest.writeString(introUrl);
		dest.writeParcelable(teacher, flags);
		dest.writeList(schoolList);
		dest.writeParcelable(mprices, flags);
		dest.writeString(subcategoryName);
		dest.writeStringList(phones);
		dest.writeString(isFavorable);
		dest.writeString(isAttestation);
		dest.writeString(isFeatured);
		dest.writeString(sharedUrl);
		dest.writeString(distance);
		dest.writeString(has_favourited);
		dest.writeParcelable(location, flags);
	}

	/**
	 * Does not call the JSON constructor; album, schoolList and phones rely on their declaration
	 * initialisers, so readStringList and readList have non-null lists to fill.
	 */
	private Course(Parcel parcel) {
		id = parcel.readString();
		schoolLogo = parcel.readString();
		schoolName = parcel.readString();
		courseName = parcel.readString();
		starLevel = parcel.readFloat();
		score = parcel.readFloat();
		educationType = parcel.readString();
		banner = parcel.readString();
		priceString = parcel.readString();
		description = parcel.readString();
		parcel.readStringList(album);
		videoUrl = parcel.readString();
		intro = parcel.readString();
		introUrl = parcel.readString();
		// teacher, mprices and location are nested Parcelables, each read with its own class
		// loader; mprices comes back null when it was written as null.
		teacher = parcel.readParcelable(User.class.getClassLoader());
		parcel.readList(schoolList, School.class.getClassLoader());
		mprices = parcel.readParcelable(Price.class.getClassLoader());
		subcategoryName = parcel.readString();
		parcel.readStringList(phones);
		isFavorable = parcel.readString();
		isAttestation = parcel.readString();
		isFeatured = parcel.readString();
		sharedUrl = parcel.readString();
		distance = parcel.readString();
		has_favourited = parcel.readString();
		location = parcel.readParcelable(Location.class.getClassLoader());
	}

	/**
	 * Static factory required by the Parcelable contract; createFromParcel hands the parcel to the
	 * private constructor.
	 */
	public static final Creator<Course> CREATOR = new Creator<Course>() {

		@Override
		public Course createFromParcel(Parcel source) {
			return new Course(source);
		}

		@Override
		public Course[] newArray(int size) {
			return new Course[size];
		}
	};

	/**
	 * Debug text listing most fields; distance and has_favourited are left out.
	 */
	@Override
	public String toString() {
		return "Course{" + "id='" + id + '\'' + ", schoolLogo='" + schoolLogo
				+ '\'' + ", schoolName='" + schoolName + '\''
				+ ", courseName='" + courseName + '\'' + ", starLevel="
				+ starLevel + ", score=" + score + ", educationType='"
				+ educationType + '\'' + ", banner='" + banner + '\''
				+ ", priceString='" + priceString + '\'' + ", description='"
				+ description + '\'' + ", album=" + album + ", videoUrl='"
				+ videoUrl + '\'' + ", intro='" + intro + '\'' + ", introUrl='"
				+ introUrl + '\'' + ", teacher=" + teacher + ", schoolList="
				+ schoolList + ", mprices="+ mprices + ", phones="
				+ phones + ", subcategoryName='" + subcategoryName + '\''
				+ ", isFavorable='" + isFavorable + '\'' + ", isAttestation='"
				+ isAttestation + '\'' + ", isFeatured='" + isFeatured + '\''
				+ ", location=" + location + ", sharedUrl='"
				+ sharedUrl + '\'' + '}';
	}
}
