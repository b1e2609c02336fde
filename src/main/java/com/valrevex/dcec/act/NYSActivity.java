/*
 * Hosts the settings screen. onCreate logs the launching entry point when one is supplied, and
 * initViews sets up the toolbar with an up button and places SettingFragment in the container
 * under the tag "MySettingFragment". The up button finishes the screen unless it is already
 * finishing or destroyed.
 */
package com.valrevex.dcec.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.peldavex.lhku.app.Analytics;
import com.valrevex.dcec.ui.lock.SettingFragment;

import mobile.discount.cheep.in.free.R;

public class NYSActivity extends BActivity {

    private void handleEntryPoint() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logSettingsEntry(entryPoint);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ac);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a1;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar();
        SettingFragment settingFragment = new SettingFragment();
        // replace swaps out whatever fragment the container already holds instead of stacking
        // another one.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.ee, settingFragment, "MySettingFragment").
                commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleEntryPoint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only getIntent is updated here; the entry point is not logged again for the new intent.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && !isFinishing() && !destroyed) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
