/*
 * Robolectric tests of ChooserActivity, which lists the activities handling an intent and starts
 * the picked one. The open helper registers fake handler activities for the intent's action in the
 * shadow package manager, then builds the chooser from createChooser. The list helper fills the
 * shadow list view so that items can be found and clicked. The tests cover picking a handler, the
 * camera permission step for image capture, and finishing at once when there is no target.
 */
package com.sydato.android.app.activity;

import android.app.*;
import android.content.*;
import android.provider.MediaStore;
import android.widget.*;

import com.sydato.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] camera = {android.Manifest.permission.CAMERA};

    private ChooserActivity open(Intent target, String... labels) {
        for (String label : labels) {
            // Each label becomes its own package org.<label> with a Main activity, so list items
            // and started packages can both be matched by the label.
            ComponentName name = new ComponentName("org." + label, "org." + label + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(name).nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, new IntentFilter(target.getAction()));
        }
        return Robolectric.buildActivity(ChooserActivity.class,
                ChooserActivity.createChooser(app, target, "Open with")).setup().get();
    }

    private ShadowListView list(ChooserActivity chooser) {
        ShadowListView list = shadowOf((ListView) chooser.findViewById(R.id.chooser_list));
        // A shadow list view needs populateItems before its items can be searched or clicked.
        list.populateItems();
        return list;
    }

    private Intent started() {
        // Pops the next started intent off the application's queue, so each call consumes one.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsHandlersAndStartsThePickedOne() {
        ChooserActivity chooser = open(new Intent(Intent.ACTION_SEND), "Mail", "Notes");
        assertEquals("Open with", ((TextView) chooser.findViewById(R.id.chooser_title)).getText().toString());
        assertNotNull(list(chooser).findItemContainingText("Mail"));
        list(chooser).clickFirstItemContainingText("Notes");
        assertEquals("org.Notes", started().getComponent().getPackageName());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void cameraPermissionGrantedStartsThePickRefusedShowsDialog() {
        Intent target = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ChooserActivity granted = open(target, "Camera");
        list(granted).clickFirstItemContainingText("Camera");
        // For image capture, picking the handler requests the camera permission with request code
        // 10 instead of starting the app.
        assertEquals(10, shadowOf(granted).getLastRequestedPermission().requestCode);
        assertNull(started().getComponent()); // the request, not the camera app
        // Grant result 0 is PERMISSION_GRANTED, so the handler that was held back is started now.
        granted.onRequestPermissionsResult(10, camera, new int[]{0});
        assertEquals("org.Camera", started().getComponent().getPackageName());
        assertTrue(granted.isFinishing());

        // No labels are given: the Camera handler registered by the first open stays in the
        // package manager, so it is listed again.
        ChooserActivity refused = open(target);
        list(refused).clickFirstItemContainingText("Camera");
        // Discards the intent left by the permission request, so the later null check sees only
        // what the refusal starts.
        started();
        // -1 is PERMISSION_DENIED.
        refused.onRequestPermissionsResult(10, camera, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(R.string.app_name)));
        assertNull(started());
        assertFalse(refused.isFinishing()); // the dialog shows in the chooser's window
        // Allow opens the app's settings page
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button click run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(refused.isFinishing());
        // The settings intent carries a package: URI naming this app.
        assertEquals("package:" + app.getPackageName(), started().getDataString());
    }

    @Test
    public void missingTargetFinishesAtOnce() {
        Intent intent = new Intent(app, ChooserActivity.class);
        // Only create runs; with no target in the intent, the chooser is already finishing at that
        // point.
        assertTrue(Robolectric.buildActivity(ChooserActivity.class, intent).create().get().isFinishing());
    }
}
