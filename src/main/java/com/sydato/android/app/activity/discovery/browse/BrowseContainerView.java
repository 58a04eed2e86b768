/*
 * A FrameLayout that switches between the browse content, a loading view, and an error image with
 * a message, and sizes a placeholder view below the content. The content is inflated from a
 * ViewStub, using an alternative layout when Build.isEnterprise returns true. The child view
 * drives the state through showLoading, showContent and showMessage. The content and message
 * states both resize the placeholder and then notify the optional BrowseListener. The placeholder
 * sizing uses offsets recorded on the first pre-draw, and both offsets are 0 before that.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.UseCodeMessagePopupView;
import com.sydato.android.controller.Build;

public class BrowseContainerView extends FrameLayout {
    private LinearLayout browseContent;
    private ObservableActivity activity;
    private View loadingView;
    private View placeholderImageView;
    private TextView textMessage;

    /**
     * Both are set once on the first pre-draw, from this view's top and top margin, and stay 0
     * until then.
     */
    private int spaceAboveContent = 0;
    private int minimumContentHeightOffscreen = 0;
    private BrowseListener browseListener;

    /**
     * Looks for the input container anywhere in the root view and shows the popup attached to it;
     * if it is absent, nothing is shown.
     */
    private Runnable popupRunnable = new Runnable() {
        @Override
        public void run() {
            View parentView = getRootView();
            if (parentView != null) {
                View inputContainer = parentView.findViewById(R.id.input_container);
                if (inputContainer != null) {
                    UseCodeMessagePopupView popup = new UseCodeMessagePopupView(inputContainer);
                    popup.show();
                }
            }
        }
    };

    private View placeholderView;

    public BrowseContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The hosting context must be an ObservableActivity, otherwise this cast throws.
            activity = (ObservableActivity)context;
        }
    }

    public void setBrowseListener(BrowseListener browseListener) {
        this.browseListener = browseListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            bindView();
        }
    }

    /**
     * Display the guide list, if present.
     */
    protected void showContent() {
        browseContent.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        placeholderImageView.setVisibility(GONE);
        textMessage.setVisibility(GONE);
        addPlaceholderPadding();
        postFinishedLoading();
    }

    /**
     * Show the loading icon until the guides are retrieved and transitioned in.
     */
    protected void showLoading() {
        browseContent.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        placeholderImageView.setVisibility(GONE);
        textMessage.setVisibility(GONE);
    }

    /**
     * Show an error image and message.
     */
    protected void showMessage(String message) {
        setMessage(message);
    }

    protected void showUseCodeMessagePopup() {
        // Each call posts another run of the same runnable, and pending runs are not cancelled
        // here.
        postDelayed(popupRunnable, 500);
    }

    /**
     * Sizes the placeholder below the content, based on the content height
     * and the space above it relative to the screen height.
     */
    protected void addPlaceholderPadding() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        // Measuring with no constraints gives the content its natural height even while it is
        // hidden or not yet laid out.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int contentHeight = browseContent.getMeasuredHeight();
        int fullContentHeight = spaceAboveContent + contentHeight;
        // Example with screen 1920, top offset 300 and no top margin: content 1000 is fully on
        // screen with 620 to spare, so the placeholder becomes 1000 + 620 + 300 = 1920; content
        // 1700 overflows by 80, so it becomes 1700 + 220 = 1920; content 2200 overflows by 580, so
        // it is hidden at 0.
        int contentOffScreen = Math.abs(screenHeight - (fullContentHeight));

        ViewGroup.LayoutParams placeholderParams = placeholderView.getLayoutParams();

        if (fullContentHeight < screenHeight) {
            placeholderView.setVisibility(VISIBLE);
            int paddingNeeded = contentOffScreen + minimumContentHeightOffscreen;
            placeholderParams.height = contentHeight + paddingNeeded;
        } else if (contentOffScreen < minimumContentHeightOffscreen) {
            int paddingNeeded = (minimumContentHeightOffscreen - contentOffScreen);
            placeholderView.setVisibility(View.VISIBLE);
            placeholderParams.height = contentHeight + paddingNeeded;
        } else if (contentHeight >= minimumContentHeightOffscreen) {
            placeholderParams.height = 0;
            placeholderView.setVisibility(View.INVISIBLE);
        }

        placeholderView.setLayoutParams(placeholderParams);
    }


    private void bindView() {
        ViewStub stub = (ViewStub)findViewById(R.id.browse_content);
        loadContentView(stub);
        loadingView = findViewById(R.id.loading_view);
        placeholderImageView = findViewById(R.id.placeholder_image);
        textMessage = (TextView)findViewById(R.id.text_message);

        placeholderView = findViewById(R.id.placeholder_padding);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this a one-time measurement; returning true lets the
                // frame draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
                spaceAboveContent = getTop() + params.topMargin;
                // Subtracting the margin again leaves just getTop(), the distance from the top of
                // the parent.
                minimumContentHeightOffscreen = spaceAboveContent - params.topMargin;
                return true;
            }
        });
    }

    private void loadContentView(ViewStub stub) {
        int layout = R.layout.view_discovery_browse;
        if (Build.isEnterprise(getContext())) {
            layout = R.layout.view_discovery_browse_enterprise;
        }
        stub.setLayoutResource(layout);
        // The chosen layout's root must be a LinearLayout for this cast.
        browseContent = (LinearLayout)stub.inflate();
    }

    private void postFinishedLoading() {
        if (browseListener != null) {
            browseListener.onFinishedLoading();
        }
    }

    /**
     * Unlike showLoading, this hides the spinner and shows the error image and text; it then pads
     * and notifies just as showContent does.
     */
    private void setMessage(String message) {
        browseContent.setVisibility(INVISIBLE);
        loadingView.setVisibility(GONE);
        placeholderImageView.setVisibility(VISIBLE);
        textMessage.setText(message);
        textMessage.setVisibility(VISIBLE);
        addPlaceholderPadding();
        postFinishedLoading();
    }

    public interface BrowseListener {
        void onFinishedLoading();
    }
}
