package com.dalberen.study.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a filter column, optionally with sub-entries. CategoryData() leaves all fields
 * null; callers set the name of their "all" placeholders.
 */
public class CategoryData {
	public String id;
	public String name;
	public List<CategoryData> children;

	public CategoryData() {
	}

	/**
	 * children stays null without the key.
	 */
	public CategoryData(JSONObject jsonObject) {
		this.id = jsonObject.optString("id", "");
		this.name = jsonObject.optString("name", "");
		JSONArray array = jsonObject.optJSONArray("children");
		if (array != null) {
			children = new ArrayList<CategoryData>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject child = array.optJSONObject(i);
				if (child != null) {
					children.add(new CategoryData(child));
				}
			}
		}
	}
}
