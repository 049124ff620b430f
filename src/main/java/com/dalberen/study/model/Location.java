package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalberen.study.util.Util;

import java.util.Locale;

/**
 * A place given by latitude and longitude. (20, 20) means the place is unknown.
 */
public class Location implements Parcelable {
	private double lat;
	private double lng;

	public Location(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * Distance from the user's position (Util.lat/Util.lng), e.g. "800m" or "1.2km". "" while the
	 * user's position is not known yet (Double.MAX_VALUE) or this place is unknown.
	 */
	public String distanceString() {
		if (Util.lat >= Double.MAX_VALUE || Util.lng >= Double.MAX_VALUE) {
			return "";
		}
		if (lat == 20 && lng == 20) {
			return "";
		}
		double dLat = Math.toRadians(lat - Util.lat);
		double dLng = Math.toRadians(lng - Util.lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(Util.lat)) * Math.cos(Math.toRadians(lat))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double meters = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		if (meters < 1000) {
			return (int) meters + "m";
		}
		return String.format(Locale.US, "%.1fkm", meters / 1000);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}

	private Location(Parcel in) {
		lat = in.readDouble();
		lng = in.readDouble();
	}

	public static final Creator<Location> CREATOR = new Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel source) {
			return new Location(source);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
