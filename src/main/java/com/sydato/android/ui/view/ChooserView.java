/*
 * Lays out the chooser on the given activity and lists the activities that resolved the target
 * intent. A tap builds an explicit copy of the target aimed at the picked activity and keeps it in
 * launchIntent. startFromLaunchIntent then launches that copy and finishes the chooser. For image
 * capture without camera permission, the tap only asks for the permission, and the activity must
 * call startFromLaunchIntent once the permission is granted.
 */
package com.sydato.android.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;

import java.util.List;

/**
 * The chooser's screen: its title and one row (label, icon) per activity that handles the target.
 */
public class ChooserView implements AdapterView.OnItemClickListener {
    /**
     * Public so the activity can match its permission result to this request.
     */
    public static final int REQUEST_CODE_CAMERA = 10;

    private final Activity activity;
    private final Intent target;
    private final List<ResolveInfo> activities;
    private Intent launchIntent;

    public ChooserView(Activity activity, Intent target, List<ResolveInfo> activities) {
        this.activity = activity;
        this.target = target;
        this.activities = activities;
    }

    public void initView() {
        activity.setContentView(R.layout.view_chooser);
        TextView title = (TextView) activity.findViewById(R.id.chooser_title);
        // The title comes from EXTRA_TITLE on the intent that started the activity; without it the
        // title is empty.
        title.setText(activity.getIntent().getStringExtra(Intent.EXTRA_TITLE));
        final PackageManager pm = activity.getPackageManager();
        ListView list = (ListView) activity.findViewById(R.id.chooser_list);
        list.setAdapter(new ArrayAdapter<ResolveInfo>(activity, R.layout.item_chooser, activities) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates item_chooser, whose root must be a TextView for this
                // cast. The text the base adapter sets is replaced below.
                TextView row = (TextView) super.getView(position, convertView, parent);
                ResolveInfo info = getItem(position);
                row.setText(info.loadLabel(pm));
                // The app's icon goes at the row's left, at its own size.
                row.setCompoundDrawablesWithIntrinsicBounds(info.loadIcon(pm), null, null, null);
                return row;
            }
        });
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityInfo info = activities.get(position).activityInfo;
        // Copying the target keeps its action, data and extras. Setting the component makes the
        // copy reach only the picked activity.
        launchIntent = new Intent(target).setComponent(new ComponentName(info.packageName, info.name));
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(target.getAction())
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes to ChooserActivity.onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            startFromLaunchIntent();
        }
    }

    /** Starts the target in the activity picked last, and closes the chooser. */
    public void startFromLaunchIntent() {
        activity.startActivity(launchIntent);
        activity.finish();
    }
}
