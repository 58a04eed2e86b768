package com.sydato.android.app.activity.discovery.browse;

import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.GuideItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the store server's JSON to browse items.
 */
public class BrowseItemMapper {

    public static BrowseItem transform(JSONObject json) {
        if ("guide".equals(json.optString("type"))) return toGuideItem(json);
        BrowseItem item = new BrowseItem();
        item.id = json.optInt("id");
        item.type = json.optString("type");
        return item;
    }

    public static GuideItem toGuideItem(JSONObject json) {
        GuideItem item = new GuideItem();
        item.id = json.optInt("id");
        item.type = json.optString("type", "guide");
        item.name = json.optString("name");
        item.productIdentifier = json.optString("productIdentifier");
        item.startDate = json.optString("startDate", null);
        item.image = json.optString("image", null);
        item.minAppVersion = json.optInt("minAppVersion");
        item.json = json.toString();
        return item;
    }

    public static GuideItem toGuideItem(String json) {
        try {
            return toGuideItem(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
