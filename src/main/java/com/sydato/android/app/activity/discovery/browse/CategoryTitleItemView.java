/*
 * Binds a browse header's views. onFinishInflate looks up the icon, title and continue indicator,
 * and the setters then write to them, so those setters need inflation to have finished first. The
 * category is only stored and handed back to whoever reads it. As a Picasso Target, the
 * placeholder, loaded bitmap and error drawable each replace the icon in turn.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sydato.android.R;
import com.sydato.android.model.CategoryItem;

/**
 * A browse header: the category's icon and name, and a "see all" indicator. As a Picasso Target
 * it takes an icon loaded from the category's image URL.
 */
public class CategoryTitleItemView extends LinearLayout implements Target {
    private ImageView icon;
    private TextView title;
    private TextView continueIndicator;
    /**
     * Unlike the view fields, this may be set and read before inflation.
     */
    private CategoryItem categoryItem;

    public CategoryTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.category_icon);
        title = (TextView) findViewById(R.id.category_title);
        continueIndicator = (TextView) findViewById(R.id.category_continue);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setIcon(int resource) {
        icon.setImageResource(resource);
    }

    public void setCategoryItem(CategoryItem item) {
        categoryItem = item;
    }

    public CategoryItem getCategoryItem() {
        return categoryItem;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden icon takes up no room in the layout.
     */
    public void toggleShowIcon(boolean show) {
        icon.setVisibility(show ? VISIBLE : GONE);
    }

    public void toggleContinueIndicatorWithText(boolean show) {
        // Also GONE when hidden, so the indicator leaves no empty gap.
        continueIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        icon.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // errorDrawable is null when the request set no error image, and in that case the icon is
        // cleared.
        icon.setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Shown while the bitmap loads and replaced by onBitmapLoaded or onBitmapFailed.
        icon.setImageDrawable(placeHolderDrawable);
    }
}
