/*
 * Builds the discovery browse screen from bus events handled on the main thread: each attach shows
 * loading and queues an initial request. When that request completes, its result fills the My
 * Guides row and category headers, and then discoveryLocation is started. The location it reports,
 * or null after a refused permission, queues a recommendation request that fills the secondary
 * guide list. Whether the shared GuideSet is empty decides the layout: with guides, the first
 * header and pager show; with none, a third pager is inserted and filled from the first category
 * header's request.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.location.DiscoveryLocation;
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
import com.sydato.android.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrowseView extends BrowseBaseView implements DiscoveryLocation.DiscoveryLocationListener {
    private CategoryTitleItemView secondHeader;
    private View divider;
    private BrowseRequest firstCategoryGuideRequest;
    private View firstHeader;
    private ViewPager firstRow;
    private ViewGroup headersContainer;
    private ViewPager thirdRow;
    /**
     * Guides from the last recommendation response; null until one arrives, and while null
     * updateGuides shows nothing.
     */
    List<GuideItem> recommendedGuides;
    /**
     * Made together with thirdRow in createThirdRowView and given the filtered first-category
     * guides each time they arrive.
     */
    private GuidePagerAdapter thirdRowAdapter;
    /**
     * Registered with the hosting activity on attach and removed on detach, so it follows
     * the activity's stop and permission callbacks.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        // discoveryLocation.start runs again only after the next initial request completes or a
        // permission is granted.
        @Override
        public void onStop() {
            discoveryLocation.stop();
            super.onStop();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean permissionGranted = PermissionsUtil.requestedPermissionGranted(grantResults);

            // A grant starts location lookup; a refusal shows a dialog whose Allow button opens
            // the permission screen and whose Deny button falls back to recommendations without a
            // location.
            if (permissionGranted) {
                discoveryLocation.start();
            } else {
                final String appName = getResources().getString(R.string.app_name);
                new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.LOCATION_PERMISSION_TITLE))
                    .setMessage(getResources().getString(R.string.LOCATION_PERMISSION_MESSAGE, appName))
                    .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionsUtil.displayPermissionScreen(getContext());
                        }
                    }).setNegativeButton(R.string.DENY_PERMISSION, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           // Passing null makes getGuidesForYou send 0 for both longitude and
                           // latitude, so recommendations still load.
                           onLocation(null);
                        }
                    })
                    .show();
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    };

    public void onEventMainThread(BrowseRequestCompleted event) {
        // The initial request fills the screen before location lookup starts; a response matching
        // the stored first-category request fills the third row instead.
        if (event.request instanceof InitialRequest) {
            setBrowseContent(event.store);
            discoveryLocation.start();
        }
        else if (event.matches(firstCategoryGuideRequest)) setFirstCategoryGuides(event.store);
    }

    public void onEventMainThread(BrowseRequestFailed event) {
        // A failure of either request shows the error message only when the user has no downloaded
        // guides; otherwise the My Guides row is shown from local data.
        if (event.request instanceof InitialRequest || event.matches(firstCategoryGuideRequest)) {
            boolean guideSetIsEmpty = GuideSet.get().size() < 1;

            if (guideSetIsEmpty) showErrorMessage();
            else setMyGuides();
        }
    }

    public void onEventMainThread(GuideSaveStarted event) {
        // A new download moves the first row back to page 0 with a smooth scroll and makes it
        // visible before the rows are rebuilt.
        setDownloadStarted();
        setMyGuides();
    }

    public void onEventMainThread(GuideSaveFailed event) {
        // Save failure, cancellation and deletion can change whether the guide set is empty, so
        // both the lists and the row visibility are recomputed.
        setMyGuides();
        togglePlaceholderMessage();
    }

    public void onEventMainThread(DownloadGuide.Cancelled event) {
        setMyGuides();
        togglePlaceholderMessage();
    }

    public void onEventMainThread(GuideDeleted event) {
        setMyGuides();
        togglePlaceholderMessage();
    }

    @Override
    public void onLocation(Location location) {
        // Called by DiscoveryLocation with a fix, or directly with null after the Deny button.
        getGuidesForYou(location);
    }

    private ObservableActivity activity;
    private InitialRequest initialRequest;
    private DiscoveryLocation discoveryLocation;

    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The hosting context must be an ObservableActivity; any other context makes this cast
        // throw and the view cannot be built.
        activity = (ObservableActivity) context;
        initialRequest = new InitialRequest(context);
        discoveryLocation = new DiscoveryLocation(context);
        discoveryLocation.setLocationListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor no child views are looked up; onAttachedToWindow returns early
        // there too, so none of them are used.
        if (isInEditMode()) return;

        firstHeader = findViewById(R.id.first_header);
        firstRow = (ViewPager) findViewById(R.id.first_content_row);
        divider = findViewById(R.id.divider);
        secondHeader = (CategoryTitleItemView) findViewById(R.id.second_header);
        headersContainer = (ViewGroup) findViewById(R.id.headers_container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered before the edit-mode check and removed in onDetachedFromWindow, so a detached
        // view gets no activity callbacks.
        activity.activityObservable.register(activityObserver);

        if (isInEditMode()) return;

        // Each attach queues a new initial request. The third-row pager is made once, as the
        // layout keeps it across a detach.
        showLoading();
        initialRequest.queue();
        if (thirdRow == null) createThirdRowView();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        super.onDetachedFromWindow();
    }

    private void setDownloadStarted() {
        firstRow.setCurrentItem(0, true);
        firstRow.setVisibility(VISIBLE);
    }

    private void setGuidesForYouList(BrowseList store) {
        int myGuidesSize = GuideSet.get().size();
        // Each response replaces the previous list rather than adding to it.
        recommendedGuides = new ArrayList<>();
        divider.setVisibility(VISIBLE);
        secondHeader.setTitle(getContext().getString(R.string.RECOMMENDED_GUIDES));
        secondHeader.setIcon(R.drawable.ic_category_events_small);

        for (BrowseItem item : store) {
            // The guide count is read once before the loop: with 10 or more downloaded guides no
            // recommendation is kept, while with 3 every GuideItem in the response is kept.
            if (item instanceof GuideItem && (myGuidesSize < 10)) {
                recommendedGuides.add((GuideItem) item);
            }
        }

        boolean guideSetIsEmpty = isMyGuidesEmpty();
        // The new recommendations are filtered against the guide set before they reach the
        // secondary list.
        updateGuides(guideSetIsEmpty);
    }

    private void getGuidesForYou(Location location) {
        // A null location gives 0 for longitude and latitude, so the request is still sent.
        double longitude = location == null ? 0: location.getLongitude();
        double latitude = location == null ? 0: location.getLatitude();
        int recommendCategory = getContext().getResources().getInteger(R.integer.category_id);
        RecommendGuidesRequest recommendRequest = new RecommendGuidesRequest(getContext(), recommendCategory, longitude, latitude) {
            @Override
            protected void onPostExecute() {
                // A null result shows the error message instead of a list.
                super.onPostExecute();
                if (getResult() != null) {
                    setGuidesForYouList(getResult());
                } else {
                    showErrorMessage();
                }
            }
        };
        recommendRequest.queue();
    }

    private boolean isGuideAlreadyDownloaded(int id) {
        return GuideSet.get().contains(id);
    }

    /**
     * Keeps at most ten guides of type "guide" that are not yet downloaded. If none are left, or
     * My Guides shows, the row is hidden.
     */
    private void setFirstCategoryGuides(BrowseList guides) {
        List<GuideItem> displayList = new ArrayList<>();

        for (BrowseItem item : guides) {
            boolean guideAlreadyDownloaded = isGuideAlreadyDownloaded(item.id);

            // An item is kept only if it is not downloaded, is typed "guide" and is a GuideItem;
            // once NUM_GUIDES_DISPLAY are held, the remaining items are skipped.
            if (!guideAlreadyDownloaded && "guide".equals(item.type) && item instanceof GuideItem && displayList.size() < NUM_GUIDES_DISPLAY) {
                displayList.add((GuideItem) item);
            }
        }

        if (displayList.isEmpty()) {
            thirdRow.setVisibility(GONE);
        } else {
            // Even with guides to show, the row is visible only while the user has no downloaded
            // guides.
            thirdRow.setVisibility(isMyGuidesEmpty() ? VISIBLE : GONE);
            thirdRowAdapter.setGuides(displayList);
            // The adapter is set again after its guides change.
            thirdRow.setAdapter(thirdRowAdapter);
        }
        // Row visibility may have changed, so the parent container recomputes its placeholder
        // padding.
        refreshPlaceholderPadding();
    }

    private void refreshPlaceholderPadding() {
        ViewParent viewParent = getParent();
        // Without a parent nothing happens; a parent of another type is tolerated by catching the
        // failed cast and only printing its trace.
        if ( viewParent != null) {
            try {
                ((BrowseContainerView)viewParent).addPlaceholderPadding();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isMyGuidesEmpty() {
        return GuideSet.get().size() < 1;
    }

    private void setMyGuides() {
        boolean guideSetIsEmpty = isMyGuidesEmpty();
        updateGuides(guideSetIsEmpty);
        // The adapter is notified only when there are downloaded guides to show.
        if (!guideSetIsEmpty) {
            notifyDataSetChanged();
        }
        toggleMyGuidesVisibility(!guideSetIsEmpty);
        // The base view leaves its loading state after the rows are set.
        showContent();
    }

    private void updateGuides(boolean guideSetIsEmpty) {
        List<GuideItem> updatedRecommendedGuides = new ArrayList<>();

        // With no downloaded guides there is nothing to remove, so the list goes straight to
        // filterListToDisplay; before the first recommendation response nothing is shown.
        if (guideSetIsEmpty || recommendedGuides == null) {
            if (recommendedGuides != null) {
                setSecondaryGuideList(filterListToDisplay(recommendedGuides));
            }
            return;
        }

        // Each recommended guide already in the guide set is dropped, e.g. recommendations with
        // ids 4, 7 and 9 and a downloaded guide 7 leave 4 and 9.
        for (GuideItem item: recommendedGuides) {
            boolean guideIsAlreadyDownloaded = isGuideAlreadyDownloaded(item.id);

            if (!guideIsAlreadyDownloaded) {
                updatedRecommendedGuides.add(item);
            }
        }

        setSecondaryGuideList(filterListToDisplay(updatedRecommendedGuides));
    }

    private void toggleMyGuidesVisibility(boolean visible) {
        firstHeader.setVisibility(visible ? VISIBLE : GONE);
        firstRow.setVisibility(visible ? VISIBLE : GONE);
        // The third row always takes the opposite state to the first header and row.
        toggleThirdRowView(!visible);
        refreshPlaceholderPadding();
    }

    private void toggleThirdRowView(boolean visible) {
        // Showing the row first queues its category request and inserts the pager if missing; the
        // null check covers calls before createThirdRowView has run.
        if (visible) setThirdRowView();
        if (thirdRow != null) thirdRow.setVisibility(visible ? VISIBLE : GONE);
    }

    private BrowseRequest getCategoryRequest(CategoryItem categoryItem, int filterIndex) {
        BrowseRequest browseRequest = categoryItem.getRequest(filterIndex, getContext());

        // Only category requests get a result limit of 20; other request types are returned
        // unchanged.
        if (browseRequest instanceof CategoryRequest) {
            ((CategoryRequest)browseRequest).setLimit("20");
        }
        return browseRequest;
    }

    private void createThirdRowView() {
        thirdRow = new ViewPager(getContext());
        // Full width and 175dp tall, converted to pixels for the device density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 175));
        // The tag lets setThirdRowView find the pager in headersContainer so it is not added
        // twice.
        thirdRow.setTag("THIRD_ROW_VIEW");
        thirdRow.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        thirdRow.setLayoutParams(layoutParams);

        thirdRowAdapter = new GuidePagerAdapter(getContext(), false);
    }

    // Only the first category header feeds the third row
    private void setThirdRowView() {
        // An empty header map queues nothing and inserts nothing; otherwise the loop stops after
        // the first entry the map yields.
        for (Map.Entry<String, CategoryTitleItemView> entry: getCategoryHeaderItems().entrySet()) {
            CategoryTitleItemView categoryTitleItemView = entry.getValue();
            // Filter index 0 is used; the stored request is what completed and failed events are
            // matched against, so each call replaces the request whose response fills the row.
            firstCategoryGuideRequest = getCategoryRequest(categoryTitleItemView.getCategoryItem(), 0);
            firstCategoryGuideRequest.queue();
            View thirdRowView = headersContainer.findViewWithTag("THIRD_ROW_VIEW");

            if (thirdRowView == null) {
                // Index 1 places the pager directly after the container's first child.
                headersContainer.addView(thirdRow, 1);
            }
            break;
        }
    }


    private void setBrowseContent(BrowseList store) {
        boolean guideSetIsEmpty = isMyGuidesEmpty();

        // With neither browse items nor downloaded guides only the visibility toggle runs and no
        // headers are added.
        if (store.isEmpty() && guideSetIsEmpty) {
            toggleMyGuidesVisibility(false);
        } else {
            setMyGuides();

            List<String> filterList = store.getFilters();
            List<CategoryItem> categoryItems = new ArrayList<>();
            List<GuideItem> guideItems = new ArrayList<>();

            // Items that are neither a typed category nor a typed guide are dropped.
            getBrowseItems(store, categoryItems, guideItems);

            boolean hasCategories = !categoryItems.isEmpty();

            // Filters are added as extra headers only when the response also held categories.
            if (hasCategories) {
                addCategories(categoryItems, 0);

                if (store.hasFilters()) {
                    addFiltersAsCategories(filterList, 0);
                }
            }

            // Runs after the headers are added, so the third row can take its request from the
            // first of them.
            if (guideSetIsEmpty && !getCategoryHeaderItems().isEmpty()) {
                setThirdRowView();
            }
        }
    }

    private void getBrowseItems(BrowseList store, List<CategoryItem> categoryItems, List<GuideItem> guideItems) {
        for (BrowseItem item : store) {

            if (item instanceof CategoryItem && "category".equals(item.type)) {
                categoryItems.add((CategoryItem) item);
            } else if (item instanceof GuideItem && "guide".equals(item.type)) {
                guideItems.add((GuideItem) item);
            }
        }
    }


    private CategoryItem getCategoryItemFromFilter(String key, String value) {
        int categoryId = getContext().getResources().getInteger(R.integer.category_id);
        // A resource value of -1 is replaced with 1 before mapping.
        if (categoryId == -1) categoryId = 1;
        return BrowseItemMapper.transformFrom(key, value, categoryId);
    }

    private void addFiltersAsCategories(List<String> filterList, int pageNum) {
        for (int i = pageNum; i < filterList.size(); i++) {
            String filterTitle = filterList.get(i);
            // The filter title serves as both key and value.
            CategoryItem categoryItem = getCategoryItemFromFilter(filterTitle, filterTitle);
            // Filter headers pass false where real categories pass true.
            setCategoryHeader(categoryItem, false);
        }
    }

    private void addCategories(List<CategoryItem> categoryItems, int pageNum) {
        // pageNum is the starting index; the only call passes 0, so every item gets a header.
        for (int i = pageNum; i < categoryItems.size(); i++) {
            setCategoryHeader(categoryItems.get(i), true);
        }
    }

    private void togglePlaceholderMessage() {
        // My Guides shows when the guide set has any guide; otherwise the third row does.
        toggleMyGuidesVisibility(!isMyGuidesEmpty());
    }
}
