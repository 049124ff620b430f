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
     * children stays null without the key. A non-empty children list always starts with an entry
     * 全部 whose id is null, because callers treat child 0 as "no sub-filter": a first child named
     * 全部 from the server is kept with its id cleared, otherwise one is put in front.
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
            if (children.size() > 0) {
                if ("全部".equals(children.get(0).name)) {
                    children.get(0).id = null;
                } else {
                    CategoryData all = new CategoryData();
                    all.name = "全部";
                    children.add(0, all);
                }
            }
        }
    }
}
