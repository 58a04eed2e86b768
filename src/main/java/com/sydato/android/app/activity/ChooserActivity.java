/*
 * Activity that shows a chooser for the intent passed in EXTRA_INTENT. createChooser builds the
 * launching intent, with an optional title. onCreate asks ChooserIntentProcessor for the target
 * intent and its matching activities and hands both to a ChooserView. When the view's camera
 * permission request returns, a grant resumes the launch through the view. A denial shows a dialog
 * that can open the system permission screen and finishes the activity when the dialog goes away.
 */
package com.sydato.android.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.ChooserIntentProcessor;
import com.sydato.android.ui.view.ChooserView;
import com.sydato.android.util.PermissionsUtil;

public class ChooserActivity extends ObservableActivity {
    private ChooserView chooserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getIntent() == null) {
            this.finish();
        }
        ChooserIntentProcessor processor = new ChooserIntentProcessor(this, getIntent());
        // A null target means no usable intent was found; the activity finishes without creating a
        // view.
        Intent target = processor.getTargetIntent(getIntent());
        if (target != null) {
            chooserView = new ChooserView(this, target,
                    processor.getIntentActivities());
            chooserView.initView();
        } else {
            // Stop here for an invalid intent
            this.finish();
        }
    }

    /**
     * When title is null no EXTRA_TITLE is added.
     */
    public static Intent createChooser(Context context, @NonNull Intent target, String title) {
        Intent intent = new Intent(context, ChooserActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, target);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The Allow handler uses the application context, not this activity, to open the
        // permission screen.
        final Context context = getApplication();
        if (requestCode == ChooserView.REQUEST_CODE_CAMERA) {
            // A denial, or a grant with no view created, both lead to the dialog.
            boolean permissionGranted = PermissionsUtil.requestedPermissionGranted(grantResults);
            if (permissionGranted && chooserView != null) {
                chooserView.startFromLaunchIntent();
            } else {
                // The dialog needs this activity's window, so the activity finishes when the
                // dialog is dismissed.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.CAMERA_PERMISSION_TITLE))
                        .setMessage(getResources().getString(R.string.CAMERA_PERMISSION_MESSAGE, getResources().getString(R.string.app_name)))
                        .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Either button dismisses the dialog, so the activity finishes
                                // after Allow as well as Deny.
                                PermissionsUtil.displayPermissionScreen(context);
                            }
                        })
                        .setNegativeButton(R.string.DENY_PERMISSION, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }
}
