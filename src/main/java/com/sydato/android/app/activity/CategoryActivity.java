/*
 * Shows one category's guides in a ViewPager of cards. onCreate reads the category from the
 * intent, installs a non-my-guides GuidePagerAdapter, subscribes to the default EventBus and
 * queues a request for the category. The result comes back as a BrowseRequestCompleted event on
 * the main thread, where it is filtered to guides and handed to the adapter. The subscription is
 * removed in onDestroy.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.browse.GuidePagerAdapter;
import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.CategoryRequest;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * One category's guides as cards, opened from a category header with CategoryItem's extras.
 */
public class CategoryActivity extends ObservableActivity {
    private GuidePagerAdapter adapter;
    private CategoryRequest request;

    @SuppressWarnings("unused")
    public void onEventMainThread(BrowseRequestCompleted event) {
        // Every subscriber receives every BrowseRequestCompleted, so a result for any request
        // other than this activity's own is ignored.
        if (!event.matches(request)) return;
        List<GuideItem> guides = new ArrayList<>();
        for (BrowseItem item : event.store) {
            // Other item kinds, such as categories, are skipped because the adapter only takes
            // GuideItem.
            if (item instanceof GuideItem) guides.add((GuideItem) item);
        }
        adapter.setGuides(guides);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        CategoryItem category = CategoryItem.fromExtras(getIntent());
        setTitle(category.name);
        adapter = new GuidePagerAdapter(this, false);
        ((ViewPager) findViewById(R.id.categoryGuides)).setAdapter(adapter);

        // Subscribing before queue() means the completion event cannot be posted while this
        // activity is not yet listening.
        EventBus.getDefault().register(this);
        request = category.getRequest(0, this);
        request.setLimit("20");
        request.queue();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
