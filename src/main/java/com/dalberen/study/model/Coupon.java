/*
 * Models a discount coupon: its texts, validity times, organisation, price, images, location and
 * participating schools. It is parsed from a JSON object and passed between Android components as
 * a Parcelable. The JSON constructor runs the no-arg constructor first, so fields the JSON lacks
 * keep those defaults, then overwrites them key by key. writeToParcel and the private Parcel
 * constructor mirror each other field for field, and fields outside that sequence are restored
 * from the no-arg defaults. Getters return the stored objects themselves, so callers share the
 * school list and price with the coupon.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coupon implements Parcelable {
	private String id;
	private String title;
	private String detail;
	private String explain;
	private String start_time;
	private String end_time;
	private String orgname;
	private String cover_url;
	private String icon;
	private Price mprice;
	private String cover;
	private Location location;

	private String discountUrl;
	private String category;
	private List<School> schoollist;
	private String promotion_message;
	private String bannerUrl;
	private String type;
	private Boolean hasRetrieved;

	public Coupon() {
		id = "";
		title = "";
		detail = "";
		explain = "";
		start_time = "";
		end_time = "";
		orgname = "";
		mprice = new Price();
		cover = "";
		// Placeholder location of (20, 20), kept whenever the JSON lacks latitude or longitude.
		location = new Location(20, 20);
		discountUrl = "";
		category = "";
		schoollist = new ArrayList<School>();
		promotion_message = "";
		bannerUrl = "";
		type = "";
		hasRetrieved = false;
	}

	public Coupon(JSONObject jsonObject) {
		this();

		// Missing keys fall back to the literal strings given here rather than to empty text.
		this.id = jsonObject.optString("id", "1");
		this.title = jsonObject.optString("title", "2");
		this.detail = jsonObject.optString("detail", "3");
		this.explain = jsonObject.optString("explain", "4");
		this.start_time = jsonObject.optString("starttime", "");
		this.end_time = jsonObject.optString("endtime", "");
		this.orgname = jsonObject.optString("orgname", "");
		this.category = jsonObject.optString("categoryname", "分类名");
		JSONObject priceobject = jsonObject.optJSONObject("price");
		this.promotion_message = jsonObject.optString("promotion_message", "");
		this.bannerUrl = jsonObject.optString("bannerUrl", "");
		this.type = jsonObject.optString("type", "");
		this.cover_url = jsonObject.optString("cover_url", "");
		this.icon = jsonObject.optString("icon", "");

		// Price is replaced only when "price" holds an object; otherwise the empty Price from the
		// no-arg constructor stays.
		if (priceobject != null) {
			this.mprice = new Price(priceobject);
		}

		this.cover = jsonObject.optString("cover", "");

		// discountUrl is set to a fixed address regardless of the JSON content.
		this.discountUrl = "http://www.baidu.com";

		// optBoolean yields false when "has_retrieved" is missing or not a boolean.
		this.hasRetrieved = jsonObject.optBoolean("has_retrieved");

		// Both coordinates must be present; with only one, the (20, 20) default remains.
		if (jsonObject.has("latitude") && jsonObject.has("longitude")) {
			this.location = new Location(
					jsonObject.optDouble("latitude"),
					jsonObject.optDouble("longitude"));
		}

		JSONArray schoolArray = jsonObject.optJSONArray("schooldetail");

		if (schoolArray != null) {
			for (int i = 0; i < schoolArray.length(); i++) {
				// Entries that are not JSON objects give null and are skipped, so schoollist holds
				// only parsed schools, appended to the empty list from the no-arg constructor.
				JSONObject schoolObject = schoolArray.optJSONObject(i);
				if (schoolObject != null) {
					School school = new School(schoolObject);
					schoollist.add(school);
				}
			}
		}
	}

	public Boolean getHasRetrieved() {
		return hasRetrieved;
	}

	public void setHasRetrieved(Boolean hasRetrieved) {
		this.hasRetrieved = hasRetrieved;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Price getMprice() {
		return mprice;
	}

	public void setMprice(Price mprice) {
		this.mprice = mprice;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getDiscountUrl() {
		return discountUrl;
	}

	public void setDiscountUrl(String discountUrl) {
		this.discountUrl = discountUrl;
	}

	public List<School> getSchoollist() {
		return schoollist;
	}

	public void setSchoollist(List<School> schoollist) {
		this.schoollist = schoollist;
	}

	public String getPromotion_message() {
		return promotion_message;
	}

	public void setPromotion_message(String promotion_message) {
		this.promotion_message = promotion_message;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getCategory() {
		return category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of writes here is the read order in Coupon(Parcel). Category, location and
	 * hasRetrieved are not written, so a rebuilt coupon carries the no-arg defaults for them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(detail);
		dest.writeString(explain);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(orgname);
		dest.writeParcelable(mprice, flags);
		dest.writeString(cover);
		dest.writeString(discountUrl);
		dest.writeList(schoollist);
		dest.writeString(promotion_message);
		dest.writeString(bannerUrl);
		dest.writeString(type);
		dest.writeString(cover_url);
		dest.writeString(icon);
	}

	/**
	 * Calls this() so schoollist is a non-null empty list for readList to fill, and unwritten
	 * fields get their defaults before the reads below.
	 */
	private Coupon(Parcel parcel) {
		this();
		id = parcel.readString();
		title = parcel.readString();
		detail = parcel.readString();
		explain = parcel.readString();
		start_time = parcel.readString();
		end_time = parcel.readString();
		orgname = parcel.readString();
		// Price is read with its own class loader so the platform can locate and instantiate that
		// class from the parcel.
		mprice = parcel.readParcelable(Price.class.getClassLoader());
		cover = parcel.readString();
		discountUrl = parcel.readString();
		parcel.readList(schoollist, School.class.getClassLoader());
		promotion_message = parcel.readString();
		bannerUrl = parcel.readString();
		type = parcel.readString();
		cover_url = parcel.readString();
		icon = parcel.readString();
	}

	/**
	 * Static field required by the Parcelable contract; createFromParcel delegates to the private
	 * Parcel constructor and newArray allocates typed arrays.
	 */
	public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {

		@Override
		public Coupon createFromParcel(Parcel source) {
			return new Coupon(source);
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
