/*
 * Shows a timed splash sequence and then routes to one of three screens. startAnimations is posted
 * from initViews and starts three animators together, and their start delays chain them. The logo
 * layout slides up for 1200 ms, then the logo image fades in over the next 1200 ms. A value
 * animator then runs for 3000 ms with no update listener, so it only acts as a timer. When that
 * timer ends, launchNextScreen reads and advances a launch count in AttributionPrefs, opens a
 * guide or the main screen, and finishes this activity.
 */
package com.valrevex.dcec.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavex.lhku.app.Analytics;
import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.ui.view.widgets.BubbleView;

import mobile.discount.cheep.in.free.R;

public class CNCVActivity extends BActivity {
    private ImageView logoImage;
    private LinearLayout logoLayout;
    private BubbleView bubbleView;
    private TextView versionText;
    /**
     * Application context, used by launchNextScreen for its intents and its AttributionPrefs after
     * the splash timer ends.
     */
    private Context appContext;
    private ObjectAnimator moveUpAnim;
    private ObjectAnimator logoFadeAnim;
    private ValueAnimator progressAnim;

    @Override
    protected int getLayoutId() {
        return R.layout.l;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        versionText = findViewById(R.id.qp);
        versionText.setText("1.0.3");

        bubbleView = findViewById(R.id.ny);

        logoLayout = findViewById(R.id.b7);
        // The layout stays hidden until the move-up animator starts, so the logo does not appear
        // at its resting place before it slides in.
        logoLayout.setVisibility(View.GONE);

        logoImage = findViewById(R.id.nx);

        AsyncUtils.postToMain(
                () -> startAnimations());
    }

    private void startAnimations() {
        // When no default display is returned, screenSize stays at 0 by 0, so the slide offset
        // below is 0 and the logo appears without moving.
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        if (display != null) {
            display.getSize(screenSize);
        }
        int screenHeight = screenSize.y;

        // The offset is an int division before it becomes a float: a 1920 pixel tall screen starts
        // the layout 192 pixels low and brings it back to its layout position.
        moveUpAnim = ObjectAnimator.ofFloat(logoLayout, "translationY", new float[]{screenHeight / 10, 0.0f});
        moveUpAnim.setDuration(1200L);
        moveUpAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The image becomes visible as the move ends, which is the same moment the fade
                // below begins after its 1200 ms delay.
                logoImage.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                logoLayout.setVisibility(View.VISIBLE);
            }
        });
        moveUpAnim.start();

        logoFadeAnim = ObjectAnimator.ofFloat(logoImage, "alpha", new float[]{0.0f, 1.0f});
        logoFadeAnim.setDuration(1200);
        logoFadeAnim.setStartDelay(1200L);
        logoFadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs once the fade finishes, about 2400 ms after startAnimations.
                AsyncUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logAppOpen(CNCVActivity.this, "app_icon");
                        onIconShown();
                    }
                });
                bubbleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        logoFadeAnim.start();

        progressAnim = ValueAnimator.ofFloat(50.0f, 100.0f);
        progressAnim.setDuration(3000);
        // The 2400 ms delay starts this timer as the fade ends, so launchNextScreen is queued
        // about 5400 ms after startAnimations.
        progressAnim.setStartDelay(2400L);
        progressAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AsyncUtils.enqueueSerial(new Runnable() {
                    @Override
                    public void run() {
                        launchNextScreen();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        progressAnim.start();
    }

    /**
     * Closing the splash early stops its animations. Their listeners go first, since cancel still
     * calls onAnimationEnd, which would open the next screen.
     */
    @Override
    protected void onDestroy() {
        for (Animator animator : new Animator[]{moveUpAnim, logoFadeAnim, progressAnim}) {
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }
        }
        super.onDestroy();
    }

    private void onIconShown() {
    }

    private void onLogoShown() {
    }

    /**
     * On counts 0, 3, 6 and so on, the combined guide is checked first and the secondary guide
     * second. Any other count, or a count where neither guide qualifies, opens the main screen.
     * Each guide is marked shown right after it is started, so each appears at most once.
     */
    private void launchNextScreen() {
        AttributionPrefs attributionPrefs = new AttributionPrefs(appContext);
        int count = attributionPrefs.getLaunchCount();
        // A guide screen may only replace the main screen on every third launch
        boolean showChange = false;
        if (count % 3 == 0) {
            showChange = true;
        }

        AppLog.debug("CNCVActivity", "count:" + count + ", showChange:" + showChange);
        // The combined guide needs the remote AutoBoostConfigure switch on, auto boost not yet
        // enabled and this guide never shown before.
        if (showChange
                && AutoBoostConfigure.getCurrentConfigure().enable
                && !attributionPrefs.isAutoBoostEnabled()
                && !attributionPrefs.isCombinedGuideShown()
        ) {
            Intent intent = new Intent(appContext, NFCombinedGuideActivity.class);
            startActivity(intent);
            attributionPrefs.setCombinedGuideShown();
        } else if (showChange
                && attributionPrefs.canShowSecondaryGuide()
                && !attributionPrefs.isSecondaryFeatureEnabled()
                && !attributionPrefs.isSecondaryGuideShown()
        ) {
            Intent intent = new Intent(appContext, XQFBGActivity.class);
            startActivity(intent);
            attributionPrefs.setSecondaryGuideShown();
        } else {
            startActivity(new Intent(appContext, ZVHMActivity.class));
            onLogoShown();
        }

        // The count advances on every path, including both guide paths, so the next guide chance
        // comes three launches later.
        attributionPrefs.setLaunchCount(count + 1);
        finish();
    }
}
