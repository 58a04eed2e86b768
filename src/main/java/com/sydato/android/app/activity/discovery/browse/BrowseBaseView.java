/*
 * A LinearLayout that shows guides in two horizontally paged rows, each backed by its own
 * GuidePagerAdapter, above a stack of category header views that open CategoryActivity when
 * tapped. Subclasses fill it through the protected setters, and setGuides also asks the parent
 * BrowseContainerView to switch from loading to content. While attached to a window it is
 * registered on the default EventBus. A GuideSetUpdated.Removed event fades out the removed page
 * and slides later pages left before both adapters are refreshed, and any other GuideSetUpdated
 * only refreshes them. Child views are found in onFinishInflate, so the setters need inflation to
 * have finished; in edit mode nothing is created or bound.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.discoverycontainer.EmptyAnimatorListener;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.util.DisplayUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BrowseBaseView extends LinearLayout {

    /**
     * Upper bound on how many guides filterListToDisplay keeps.
     */
    protected static final int NUM_GUIDES_DISPLAY = 10;

    /**
     * Built once in the constructor and null in edit mode, so any call that reaches them in the
     * layout preview would fail.
     */
    private final GuidePagerAdapter firstRowAdapter;
    private final GuidePagerAdapter secondRowAdapter;

    private ViewGroup headersContainer;
    private ViewPager firstRow;
    private ViewPager secondRow;
    private View divider;
    private View divider2;
    private CategoryTitleItemView secondHeader;
    /**
     * Header views keyed by category name, in insertion order, which matches the order they were
     * appended to headersContainer; null in edit mode.
     */
    private Map<String, CategoryTitleItemView> categoryHeaders;

    // Called from EventBus
    public void onEventMainThread(GuideSetUpdated event) {
        // EventBus calls this method by its name on the main thread, so the views can be touched
        // directly; only a Removed event carries a product identifier to animate.
        if (event instanceof GuideSetUpdated.Removed) {
            String productIdentifier = ((GuideSetUpdated.Removed)event).productIdentifier;
            animateDeleteGuide(productIdentifier);
        } else {
            refresh();
        }
    }

    public BrowseBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout preview gets no adapters and no header map, since guide data and the event
        // bus are not available there.
        if (isInEditMode()) {
            firstRowAdapter = null;
            secondRowAdapter = null;
        } else {
            categoryHeaders = new LinkedHashMap<String, CategoryTitleItemView>();
            firstRowAdapter = new GuidePagerAdapter(getContext(), true);
            secondRowAdapter = new GuidePagerAdapter(getContext(), false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            int padding = getResources().getDimensionPixelSize(R.dimen.base_h_padding);
            firstRow = (ViewPager)findViewById(R.id.first_content_row);
            // Turning clipping off together with equal side padding lets the neighbouring pages
            // show inside the padding, and a page margin of the same size spaces them evenly.
            firstRow.setClipToPadding(false);
            firstRow.setPadding(padding, 0, padding, 0);
            firstRow.setPageMargin(padding);

            divider = findViewById(R.id.divider);
            divider2 = findViewById(R.id.divider2);
            secondHeader = (CategoryTitleItemView)findViewById(R.id.second_header);
            secondRow = (ViewPager)findViewById(R.id.second_content_row);
            secondRow.setClipToPadding(false);
            secondRow.setPadding(padding, 0, padding, 0);
            secondRow.setPageMargin(padding);

            headersContainer = (ViewGroup)findViewById(R.id.headers_container);

            firstRow.setAdapter(firstRowAdapter);
            secondRow.setAdapter(secondRowAdapter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so a detached view receives no
        // events and the bus keeps no reference to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Set a category header for the current set of guides.
     *
     * @param viewModel The item details are taken from.
     */
    protected void setCategoryHeader(final CategoryItem viewModel, boolean showIcons) {
        // A name already seen only gets its title and icon updated; showIcons is applied only when
        // the header is first created, and a new name adds a header plus a divider.
        if (categoryHeaders.containsKey(viewModel.name)) {
            CategoryTitleItemView view = categoryHeaders.get(viewModel.name);
            if (view != null) {
                view.setTitle(viewModel.name);
                // Zero means no bundled icon; setIcon has then started a remote load into this
                // view, which acts as the Picasso Target.
                int icon = setIcon(view, viewModel);
                if (icon != 0)
                    view.setIcon(icon);
            }
        } else {
            categoryHeaders.put(viewModel.name, addCategoryHeaderView(viewModel, showIcons));
        }
    }

    /**
     * This header is a fixed view from the layout, so it always uses the events icon whatever the
     * category is, and each call replaces the earlier click listener.
     */
    protected void setSecondHeader(final CategoryItem viewModel) {
        divider.setVisibility(VISIBLE);
        secondHeader.setVisibility(VISIBLE);
        secondHeader.setTitle(viewModel.name);
        secondHeader.setIcon(R.drawable.ic_category_events_small);
        secondHeader.toggleContinueIndicatorWithText(true);
        secondHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentCategoryView(viewModel);
            }
        });
    }

    /**
     * Show the guides in the guide scroller.
     * @param guides The guides which will be shown in the scroller.
     */
    protected void setGuides(List<GuideItem> guides) {
        firstRow.setVisibility(VISIBLE);
        // Only the first row reports content as ready; setSecondaryGuideList does not touch the
        // parent state.
        firstRowAdapter.setGuides(guides);
        showContent();
    }

    /**
     * Show the guides in the secondary guide scroller.
     * @param guides The guides which will be shown in the scroller.
     */
    protected void setSecondaryGuideList(List<GuideItem> guides) {
        divider2.setVisibility(VISIBLE);
        secondRow.setVisibility(VISIBLE);
        secondRowAdapter.setGuides(guides);
    }

    protected void showContent() {
        // Works only when the direct parent is a BrowseContainerView; any other parent just prints
        // the cast failure, and with no parent nothing happens.
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            try {
                ((BrowseContainerView)viewParent).showContent();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void showLoading() {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            try {
                ((BrowseContainerView)viewParent).showLoading();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void showErrorMessage() {
        // The parent is read when the delayed task runs, 500 ms later, so a view detached by then
        // shows no message.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent viewParent = getParent();
                if (viewParent != null) {
                    try {
                        ((BrowseContainerView)viewParent).showMessage(getContext().getString(R.string.GUIDE_DOWNLOAD_NETWORK_ERROR));
                    } catch (ClassCastException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    protected Map<String, CategoryTitleItemView> getCategoryHeaderItems() {
        return categoryHeaders;
    }

    protected void notifyDataSetChanged() {
        firstRowAdapter.notifyDataSetChanged();
        secondRowAdapter.notifyDataSetChanged();
    }

    protected List<GuideItem> filterListToDisplay(List<GuideItem> guides) {
        // A list of 15 guides gives a subList view of its first 10, backed by the original list
        // rather than a copy; lists of 10 or fewer are returned as is.
        return !guides.isEmpty() && guides.size() > NUM_GUIDES_DISPLAY ? guides.subList(0, NUM_GUIDES_DISPLAY) : guides;
    }

    private CategoryTitleItemView addCategoryHeaderView(final CategoryItem viewModel, boolean showIcon) {
        CategoryTitleItemView view
                = (CategoryTitleItemView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_discovery_category_title, this, false);
        view.setTitle(viewModel.name);
        view.setCategoryItem(viewModel);
        int icon = setIcon(view, viewModel);
        if (icon != 0) {
            view.setIcon(icon);
        }
        view.toggleShowIcon(showIcon);
        view.toggleContinueIndicatorWithText(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presentCategoryView(viewModel);
            }
        });

        // Each new header is followed by its own divider, so the container alternates header and
        // divider.
        headersContainer.addView(view);
        headersContainer.addView(createDivider());

        return view;
    }

    private void refresh() {
        firstRowAdapter.notifyDataSetChanged();
        secondRowAdapter.notifyDataSetChanged();
    }

    private void presentCategoryView(CategoryItem item) {
        Context context = getContext();
        Intent intent = new Intent(context, CategoryActivity.class);

        item.setExtras(intent);

        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_left_in, R.anim.hold).toBundle();
        // The context is cast to Activity, so this view must live in an Activity; the new screen
        // slides in from the left while the current one holds.
        ActivityCompat.startActivity((Activity)context, intent, bundle);
    }

    /**
     * Returns the bundled resource for the category id and starts a Picasso load into target only
     * when there is none and the item has an image URL; with neither, the target is left
     * unchanged.
     */
    private int setIcon(final Target target, final CategoryItem item) {
        int drawableIcon = getCategoryDrawable(item.id);

        if (drawableIcon == 0) {
            if (!TextUtils.isEmpty(item.imageUrl)) {
                Picasso.with(getContext()).load(item.imageUrl)
                        .placeholder(R.drawable.ic_category_featured_small)
                        .error(R.drawable.ic_category_featured_small)
                        .into(target);
            }
        }

        return drawableIcon;
    }

    private View createDivider() {
        View view = new View(getContext());
        view.setBackgroundResource(R.color.app_bgd_keyline);
        ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.row_divider_height));
        view.setLayoutParams(params);

        return view;
    }

    private int getCategoryDrawable(int id) {
        // Maps the category ids listed below to bundled icons. For example, id 3 gives the schools
        // icon, while id 2 gives 0 and falls back to the remote image.
        return
                id == 1 ?
                        R.drawable.ic_category_events_small :
                        id == 3 ?
                                R.drawable.ic_category_schools_small :
                                id == 4 ?
                                        R.drawable.ic_category_community_small :
                                        id == 5 ?
                                                R.drawable.ic_category_museums_small :
                                                id == 8 ?
                                                        R.drawable.ic_category_associations_small :
                                                        id == 170 ?
                                                                R.drawable.ic_category_personal_events_small :
                                                                id == 518 ?
                                                                        R.drawable.ic_category_airports_small :
                                                                        id == 522 ?
                                                                                R.drawable.ic_category_parks_small :
                                                                                0;
    }

    /**
     * Run the animation to delete guide views being removed
     */
    private void animateDeleteGuide(String productIdentifier) {
        // The page is found by the position the adapter tags it with; where that page is not
        // made, the rows are refreshed at once.
        int pos = firstRowAdapter.indexOf(productIdentifier);
        // Null when the pager has not created the page at that position, which sends control to
        // the plain refresh below.
        View removedView = firstRow.findViewWithTag(pos);
        if (removedView != null) {
            // Animate delete
            ObjectAnimator.ofFloat(removedView, "alpha", 0).start();

            // Only the pages after the removed one move; removing position 2 slides pages 3, 4 and
            // onward.
            int initial = pos + 1;
            List<Animator> animators = getPageViewAnimators(initial);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Refreshing only after the slides end lets the adapter rebuild its pages once
                    // the gap has closed on screen.
                    refresh();
                }
            });
            animatorSet.start();
        } else {
            refresh();
        }
    }

    /**
     * Create a list of animators for the pages after the removed one, so they can be run together.
     */
    private List<Animator> getPageViewAnimators(int initial) {
        List<Animator> animators = new ArrayList<>();
        // Runs up to the adapter count, but pages the pager has not created come back null and are
        // skipped.
        for (int i = initial; i < firstRowAdapter.getCount(); i++) {
            GuidePageView transView = (GuidePageView)firstRow.findViewWithTag(i);

            // The first item should not be translated if it is not yet downloaded
            if (i == initial && transView != null && !transView.isDownloaded()) {
                // This break ends the whole loop, so when the first following page is not
                // downloaded no page slides; later pages are not checked for this.
                break;
            }

            if (transView != null) {
                // Translate list of pages to the left
                float translationX = transView.getWidth() - DisplayUtil.dpToPx(getContext(), 8);
                ObjectAnimator animTrans = ObjectAnimator.ofFloat(transView, "translationX", -translationX);
                animators.add(animTrans);
            }
        }
        return animators;
    }
}
