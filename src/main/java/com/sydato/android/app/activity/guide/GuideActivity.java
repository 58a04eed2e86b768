/*
 * Shows a downloaded guide, found in GuideSet by the id in GUIDE_ID, with its name and the
 * expo-main.png cover that Picasso loads from the guide's bundle.
 */
package com.sydato.android.app.activity.guide;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * A downloaded guide, started with its id in GUIDE_ID: its name and its cover from its bundle.
 */
public class GuideActivity extends ObservableActivity {
    public static final String GUIDE_ID = "guideId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // An absent extra reads as -1, and the result is dereferenced straight away, so callers
        // must pass the id of a downloaded guide.
        Guide guide = GuideSet.get().getDownloadedWithId(getIntent().getIntExtra(GUIDE_ID, -1));

        ((TextView) findViewById(R.id.name)).setText(guide.item.name);
        Picasso.with(getApplicationContext())
                .load(GuideBundleFactory.get(guide.item.productIdentifier, this).getFileUri("expo-main.png"))
                .into((ImageView) findViewById(R.id.image));
    }
}
