package com.sydato.android.network;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.GuideItem;

/**
 * Asks the store server which guide a code opens.
 */
public class CodeRequest extends BrowseRequest {
    private final String code;

    public CodeRequest(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected String getUrl() {
        // The code is URL-encoded, so characters such as spaces or & cannot break the query.
        return Settings.getApiHost(context) + "/api/code?code=" + Uri.encode(code);
    }

    /**
     * The guide the code opens; null for an unknown code or a failed request.
     */
    public GuideItem getGuide() {
        if (getResult() == null) return null;
        for (BrowseItem item : getResult()) {
            // The first guide in the answer wins; categories are skipped.
            if (item instanceof GuideItem) return (GuideItem) item;
        }
        return null;
    }
}
