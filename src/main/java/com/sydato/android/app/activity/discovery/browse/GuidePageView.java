/*
 * Renders one guide card in a pager and keeps it in step with downloads. setItem binds a
 * GuideItem, and refresh picks one of two looks: a downloaded guide shows its logo and cover from
 * the local bundle with white shadowed text, and any other guide shows a remote logo in plain card
 * colours. While attached, the view is on the default EventBus; size and progress events for its
 * product identifier dim the card and drive the progress bar, and a guide-set update rebuilds the
 * card, which hides the bar again. A tap opens download details or the guide, and a long press
 * offers deletion.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.dialog.DeleteGuideDialog;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.messaging.event.GuideSaveEvent;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.ui.view.ImageViewFastBitmap;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class GuidePageView extends LinearLayout {
    /**
     * refresh and the event matchers dereference this, so they need setItem to have supplied a
     * non-null item.
     */
    public GuideItem item;

    private Context context;

    private View guideRootView;
    private View selector;
    private TextView title;
    private TextView date;
    private ImageViewFastBitmap guideImage;
    private ImageViewFastBitmap guideImageCover;
    private ProgressBar guideProgress;
    private ImageView guideCardBorder;
    private ImageView guideCoverShadow;

    /**
     * Kept so the delete dialog can be cancelled when the view detaches.
     */
    private AlertDialog dialog;

    public void setItem(GuideItem item) {
        this.item = item;
        refresh();
    }

    public boolean isDownloaded() {
        // False when no item is bound yet.
        return item != null && GuideSet.get().contains(item.id);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(GuideSaveProgress event) {
        // Only events whose product identifier matches this card's item move its progress bar.
        if (matches(event)) setGuideProgress(event.downloaded);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(GuideSizeReceived event) {
        if (matches(event)) {
            // The total size becomes the bar's maximum, so progress fills in proportion, e.g. size
            // 2000 and 500 downloaded fills a quarter.
            toggleTransparency(true);
            setProgressMax(event.size);
        }
    }

    public void onEventMainThread(GuideSetUpdated event) {
        // Any change to the guide set rebuilds the card, which restores full opacity and hides the
        // bar.
        refresh();
    }

    public GuidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) return;

        guideRootView = findViewById(R.id.guideRootView);
        // All children are looked up inside guideRootView rather than directly in this view.
        selector = guideRootView.findViewById(R.id.selector);
        title = (TextView) guideRootView.findViewById(R.id.guideTitle);
        date = (TextView) guideRootView.findViewById(R.id.guideDate);
        guideImage = (ImageViewFastBitmap) guideRootView.findViewById(R.id.guideImage);
        guideImageCover = (ImageViewFastBitmap) guideRootView.findViewById(R.id.guideImageCover);
        guideCoverShadow = (ImageView) guideRootView.findViewById(R.id.guideCoverShadow);
        guideCardBorder = (ImageView) guideRootView.findViewById(R.id.border);
        guideProgress = (ProgressBar) guideRootView.findViewById(R.id.guideProgress);
        setProgressColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tied to the window so a detached card gets no bus events; onDetachedFromWindow
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        // Cancelling on detach keeps the dialog from staying open after the card leaves the
        // window.
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
        }
    }

    private void refresh() {
        title.setText(item.name);
        date.setText(makeDateString(item));
        // The listeners read the item field when fired, so they act on whichever guide is bound at
        // that moment.
        selector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleGuideClick(item);
            }
        });
        selector.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(item);
                // Returning true consumes the long press even when no dialog appears.
                return true;
            }
        });
        // Downloaded state is looked up by numeric id, while events match on the product
        // identifier.
        boolean downloaded = GuideSet.get().contains(item.id);
        setDownloaded(downloaded);


    }

    private void setDownloaded(boolean downloaded) {
        if (downloaded) setDownloadedState(item.productIdentifier);
        else setInitialState(item);

        // Both states hide the bar and restore full opacity, ending any download display.
        guideProgress.setVisibility(View.INVISIBLE);
        toggleTransparency(false);
    }

    private void setGuideProgress(int downloaded) {
        guideProgress.setProgress(downloaded);
    }

    private void setProgressMax(int max) {
        guideProgress.setVisibility(View.VISIBLE);
        guideProgress.setMax(max);
    }

    private boolean matches(GuideSaveEvent event) {
        return matches(event.productIdentifier);
    }

    private boolean matches(String productIdentifier) {
        // An event with a null identifier does not match, as equals returns false.
        return item.productIdentifier.equals(productIdentifier);
    }

    private void showDeleteDialog(GuideItem item) {
        // Looked up by product identifier; a guide not in the set gets no dialog.
        Guide downloadedGuide = GuideSet.get().get(item.getProductIdentifier());

        if (downloadedGuide != null) {
            DeleteGuideDialog deleteGuideDialog = new DeleteGuideDialog(downloadedGuide, context);
            dialog = deleteGuideDialog.show();
        }
    }

    private String makeDateString(GuideItem guide) {
        // Empty string when there is no guide or no start date.
        return guide != null && guide.getStartDate() != null ? DateUtil.formatDateTime(context.getApplicationContext(), guide.getStartDate()) : "";
    }

    private void handleGuideClick(GuideItem item) {
        presentDetailsView(guideRootView, item);
    }

    private void presentDetailsView(View selectedView, GuideItem item) {
        boolean downloaded = GuideSet.get().contains(item.id);

        if (!downloaded) {
            // A guide that needs a newer app only shows a toast; otherwise the details screen
            // opens with a scale-up animation from the card's bounds.
            if (item.needsAppUpdate(context)) {
                Toast.makeText(context, context.getString(R.string.NEED_UPDATE), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = DownloadDetailsActivity.makeIntent(context, item);
                Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(selectedView, 0, 0, selectedView.getWidth(), selectedView.getHeight()).toBundle();
                // The context is cast to Activity, so the card must be hosted by an activity.
                ActivityCompat.startActivity(((Activity) context), intent, bundle);
            }
        } else {
            if (GuideSet.get().getDownloadedWithId(item.id) != null) {
                Intent intent = UriLauncher.getIntent("gb://guide/" + item.id, context);
                Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(selectedView, 0, 0, selectedView.getWidth(), selectedView.getHeight()).toBundle();
                ActivityCompat.startActivity(((Activity) context), intent, bundle);
            }
        }
    }

    private void setDownloadedState(String guideProductIdentifier) {
        // Logo and cover both come from files in the guide's local bundle.
        GuideBundle gb = GuideBundleFactory.get(guideProductIdentifier, context);
        setLogo(guideImage, gb);
        setGuideImage(guideImageCover, gb);

        int textColor = context.getResources().getColor(R.color.white);
        title.setTextColor(textColor);
        // A black shadow of radius 4, one pixel down, keeps the white text readable over the cover
        // image.
        title.setShadowLayer(4f, 0f, 1f, context.getResources().getColor(R.color.black));
        date.setTextColor(textColor);
        date.setShadowLayer(4f, 0f, 1f, context.getResources().getColor(R.color.black));

        setGuideCoverShadow();
        guideCardBorder.setVisibility(VISIBLE);
    }


    private void setInitialState(GuideItem item) {
        // The cover is cleared so a card rebound from a downloaded guide loses its old image.
        guideImageCover.setImageDrawable(null);
        String image = item.getImage();

        // With no image set, no logo is loaded.
        if (!TextUtils.isEmpty(item.getImage())) {
            String imageURL = getImageURL(image);
            setLogo(guideImage, imageURL);
        }

        int titleTextColor = context.getResources().getColor(R.color.card_text_main);
        int indexTextColor = context.getResources().getColor(R.color.card_text_sub);
        title.setTextColor(titleTextColor);
        // A zero radius removes the shadow set by the downloaded state.
        title.setShadowLayer(0f, 0f, 0f, 0);
        date.setTextColor(indexTextColor);
        date.setShadowLayer(0f, 0f, 0f, 0);
        guideCoverShadow.setVisibility(GONE);
        guideCardBorder.setVisibility(GONE);
    }

    private String getImageURL(String image) {
        // Values starting with "http" (https included) are used as they are; others keep only the
        // text after the last slash under the static host's service path for this item, e.g.
        // "img/logo.png" becomes "<host>/service/<product identifier>/logo.png".
        if (!image.startsWith("http")) {
            String filename = image.substring(image.lastIndexOf("/") + 1);

            image = String.format("%s/service/%s/%s", Settings.getStaticHost(context), this.item.getProductIdentifier(), filename);
        }
        return image;
    }

    private void setLogo(ImageView logo, String resource) {
        // The placeholder shows until Picasso delivers the image.
        Picasso.with(context.getApplicationContext()).load(resource).
            placeholder(R.drawable.guide_icon_placeholder_row).into(logo);
    }

    private void setLogo(ImageView logo, GuideBundle gb) {
        Picasso.with(context.getApplicationContext()).load(gb.getFileUri("logo.png")).
            placeholder(R.drawable.guide_icon_placeholder_row).into(logo);
    }

    private void setGuideImage(ImageViewFastBitmap guideImage, GuideBundle gb) {
        // The dimension is truncated to whole pixels for the rounding transformation.
        int cornerRadius = (int)context.getResources().getDimension(R.dimen.base_corner_radius);
        // fit and centerCrop scale the cover to the view's size, and no placeholder is shown while
        // it loads.
        Picasso.with(context.getApplicationContext()).load(gb.getFileUri("expo-main.png")).transform(new RoundedTransformation(cornerRadius, 0)).fit().centerCrop()
            .placeholder(null).into(guideImage);
    }

    private void setGuideCoverShadow() {
        guideCoverShadow.setVisibility(VISIBLE);
        guideCoverShadow.setBackgroundResource(R.drawable.card_cover_gradient_overlay);
    }

    private void setProgressColor() {
        // SRC_IN tints the bar's progress drawable with the card icon colour.
        guideProgress.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.card_icon_primary), PorterDuff.Mode.SRC_IN);
    }

    // Use to set transparency during download
    private void toggleTransparency(boolean transparent) {
        // guideRootView stays null in the layout editor, where onFinishInflate returns early; the
        // card is at 0.8 alpha while downloading and fully opaque otherwise.
        if (guideRootView != null) {
            guideRootView.setAlpha(transparent ? 0.8f : 1.0f);
        }
    }
}
