/*
 * Builds a browse screen with up to three guide rows: a My Guides row of saved guides, a row under
 * the second header filled from the initial response or from one category, and a third row filled
 * from the first category header, shown only while nothing is saved. Each attach queues an initial
 * request, and its completion event drives setBrowseContent, which may queue a category request
 * for the second header and another for the third row. Completion events are routed back by
 * comparing them with the stored request fields. Save, cancel and delete events re-check GuideSet
 * to choose between My Guides, the third row and a placeholder message drawn by the parent
 * BrowseContainerView.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.messaging.event.BrowseRequestFailed;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.BrowseRequest;
import com.sydato.android.network.CategoryRequest;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.network.InitialRequest;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrowseEnterpriseView extends BrowseBaseView {

    /**
     * Set only from the initial response and null until it arrives; togglePlaceholderMessage
     * relies on that null to avoid showing a placeholder too early.
     */
    private BrowseList categoryList;
    private View firstHeader;
    private ViewPager firstRow;
    /**
     * Kept so that its completion or failure event can be told apart from other browse responses.
     */
    private BrowseRequest firstCategoryGuideRequest;
    private InitialRequest initialRequest;
    private CategoryTitleItemView secondHeader;

    private ViewPager thirdRow;
    private GuidePagerAdapter thirdRowAdapter;
    /**
     * Overwritten on each setThirdRowView call, so only the latest third-row request is matched by
     * the completion handler.
     */
    private BrowseRequest secondCategoryGuideRequest;

    /**
     * thirdRow is inserted into this container at index 1.
     */
    private ViewGroup headersContainer;

    /**
     * An InitialRequest response is recognised by its type, others by matching a stored request; a
     * response matching none of them is ignored.
     */
    public void onEventMainThread(BrowseRequestCompleted event) {
        if (event.request instanceof InitialRequest) {
            categoryList = event.store;
            setBrowseContent(event.store);
        } else if (event.matches(firstCategoryGuideRequest)) {
            setCategoryGuides(event.store);
        } else if (event.matches(secondCategoryGuideRequest)) {
            setSecondCategoryGuides(event.store);
        }
    }

    /**
     * Only failures of the initial request or of the second-header category request are handled,
     * and a failed third-row request leaves that row unchanged. When guides are saved, My Guides
     * is shown instead of the error.
     */
    public void onEventMainThread(BrowseRequestFailed event) {
        if (event.request instanceof InitialRequest || event.matches(firstCategoryGuideRequest)) {
            if (isMyGuidesEmpty()) {
                showErrorMessage();
            } else {
                setMyGuides();
            }
        }
    }

    /**
     * Scrolls My Guides back to its first page and shows it; setMyGuides then refreshes the row
     * and recomputes visibility from GuideSet.
     */
    public void onEventMainThread(GuideSaveStarted event) {
        setDownloadStarted();
        setMyGuides();
    }

    /**
     * This event and the two below can leave GuideSet empty, so each one decides again between My
     * Guides, the third row and the placeholder.
     */
    public void onEventMainThread(GuideSaveFailed event) {
        togglePlaceholderMessage();
    }

    public void onEventMainThread(DownloadGuide.Cancelled event) {
        togglePlaceholderMessage();
    }

    public void onEventMainThread(GuideDeleted event) {
        togglePlaceholderMessage();
    }

    public BrowseEnterpriseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created once per view and queued again on every attach.
        initialRequest = new InitialRequest(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstHeader = findViewById(R.id.first_header);
        firstRow = (ViewPager) findViewById(R.id.first_content_row);

        secondHeader = (CategoryTitleItemView) findViewById(R.id.second_header);
        headersContainer = (ViewGroup) findViewById(R.id.headers_container);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in the layout editor, where no network requests should be queued. The third row
        // is built on the first attach only and is added to the layout later, in setThirdRowView.
        if ( ! isInEditMode()) {
            showLoading();
            initialRequest.queue();
            if (thirdRow == null) createThirdRowView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void setSecondHeader(CategoryItem viewModel) {
        super.setSecondHeader(viewModel);

        // In this view the second header never shows its icon.
        secondHeader.toggleShowIcon(false);
    }

    /**
     * Data is refreshed only when guides are saved, but visibility and showContent run either way,
     * so an empty set hides My Guides and brings up the third row.
     */
    private void setMyGuides() {
        boolean myGuidesEmpty = isMyGuidesEmpty();
        if (!myGuidesEmpty) {
            notifyDataSetChanged();
        }

        toggleMyGuidesVisibility(!myGuidesEmpty);
        showContent();
    }

    /**
     * My Guides and the third row are shown as alternatives, never together. Each time My Guides
     * is hidden, setThirdRowView queues a new third-row request.
     */
    private void toggleMyGuidesVisibility(boolean visible) {
        firstHeader.setVisibility(visible ? VISIBLE : GONE);
        firstRow.setVisibility(visible ? VISIBLE : GONE);

        toggleThirdRowView(!visible);
        refreshPlaceholderPadding();
    }

    /**
     * Skips saved guides and items that are not guides, and collects at most NUM_GUIDES_DISPLAY
     * items before filterListToDisplay trims the list further. For example, with a limit of 5 and
     * the first two guides saved, items 3 to 7 are kept.
     */
    private void setCategoryGuides(BrowseList guides) {
        List<GuideItem> guideItemList = new ArrayList<GuideItem>();
        for (BrowseItem item : guides) {
            if (!isGuideAlreadyDownloaded(item.id)
                    && "guide".equals(item.type)
                    && item instanceof GuideItem
                    && guideItemList.size() < NUM_GUIDES_DISPLAY) {

                guideItemList.add((GuideItem) item);
            }
        }

        setSecondaryGuideList(filterListToDisplay(guideItemList));
    }

    /**
     * Used for guides taken straight from the initial response. It stops as soon as the limit is
     * reached and does not pass through filterListToDisplay.
     */
    private void setCategoryGuides(List<GuideItem> guideItems) {

        List<GuideItem> displayList = new ArrayList<>();
        for (GuideItem item : guideItems) {
            if (!isGuideAlreadyDownloaded(item.id) && displayList.size() < NUM_GUIDES_DISPLAY) {
                displayList.add(item);
            }

            if (displayList.size() == NUM_GUIDES_DISPLAY) {
                break;
            }
        }

        setSecondaryGuideList(displayList);

    }

    private void toggleThirdRowView(boolean visible) {

        if (visible) {
            setThirdRowView();
        }

        // thirdRow exists only once the view has been attached outside the layout editor.
        if (thirdRow != null) {
            thirdRow.setVisibility(visible ? VISIBLE : GONE);
        }

    }

    private void createThirdRowView() {
        // Built in code rather than in the layout. The tag lets setThirdRowView check whether it
        // has already been added, so it is added to the container once.
        thirdRow = new ViewPager(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(getContext(), 175));

        thirdRow.setTag("THIRD_ROW_VIEW");
        thirdRow.setOverScrollMode(OVER_SCROLL_NEVER);
        thirdRow.setLayoutParams(layoutParams);

        thirdRowAdapter = new GuidePagerAdapter(getContext(), false);

    }

    private void setThirdRowView() {

        // Only the first entry of the header map is used, so the map's iteration order decides
        // which category fills the third row. With no headers, nothing is queued and the row is
        // not added.
        Iterator<Map.Entry<String, CategoryTitleItemView>> iterator = getCategoryHeaderItems().entrySet().iterator();

        if (iterator.hasNext()) {
            CategoryTitleItemView view = iterator.next().getValue();
            CategoryItem item = view.getCategoryItem();
            secondCategoryGuideRequest = getCategoryRequest(item, 0);
            secondCategoryGuideRequest.queue();
            View row = headersContainer.findViewWithTag("THIRD_ROW_VIEW");
            if (row == null) {
                // Index 1 places the row after the container's first child.
                headersContainer.addView(thirdRow, 1);
            }
        }

    }

    /**
     * The row is hidden when every guide is already saved or the response has none, and stays
     * hidden while My Guides shows. Padding is refreshed because the row's height changed.
     */
    private void setSecondCategoryGuides(BrowseList guides) {

        List<GuideItem> displayList = new ArrayList<>();
        for (BrowseItem item : guides) {
            if (!isGuideAlreadyDownloaded(item.id) && "guide".equals(item.type)
                    && item instanceof GuideItem && displayList.size() < NUM_GUIDES_DISPLAY) {
                displayList.add((GuideItem) item);
            }
        }

        if (displayList.isEmpty()) {
            thirdRow.setVisibility(GONE);
        } else {
            thirdRow.setVisibility(isMyGuidesEmpty() ? VISIBLE : GONE);
            // The adapter is set again after its guides change so the pager rebuilds its pages.
            thirdRowAdapter.setGuides(displayList);
            thirdRow.setAdapter(thirdRowAdapter);
        }

        refreshPlaceholderPadding();

    }

    /**
     * An empty response with nothing saved shows the placeholder. Otherwise the second header
     * comes from the first available source: guides in the response under the public guides title,
     * then the first category, then the first filter. The remaining items become headers, starting
     * at index 1 to skip the one already used. For example, categories A, B and C with no guides
     * make A the second header and queue its guides, while B and C become headers.
     */
    private void setBrowseContent(BrowseList store) {
        boolean myGuidesEmpty = isMyGuidesEmpty();

        if (store.isEmpty() && myGuidesEmpty) {
            showPlaceholderMessage();
            toggleMyGuidesVisibility(false);
        } else {
            setMyGuides();

            List<String> filterList = store.getFilters();
            List<CategoryItem> categoryItems = new ArrayList<>();
            List<GuideItem> guideItems = new ArrayList<>();

            getBrowseItems(store, categoryItems, guideItems);

            //this determines if guides are shown or if just categories show
            boolean guideItemsExist = false;
            boolean categoryItemsExist = false;

            if (!guideItems.isEmpty()) {
                guideItemsExist = true;
            }
            if (!categoryItems.isEmpty()) {
                categoryItemsExist = true;
            }

            if (guideItemsExist) {
                String defaultName = getContext().getString(R.string.PUBLIC_GUIDES);
                setSecondHeader(getCategoryItemFromFilter(defaultName, ""));
                setCategoryGuides(guideItems);

                if (categoryItemsExist) {
                    // The second header here is the public guides title rather than a category, so
                    // every category from index 0 becomes a header.
                    addCategories(categoryItems, 0);
                }
                if (store.hasFilters()) {
                    addFiltersAsCategories(filterList, 0);
                }
            } else if (categoryItemsExist) {
                setSecondHeader(categoryItems.get(0));
                firstCategoryGuideRequest = getCategoryRequest(categoryItems.get(0), 0);
                firstCategoryGuideRequest.queue();
                addCategories(categoryItems, 1);

                if (store.hasFilters()) {
                    addFiltersAsCategories(filterList, 0);
                }

            } else if (store.hasFilters()) {
                // The filter string serves as both the display name and the filter.
                String mainList = filterList.get(0);
                CategoryItem item = getCategoryItemFromFilter(mainList, mainList);
                setSecondHeader(item);
                firstCategoryGuideRequest = getCategoryRequest(item, 0);
                firstCategoryGuideRequest.queue();
                addFiltersAsCategories(filterList, 1);
            }

            if (myGuidesEmpty && !getCategoryHeaderItems().isEmpty()) {
                // no saved guides: fill the third row from the first category header
                setThirdRowView();
            }
        }

    }

    /**
     * An item is sorted only when both its class and its type string agree; anything else is
     * dropped.
     */
    private void getBrowseItems(BrowseList store, List<CategoryItem> categoryItems, List<GuideItem> guideItems) {
        for (BrowseItem item : store) {
            if (item instanceof CategoryItem && "category".equals(item.type)) {
                categoryItems.add((CategoryItem) item);
            } else if (item instanceof GuideItem && "guide".equals(item.type)) {
                guideItems.add((GuideItem) item);
            }
        }
    }

    private BrowseRequest getCategoryRequest(CategoryItem categoryItem, int filterIndex) {

        BrowseRequest browseRequest = categoryItem.getRequest(filterIndex, getContext());

        // The limit of 20 applies only to CategoryRequest; other request types are returned
        // unchanged.
        if (browseRequest instanceof CategoryRequest) {
            ((CategoryRequest) browseRequest).setLimit("20");
        }
        return browseRequest;

    }

    private CategoryItem getCategoryItemFromFilter(String name, String filter) {
        int categoryId = getContext().getResources().getInteger(R.integer.category_id);
        // A resource value of -1 is replaced with category id 1.
        if (categoryId == -1) {
            categoryId = 1;
        }
        return BrowseItemMapper.transformFrom(name, filter, categoryId);
    }

    private void addFiltersAsCategories(List<String> filterList, int startPos) {
        for (int i = startPos; i < filterList.size(); i++) {
            String filter = filterList.get(i);
            setCategoryHeader(getCategoryItemFromFilter(filter, filter), false);
        }
    }

    private void addCategories(List<CategoryItem> categoryItems, int startPos) {
        for (int i = startPos; i < categoryItems.size(); i++) {
            setCategoryHeader(categoryItems.get(i), false);
        }
    }

    private void refreshPlaceholderPadding() {
        ViewParent viewParent = getParent();

        if (viewParent != null) {
            // The parent may not be a BrowseContainerView; a failed cast is logged and no padding
            // is added.
            try {
                ((BrowseContainerView) viewParent).addPlaceholderPadding();
            } catch (ClassCastException ex) { ex.printStackTrace(); }
        }
    }

    private boolean isGuideAlreadyDownloaded(int id) {
        return GuideSet.get().contains(id);
    }

    private boolean isMyGuidesEmpty() {
        // Empty when GuideSet holds no ids.
        return GuideSet.get().size() < 1;
    }

    private void setDownloadStarted() {
        // Scrolls back to the first page before making the row visible.
        firstRow.setCurrentItem(0, true);
        firstRow.setVisibility(VISIBLE);
    }

    private void showPlaceholderMessage() {
        ViewParent parent = getParent();

        if (parent != null) {
            try {
                BrowseContainerView containerView = (BrowseContainerView) parent;

                containerView.showMessage(
                        getContext().getString(R.string.PLACEHOLDER_TEXT_PRIVATE_GUIDES));

                // Shown only in enterprise builds, and gated by Util.doOnce under the
                // DISPLAY_USE_CODE_POPUP key.
                if (Build.isEnterprise(getContext()) && Util.doOnce("DISPLAY_USE_CODE_POPUP", getContext())) {
                    containerView.showUseCodeMessagePopup();
                }
            } catch (ClassCastException ex) { ex.printStackTrace(); }
        }
    }

    private void togglePlaceholderMessage() {
        // Called after events that may have removed the last saved guide, so visibility is
        // recomputed from GuideSet.
        boolean guidesVisible = !isMyGuidesEmpty();

        toggleMyGuidesVisibility(guidesVisible);

        // categoryList is null before the initial response, and then the placeholder waits for it.
        if (!guidesVisible && categoryList != null && categoryList.isEmpty()) {
            showPlaceholderMessage();
        }
    }
}
