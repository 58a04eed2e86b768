/*
 * A store guide entry with its display data, identifiers and minimum app version.
 */
package com.sydato.android.model;

import android.content.Context;
import android.content.pm.PackageManager;

import org.joda.time.DateTime;

public class GuideItem extends BrowseItem {
    public String name;
    public String productIdentifier;
    public String startDate;
    public String image;
    public int minAppVersion;
    /**
     * The JSON the store server sent for this guide; the guide set stores it as it is.
     */
    public String json;

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public DateTime getStartDate() {
        // Null for a missing or empty date; otherwise DateTime.parse reads it as ISO 8601.
        return startDate == null || startDate.isEmpty() ? null : DateTime.parse(startDate);
    }

    public String getImage() {
        return image;
    }

    public boolean needsAppUpdate(Context context) {
        try {
            // E.g. minimum 12 with installed versionCode 11 gives true; equal versions give false.
            return minAppVersion > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
