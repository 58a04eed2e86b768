package com.sydato.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class PermissionsUtil {

    /**
     * True only when every requested permission is granted. One denial makes it false.
     */
    public static boolean requestedPermissionGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty result means the request was cancelled.
        return grantResults.length > 0;
    }

    /** Opens the system settings page of this app, where the user can grant permissions. */
    public static void displayPermissionScreen(Context context) {
        // The "package" URI with this app's name picks its own details page rather than the app
        // list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // ChooserActivity passes the application context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
