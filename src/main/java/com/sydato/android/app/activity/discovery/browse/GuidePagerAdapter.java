/*
 * Feeds guide cards to a ViewPager from one of two sources fixed at construction. A my-guides
 * adapter rebuilds its list from GuideSet on each notifyDataSetChanged. Any other adapter shows
 * whatever list setGuides last gave it. A new page is inflated for each position and tagged with
 * it.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.model.GuideItem;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide cards. The my-guides adapter shows GuideSet, read again on every notifyDataSetChanged().
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final Context context;
    private final boolean myGuides;
    private List<GuideItem> guides = new ArrayList<>();

    public GuidePagerAdapter(Context context, boolean myGuides) {
        this.context = context;
        this.myGuides = myGuides;
        // Loads GuideSet at once, so a my-guides pager has its cards before any change is
        // reported.
        if (myGuides) notifyDataSetChanged();
    }

    public void setGuides(List<GuideItem> guides) {
        this.guides = guides;
        // Calls the superclass directly, skipping the override below, so a my-guides adapter would
        // not replace the passed list with a GuideSet reload.
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        if (myGuides) {
            guides = new ArrayList<>();
            for (Guide guide : GuideSet.get().getAll()) guides.add(guide.item);
        }
        super.notifyDataSetChanged();
    }

    public int indexOf(String productIdentifier) {
        for (int i = 0; i < guides.size(); i++) {
            // Linear scan that returns the first matching card's index, or -1 when none matches,
            // as for an empty list.
            if (guides.get(i).productIdentifier.equals(productIdentifier)) return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GuidePageView page = (GuidePageView) LayoutInflater.from(context).inflate(R.layout.view_guide_page, container, false);
        page.setItem(guides.get(position));
        // BrowseBaseView finds pages by their position.
        page.setTag(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the pager's key object and the view are
        // the same.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are made again on every change.
        return POSITION_NONE;
    }
}
