/*
 * Turns store JSON into model objects according to each object's type field. A guide object
 * becomes a GuideItem, a category object a CategoryItem, and anything else a bare BrowseItem
 * carrying only id and type. transformList reads a whole response, mapping each entry of items in
 * order and collecting the optional top-level filters. Absent fields fall back to opt* defaults. A
 * malformed response, a missing items array or a non-object entry throws JSONException.
 */
package com.sydato.android.app.activity.discovery.browse;

import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.ui.view.BrowseList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the store server's JSON to browse items.
 */
public class BrowseItemMapper {

    public static BrowseItem transform(JSONObject json) {
        if ("guide".equals(json.optString("type"))) return toGuideItem(json);
        if ("category".equals(json.optString("type"))) {
            // Built through transformFrom with an empty filter, but the next lines replace the
            // filters list with the JSON's own, so that "" entry does not survive.
            CategoryItem item = transformFrom(json.optString("name"), "", json.optInt("id"));
            // The null fallback keeps an absent imageUrl as null instead of an empty string.
            item.imageUrl = json.optString("imageUrl", null);
            item.filters = strings(json.optJSONArray("filters"));
            return item;
        }
        BrowseItem item = new BrowseItem();
        item.id = json.optInt("id");
        item.type = json.optString("type");
        return item;
    }

    public static GuideItem toGuideItem(JSONObject json) {
        GuideItem item = new GuideItem();
        item.id = json.optInt("id");
        // Defaults to "guide" when the type field is absent, since this method is also called
        // directly with guide JSON.
        item.type = json.optString("type", "guide");
        item.name = json.optString("name");
        item.productIdentifier = json.optString("productIdentifier");
        item.startDate = json.optString("startDate", null);
        item.image = json.optString("image", null);
        item.minAppVersion = json.optInt("minAppVersion");
        // The whole object is kept as text, so DownloadDetailsActivity can carry the guide in an
        // intent extra and rebuild it with toGuideItem(String).
        item.json = json.toString();
        return item;
    }

    public static GuideItem toGuideItem(String json) {
        try {
            return toGuideItem(new JSONObject(json));
        } catch (JSONException e) {
            // Malformed text becomes an unchecked IllegalArgumentException, so callers need no try
            // block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A category made up by the app, e.g. from a store filter ("" for all its guides).
     */
    public static CategoryItem transformFrom(String name, String filter, int categoryId) {
        CategoryItem item = new CategoryItem();
        item.id = categoryId;
        item.type = "category";
        item.name = name;
        item.filters.add(filter);
        return item;
    }

    /**
     * A store response: {"items":[...], "filters":[...]} (filters optional).
     */
    public static BrowseList transformList(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray items = json.getJSONArray("items");
        List<BrowseItem> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) list.add(transform(items.getJSONObject(i)));
        return new BrowseList(list, strings(json.optJSONArray("filters")));
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> strings = new ArrayList<>();
        // A null array, which is what optJSONArray returns for an absent key, gives an empty list
        // instead of failing.
        for (int i = 0; array != null && i < array.length(); i++) strings.add(array.optString(i));
        return strings;
    }
}
