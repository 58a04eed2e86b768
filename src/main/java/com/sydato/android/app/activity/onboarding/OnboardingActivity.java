/*
 * Builds its single tutorial page in code, with no layout file: a padded vertical LinearLayout
 * with the onboarding text above a get-started button. startForResult opens it for a result, and
 * the button sets RESULT_OK before finishing.
 */
package com.sydato.android.app.activity.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * The tutorial shown on first start: one page and a button that closes it.
 */
public class OnboardingActivity extends Activity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, OnboardingActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.base_h_padding);
        page.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setText(R.string.ONBOARDING_TEXT);
        page.addView(text);
        Button start = new Button(this);
        start.setText(R.string.GET_STARTED);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving any other way, such as with the back button, finishes without setResult,
                // so the caller receives RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        page.addView(start);
        setContentView(page);
    }
}
