package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A campaign: banner (cover_url), title, and its page (url) or text (detail) for the detail
 * screen.
 */
public class Campaign implements Parcelable {
    private String id;
    private String title;
    private String cover_url;
    private String url;
    private String detail;

    public Campaign(JSONObject jsonObject) {
        this.id = jsonObject.optString("id", "");
        this.title = jsonObject.optString("title", "");
        this.cover_url = jsonObject.optString("cover_url", "");
        this.url = jsonObject.optString("url", "");
        this.detail = jsonObject.optString("detail", "");
    }

    public String getId() {
        return id;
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

    public String getDetail() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(cover_url);
        dest.writeString(url);
        dest.writeString(detail);
    }

    private Campaign(Parcel in) {
        id = in.readString();
        title = in.readString();
        cover_url = in.readString();
        url = in.readString();
        detail = in.readString();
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
