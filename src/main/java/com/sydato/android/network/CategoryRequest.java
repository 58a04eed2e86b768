/*
 * Builds the category URL from the API host, the category id, the encoded filter and an optional
 * limit, which stays empty unless setLimit is called.
 */
package com.sydato.android.network;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.app.activity.settings.Settings;

/**
 * A category's guides under one filter ("" for all of them).
 */
public class CategoryRequest extends BrowseRequest {
    private final int categoryId;
    private final String filter;
    private String limit = "";

    public CategoryRequest(Context context, int categoryId, String filter) {
        super(context);
        this.categoryId = categoryId;
        this.filter = filter;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    protected String getUrl() {
        // E.g. id 5, filter "new" and no limit give <host>/api/category?id=5&filter=new&limit=.
        return Settings.getApiHost(context) + "/api/category?id=" + categoryId + "&filter=" + Uri.encode(filter)
                + "&limit=" + limit;
    }
}
