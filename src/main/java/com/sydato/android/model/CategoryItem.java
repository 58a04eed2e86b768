package com.sydato.android.model;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.network.CategoryRequest;

import java.util.ArrayList;

/**
 * A store category: its guides are fetched by its id and one of its filters.
 */
public class CategoryItem extends BrowseItem {
    private static final String EXTRA_ID = "category_id";
    private static final String EXTRA_NAME = "category_name";
    private static final String EXTRA_FILTERS = "category_filters";

    public String name;
    public String imageUrl;
    public ArrayList<String> filters = new ArrayList<>();

    /**
     * The counterpart of fromExtras; the three keys must match on both sides.
     */
    public void setExtras(Intent intent) {
        intent.putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_NAME, name)
                .putStringArrayListExtra(EXTRA_FILTERS, filters);
    }

    public static CategoryItem fromExtras(Intent intent) {
        CategoryItem item = new CategoryItem();
        // Missing extras give id 0, a null name and null filters, replacing the default empty
        // list.
        item.id = intent.getIntExtra(EXTRA_ID, 0);
        item.name = intent.getStringExtra(EXTRA_NAME);
        item.filters = intent.getStringArrayListExtra(EXTRA_FILTERS);
        return item;
    }

    /**
     * The request for this category's guides under the filter at filterIndex; all of them when it has none.
     */
    public CategoryRequest getRequest(int filterIndex, Context context) {
        // An index past the end falls back to no filter; for example, two filters and index 2 give
        // "".
        String filter = filterIndex < filters.size() ? filters.get(filterIndex) : "";
        return new CategoryRequest(context, id, filter);
    }
}
