/*
 * Models one user comment: its author, rating, text, image URLs, linked course and publish time.
 * It is built from a JSON object and passed between Android components as a Parcelable. The JSON
 * constructor first runs the no-arg constructor, so every field the JSON lacks keeps a non-null
 * default, then overwrites what the JSON supplies. writeToParcel and the private Parcel
 * constructor must handle fields in the same order. CREATOR is the entry point the platform uses
 * to rebuild instances.
 */
package com.dalberen.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalberen.study.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment implements Parcelable {
    private String id;
    private User user;
    private Float starRating;
    private Float score;
    private Date publishTime;
    private String comment;
    private ArrayList<String> photosURL;
    private Course course;

    public Comment() {
        this.id = "";
        this.user = new User();
        this.starRating = new Float(0);
        this.score = new Float(0);
        // The default publish time is a fixed timestamp parsed by Util.stringToDate, so
        // getPublishTimeDisplay and writeToParcel have a Date to work with before any JSON is
        // applied.
        this.publishTime = Util.stringToDate("2015-03-30T12:34");
        this.comment = "";
        this.photosURL = new ArrayList<String>();
    }

    public Comment(JSONObject jsonObject) {
        this();
        this.id = jsonObject.optString("id", "");
        if (jsonObject.has("user")) {
            this.user = new User(jsonObject.optJSONObject("user"));
        }
        JSONArray imageArray = jsonObject.optJSONArray("images");
        if (imageArray != null) {
            this.photosURL = new ArrayList<String>();
            for (int i = 0; i < imageArray.length(); i++) {
                photosURL.add(imageArray.optString(i));
            }
        }
        this.starRating = (float) jsonObject.optDouble("rating", 0);
        // Score is derived on a doubled scale rather than read from JSON: a rating of 4.5 gives a
        // score of 9.0.
        this.score = starRating * 2;
        this.comment = jsonObject.optString("content");
        if (jsonObject.has("course")) {
            this.course = new Course(jsonObject.optJSONObject("course"));
        }
        if (jsonObject.has("created")) {
            // The "created" value is in seconds and Date needs milliseconds, so 60 becomes 60000.
            long createdSeconds = jsonObject.optLong("created");
            this.publishTime = new Date(createdSeconds * 1000l);
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Float getStarRating() {
        return starRating;
    }

    public void setStarRating(Float starRating) {
        this.starRating = starRating;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ArrayList<String> getPhotosURL() {
        return photosURL;
    }

    public String getPublishTimeDisplay() {
        // A new SimpleDateFormat is built on every call and uses the default time zone; the text
        // keeps only year, month and day and drops the time of day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(getPublishTime());
    }

    public Course getCourse() {
        return course;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match Comment(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(user, flags);
        dest.writeFloat(starRating);
        dest.writeFloat(score);
        dest.writeLong(publishTime.getTime());
        dest.writeString(comment);
        dest.writeStringList(photosURL);
        dest.writeParcelable(course, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; publishTime is rebuilt from the
     * millisecond value, and a null course written there comes back as null.
     */
    private Comment(Parcel in) {
        id = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
        starRating = in.readFloat();
        score = in.readFloat();
        publishTime = new Date(in.readLong());
        comment = in.readString();
        photosURL = in.createStringArrayList();
        course = in.readParcelable(Course.class.getClassLoader());
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
