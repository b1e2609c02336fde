/*
 * Shows a full-screen prompt asking for usage-access permission. Exit closes it; allow logs the
 * click, opens the system usage-access settings and finishes this screen.
 */
package com.valrevex.dcec.act;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.peldavex.lhku.app.Analytics;

import mobile.discount.cheep.in.free.R;

public class LVBPActivity extends BActivity {
    private void openUsageAccessSettings() {
        Analytics.logUsageGuideClicked(this, "boost_result_act_click");
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        finish();
        // Any pending message 0 is dropped before a new one is posted 500 ms later, keeping at
        // most one queued; this runs after finish is called.
        if (handler != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(
                    0,
                    500L);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        View rootView = findViewById(R.id.ef);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        Analytics.logUsageGuideShown(this, "boost_result_act");

        View exit = findViewById(R.id.bu);
        exit.setOnClickListener(v -> finish());
        View allow = findViewById(R.id.eo);
        allow.setOnClickListener(v -> openUsageAccessSettings());

    }
}
