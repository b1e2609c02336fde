/*
 * Guides the user to grant usage access for the feature named in the launching intent's "feature"
 * extra. initViews puts that name into the heading and the toolbar, then plays a Lottie guide
 * animation. Only when that animation ends does a Lottie button appear, and its click opens the
 * system usage access settings with request code 1. onActivityResult checks the permission on
 * return: on success it logs one of two grant events and closes the screen, and on denial the
 * screen stays open so the button can be used again.
 */
package com.valrevex.dcec.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.peldavex.lhku.app.Analytics;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.util.PermissionUtils;

import mobile.discount.cheep.in.free.R;

public class EBPermissionGuideActivity extends BActivity {
    private String featureName;

    @Override
    protected int getLayoutId() {
        return R.layout.at;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        featureName = intent.getStringExtra("feature");
        TextView titleText = findViewById(R.id.q6);
        // Both this heading and the toolbar title use featureName, so the extra must be read
        // before setupToolbar runs.
        titleText.setText(getString(R.string.c3, featureName));

        setupToolbar();
        setupGuideAnimation();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(featureName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupGuideAnimation() {
        LottieAnimationView lottieAnimationView = findViewById(R.id.gy);
        // Both Lottie files are loaded synchronously from assets, so each composition is complete
        // before it is set on its view.
        LottieComposition composition = LottieComposition.Factory.fromFileSync(this, "guide1.json");

        lottieAnimationView.setComposition(composition);
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppLog.debug("dev", "onAnimationEnd");
                // The button and its click handler are set up only after the guide animation ends,
                // so the settings screen cannot be opened from here earlier.
                LottieAnimationView lottieBtn = findViewById(R.id.gw);
                LottieComposition c = LottieComposition.Factory.fromFileSync(EBPermissionGuideActivity.this, "btn.json");
                lottieBtn.setComposition(c);
                lottieBtn.playAnimation();
                lottieBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivityForResult(intent, 1);
                    // Any pending message 0 on the inherited handler is removed first, so repeated
                    // clicks leave a single message queued, due 1000 ms after the last click.
                    if (handler != null) {
                        if (handler.hasMessages(0)) {
                            handler.removeMessages(0);
                        }
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("xxx","YKAMActivity onCreate -- thread current id"+Thread.currentThread().getName());
        Analytics.logPermissionGuideShown(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen only while it is neither finishing nor destroyed;
            // otherwise the event falls through to the default handling.
            if (!isFinishing() && !destroyed) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The result code is not read; only the actual permission state after returning from
            // settings decides the outcome.
            if (PermissionUtils.hasUsageAccess(this)) {
                AppLog.debug("EBPermissionGuideActivity", "onActivityResult----usage permission grant");
                // The primary event is logged only when the feature name equals that string
                // resource; any other name, or a missing extra, logs the general event.
                if (getString(R.string.a8).equals(featureName)) {
                    Analytics.logUsageAccessGrantedPrimary(this);
                } else {
                    Analytics.logUsageAccessGranted(this);
                }
                finish();

            } else {
                AppLog.debug("EBPermissionGuideActivity", "onActivityResult----usage permission deny");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
