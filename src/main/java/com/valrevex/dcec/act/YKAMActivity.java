/*
 * Hosts UsageAccessFragment and carries out its request for usage access by opening the system
 * usage access settings with request code 1. When that screen returns with access granted, the
 * fragment is replaced by a fresh instance under the same tag, and the grant is logged; a denial
 * is only logged. The entry point is logged when the launching intent carries one. The toolbar's
 * up button finishes the activity.
 */
package com.valrevex.dcec.act;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.peldavex.lhku.app.Analytics;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.util.PermissionUtils;
import com.valrevex.dcec.ui.lock.UsageAccessFragment;

import mobile.discount.cheep.in.free.R;

public class YKAMActivity extends BActivity implements
        UsageAccessFragment.Callback {

    @Override
    protected int getLayoutId() {
        return R.layout.b;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Only an intent that carries entry_point is logged; other launches log nothing here.
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logUsageEntry(entryPoint);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.a8);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new UsageAccessFragment();
        // The tag is reused by onActivityResult, so each replacement keeps one fragment under
        // "AMFragment".
        ft.replace(R.id.ee, fragment, "AMFragment").commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Opens the settings screen and then restarts a 1000 ms delayed message with what code 0. Any
     * message of that code still pending is removed first, so at most one is queued.
     */
    @Override
    public void requestUsagePermission() {
        Intent intent = new Intent(
                Settings.ACTION_USAGE_ACCESS_SETTINGS);
        startActivityForResult(intent, 1);
        if (handler != null) {
            if (handler.hasMessages(
                    0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0,
                    1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 from requestUsagePermission are handled; access is
        // checked again instead of trusting the result code.
        if (requestCode == 1) {
            if (PermissionUtils.hasUsageAccess(this)) {
                AppLog.debug("YKAMActivity",
                        "onActivityResult----usage permission grant");
                Analytics.logUsagePermissionGranted(this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = new UsageAccessFragment();
                // A new fragment instance replaces the current one after access is granted.
                ft.replace(R.id.ee, fragment, "AMFragment").commit();
            } else {
                AppLog.debug("YKAMActivity",
                        "onActivityResult----usage permission deny");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Finishes only if not already finishing or destroyed; otherwise the event falls
                // through to the superclass.
                if (!isFinishing() && !destroyed) {
                    finish();
                    return true;
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first, and prepareExit runs afterwards.
        super.onBackPressed();
        prepareExit();
    }

    private void setupState() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("xxx",
                "YKAMActivity onCreate -- thread current id" + Thread.currentThread().getName());
        setupState();
    }

    private void prepareExit() {

    }

    private void releaseResources() {

    }
}
