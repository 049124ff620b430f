package com.dalberen.study.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * A notice to the user. url is "" when the notice has no page.
 */
public class Notification {
	private String id;
	private String title;
	private String content;
	private String url;
	private long created;

	/**
	 * created is in epoch seconds.
	 */
	public Notification(JSONObject jsonObject) {
		this.id = jsonObject.optString("id", "");
		this.title = jsonObject.optString("title", "");
		this.content = jsonObject.optString("content", "");
		this.url = jsonObject.optString("url", "");
		this.created = jsonObject.optLong("created", 0);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The creation time as yyyy-MM-dd HH:mm in the default time zone.
	 */
	public String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(new Date(created * 1000L));
	}
}
