/*
 * Runs the code-entry part of the discovery screen. After inflation, the submit button trims the
 * field's text and passes it to submitCode. submitCode rejects an empty code locally and otherwise
 * queues a CodeRequest. When that request finishes, the returned guide either opens
 * DownloadDetailsActivity or an error is shown under the field. activateCode and deactivateCode
 * move the focus and the soft keyboard in and out, and setGuideForRedeem narrows which guide a
 * code may open.
 */
package com.sydato.android.app.activity.discovery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.CodeRequest;

/**
 * The discovery screen: the code entry above the browse container. The code entry is open while
 * its field has the focus.
 */
public class DiscoveryView extends LinearLayout {
    private EditText codeInput;
    private TextView codeError;
    /**
     * -1 means no redeem restriction; any other value is the only guide id a submitted code is
     * accepted for.
     */
    private int redeemGuideId = -1;

    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        codeInput = (EditText) findViewById(R.id.code_input);
        codeError = (TextView) findViewById(R.id.code_error);
        findViewById(R.id.code_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode(codeInput.getText().toString().trim());
            }
        });
    }

    public void setGuideForRedeem(int guideId) {
        redeemGuideId = guideId;
    }

    /**
     * Focus comes first, so the keyboard opens for the field that now holds it; that same focus is
     * what deactivateCode checks to tell whether the entry is open.
     */
    public void activateCode() {
        codeInput.requestFocus();
        getInputMethodManager().showSoftInput(codeInput, 0);
    }

    public boolean deactivateCode() {
        // Returns false without touching anything when the field lacks focus, and true only after
        // it has closed the entry, hidden the error and dropped the keyboard.
        if (!codeInput.hasFocus()) return false;
        codeInput.clearFocus();
        codeError.setVisibility(GONE);
        getInputMethodManager().hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        return true;
    }

    public boolean deactivateScan() {
        return false;
    }

    public boolean deactivateSearch() {
        return false;
    }

    private void submitCode(String code) {
        // Checked after trimming, so a code of only spaces also gets CODE_EMPTY and no request is
        // made.
        if (code.isEmpty()) {
            showCodeError(R.string.CODE_EMPTY);
            return;
        }
        new CodeRequest(getContext(), code) {
            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                GuideItem guide = getGuide();
                // In redeem mode the code must open the guide being redeemed.
                if (guide == null || (redeemGuideId != -1 && guide.id != redeemGuideId)) {
                    // Reached for a missing guide or a mismatch: with redeemGuideId 7, a code that
                    // yields guide 9 lands here, while guide 7 would open.
                    showCodeError(R.string.CODE_INVALID);
                } else {
                    // Clears any error left from an earlier attempt before the details screen
                    // opens.
                    codeError.setVisibility(GONE);
                    getContext().startActivity(DownloadDetailsActivity.makeIntent(getContext(), guide));
                }
            }
        }.queue();
    }

    private void showCodeError(int message) {
        codeError.setText(message);
        codeError.setVisibility(VISIBLE);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
