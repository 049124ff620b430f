/*
 * Holds a city's id, name and English name, filled either with empty strings or from a JSON
 * object's "id", "name" and "english_name" keys.
 */
package com.dalberen.study.model;

import org.json.JSONObject;

public class City {
	public String id;
	public String name;
	public String nameEn;

	public City() {
		id = "";
		name = "";
		nameEn = "";
	}

	public City(JSONObject jsonObject) {
		id = jsonObject.optString("id", "");
		name = jsonObject.optString("name", "");
		nameEn = jsonObject.optString("english_name", "");
	}

	@Override
	public String toString() {
        return id + "=========" + name;
	}

}
