/*
 * Maps a product identifier to its bundle folder, guides/<productIdentifier> under the app's files
 * directory.
 */
package com.sydato.android.persistence;

import android.content.Context;

import java.io.File;

public class GuideBundleFactory {

    public static GuideBundle get(String productIdentifier, Context context) {
        return new GuideBundle(new File(context.getFilesDir(), "guides/" + productIdentifier));
    }
}
