// Stand-in for Fabric, the loader the Crashlytics SDK runs under (not served by any registry).
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * Returns nothing here; Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) kit.start();
    }
}
