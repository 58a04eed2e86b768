/*
 * Builds a new padded white-text TextView on each show() call, wraps it in a wrap-content
 * PopupWindow and drops it down below the anchor view.
 */
package com.sydato.android.app.activity.discovery;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * A popup under the code entry telling that a code opens private guides; a tap outside closes it.
 */
public class UseCodeMessagePopupView {
    private final View anchor;

    public UseCodeMessagePopupView(View anchor) {
        this.anchor = anchor;
    }

    public void show() {
        TextView message = new TextView(anchor.getContext());
        int padding = anchor.getResources().getDimensionPixelSize(R.dimen.base_h_padding);
        message.setPadding(padding, padding, padding, padding);
        message.setText(R.string.USE_CODE_MESSAGE);
        message.setTextColor(anchor.getResources().getColor(R.color.white));
        PopupWindow popup = new PopupWindow(message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older platform versions a PopupWindow only closes on an outside touch when it has a
        // background, so this goes together with setOutsideTouchable below.
        popup.setBackgroundDrawable(new ColorDrawable(anchor.getResources().getColor(R.color.card_icon_primary)));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
