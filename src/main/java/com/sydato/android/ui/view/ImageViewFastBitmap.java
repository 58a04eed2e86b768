/*
 * An ImageView that adds no behavior. Its two-argument constructor lets layouts inflate it with
 * attributes.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewFastBitmap extends ImageView {
    public ImageViewFastBitmap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
