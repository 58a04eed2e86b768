/*
 * Activity that hosts the discovery view. It is opened either normally, after recording the My
 * Guides app state, or in redeem mode, which slides up from the bottom and carries a guide id.
 * Redeem extras are read on create and on every new intent; when present, they set the guide on
 * the view and activate its code entry. onCreate also signs out a stored user whose id or legacy
 * id is empty and, in normal builds, may start onboarding. A back press first tries to close the
 * view's scan, search or code mode.
 */
package com.sydato.android.app.activity.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SignInProvider;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.Util;

public class DiscoveryActivity extends ObservableActivity implements SignInProvider {
    private static final String GUIDE_ID = "guideId";
    private static final String REDEEM_MODE = "REDEEM_MODE";
    private static final int REQUEST_CODE_ONBOARDING = 10;

    private DiscoveryView view;

    /**
     * Only this entry point records the My Guides state; startRedeemMode does not.
     */
    public static void start(Context context) {
        AppStateUtil.onMyGuides(context);
        Intent intent = new Intent(context, DiscoveryActivity.class);
        context.startActivity(intent);
    }

    /**
     * context must be an Activity, because it is cast for the animated start.
     */
    public static void startRedeemMode(Context context, int guideId) {
        Intent intent = new Intent(context, DiscoveryActivity.class);
        intent.putExtra(REDEEM_MODE, true);
        intent.putExtra(GUIDE_ID, guideId);
        Bundle options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_from_bottom, R.anim.hold).toBundle();
        ActivityCompat.startActivity((Activity) context, intent, options);
    }

    @Override
    public void onBackPressed() {
        // Route the back press to the view first to see if it wants to intercept it
        // before allowing it through to the Android system
        if (!view.deactivateScan() && !view.deactivateSearch() && !view.deactivateCode()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getSignInText() {
        String appName = Build.getAppNameInSentence(this);
        return getResources().getString(R.string.NETWORK_WITH_OTHERS_ON, appName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_discovery);
        // Must be set before extractIntentExtras, which calls into the view in redeem mode.
        view = (DiscoveryView) findViewById(R.id.container);
        extractIntentExtras(getIntent());
        CurrentUser user = CurrentUserState.getInstance(getApplicationContext()).getData();

        // Clean up anomalous account state: user present but ID values empty.
        if (user != null && (TextUtils.isEmpty(user.getId()) || TextUtils.isEmpty(user.getIdLegacy()))) {
            AccountUtil.setUserSignedOut(getApplicationContext());
        }

        showOnboardingIfNeeded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        extractIntentExtras(intent);
    }

    private void showOnboardingIfNeeded() {
        // Onboarding is only considered in normal builds, and then starts only when doOnce returns
        // true for the MAIN_TUTORIAL key.
        if (Build.isNormal(this)){
            boolean notAlreadyDone = Util.doOnce("MAIN_TUTORIAL", this);
            if (notAlreadyDone) {
                OnboardingActivity.startForResult(this, REQUEST_CODE_ONBOARDING);
            }
        }
    }

    private void extractIntentExtras(Intent intent) {
        if (intent != null) {
            boolean redeemMode = intent.getBooleanExtra(REDEEM_MODE, false);
            // Defaults to -1 when no id is given; that value is still passed to the view in redeem
            // mode.
            int guideId = intent.getIntExtra(GUIDE_ID, -1);
            if (redeemMode) {
                // Remove the redeem extras so they are not handled again
                getIntent().removeExtra(REDEEM_MODE);
                getIntent().removeExtra(GUIDE_ID);

                view.setGuideForRedeem(guideId);
                view.activateCode();
            }
        }
    }
}
