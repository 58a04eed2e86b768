/*
 * Shows a guide's details before download and lets the user start the download. The guide travels
 * as raw JSON text: makeIntent puts item.json in the GUIDE_JSON extra, and onCreate parses it back
 * with BrowseItemMapper. The date is shown only when the guide has a start date. Tapping download
 * starts DownloadGuide and closes the screen.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.util.DateUtil;

/**
 * A guide not yet saved: its name, date and image, and a button that downloads it.
 */
public class DownloadDetailsActivity extends ObservableActivity {
    private static final String GUIDE_JSON = "guide_json";

    private GuideItem item;

    public static Intent makeIntent(Context context, GuideItem item) {
        return new Intent(context, DownloadDetailsActivity.class).putExtra(GUIDE_JSON, item.json);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_details);
        // Malformed JSON in the extra surfaces here as the IllegalArgumentException thrown by
        // toGuideItem.
        item = BrowseItemMapper.toGuideItem(getIntent().getStringExtra(GUIDE_JSON));

        ((TextView) findViewById(R.id.name)).setText(item.name);
        if (item.getStartDate() != null) {
            ((TextView) findViewById(R.id.date)).setText(DateUtil.formatDateTime(this, item.getStartDate()));
        }
        // Keeps only the file name after the last slash, so a/b/cover.jpg becomes cover.jpg; with
        // no slash, lastIndexOf gives -1 and the whole string is kept.
        String file = item.getImage().substring(item.getImage().lastIndexOf('/') + 1);
        // The image URL is rebuilt as static host, then /service/, then the productIdentifier,
        // then the file name; only the file name comes from the guide's own image path.
        Picasso.with(getApplicationContext())
                .load(Settings.getStaticHost(this) + "/service/" + item.productIdentifier + "/" + file)
                .into((ImageView) findViewById(R.id.image));

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadGuide.start(item, DownloadDetailsActivity.this);
                // The details screen closes as soon as the download has been started.
                finish();
            }
        });
    }
}
