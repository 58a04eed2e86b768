/*
 * Asks the API host for a category's guides near a point by putting the category id and the
 * coordinates on the recommend URL as query parameters.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.network.BrowseRequest;

/**
 * A category's guides nearest to the given place first.
 */
public class RecommendGuidesRequest extends BrowseRequest {
    private final int categoryId;
    private final double longitude;
    private final double latitude;

    public RecommendGuidesRequest(Context context, int categoryId, double longitude, double latitude) {
        super(context);
        this.categoryId = categoryId;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected String getUrl() {
        // Doubles print in Java's default form: category 4 at longitude 13.4 and latitude 52.5
        // gives ...?category=4&longitude=13.4&latitude=52.5.
        return Settings.getApiHost(context) + "/api/recommend?category=" + categoryId + "&longitude=" + longitude
                + "&latitude=" + latitude;
    }
}
