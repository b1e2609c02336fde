/*
 * Runs the CPU cooler screen, showing CoolerFragment in either an already-cooled state or a
 * cooling state. onCreate registers for EventBus events, which onDestroy undoes, and shows and
 * loads cooler ads. initViews sets up the toolbar, picks the fragment state from the last cool
 * time and the current CPU temperature, and records the entry point. While cooling, each
 * CoolingDownEvent recolors the toolbar and status bar.
 */
package com.valrevex.dcec.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ads.core.AdManager;
import com.peldavex.lhku.app.Analytics;
import com.peldavex.lhku.util.AdConfigs;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.event.CoolingDownEvent;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.CpuTempMonitor;
import com.valrevex.dcec.ui.lock.CoolerFragment;

import mobile.discount.cheep.in.free.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NSCActivity extends BActivity {
    private Toolbar toolbar;
    private boolean fromNotification;

    private void initToolbar() {
        toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ab);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initCoolerAds() {
        AdManager.getInstance(this).showAd("cpu_cooler_in");
        AdManager.getInstance(this).loadAd("cooler_native", AdConfigs.buildNativeSmallConfig());
    }

    private void onBackCleanup() {
    }

    private void onPauseCleanup() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.k;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar();

        AttributionPrefs db = new AttributionPrefs(this);
        long lastTime = db.getLastCoolTime();

        // A stored time of 0 counts as never cooled; otherwise only a cool within the last 180,000
        // ms counts.
        boolean alreadyCool = lastTime != 0
                && (System.currentTimeMillis() - lastTime <= 180000);

        CoolerFragment coolerFragment;
        // The already-cooled fragment is shown only when the temperature is below 50.0 and a cool
        // happened recently. Example: 45.0 degrees and a cool 60,000 ms ago gives
        // newInstance(true), while 55.0 degrees gives newInstance(false) and the starting color
        // whatever the last cool time.
        boolean isCooling = CpuTempMonitor.getInstance().getTemperature() >= 50.0f;
        if (!isCooling && alreadyCool) {
            coolerFragment = CoolerFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.eh, coolerFragment, "CFragment").commit();
        } else {
            coolerFragment = CoolerFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.eh, coolerFragment, "CFragment").commit();
            // In the cooling case, the toolbar and, on Lollipop and later, the status bar start
            // from this color until events replace it.
            int colorFrom = getResources().getColor(R.color.ey);
            if (toolbar != null) {
                toolbar.setBackgroundColor(colorFrom);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(colorFrom);
            }
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logActionSource(this, entryPoint);
            // The three entry points are matched ignoring case; any other value leaves
            // fromNotification false.
            if (entryPoint.equalsIgnoreCase("Conf_Notification_Cooler")
                    || entryPoint.equalsIgnoreCase("Notification")
                    || entryPoint.equalsIgnoreCase("FloatingWindow")) {
                fromNotification = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackCleanup();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        initCoolerAds();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CoolingDownEvent event) {
        AppLog.debug(
                "NSCActivity",
                "CoolingDownEv :" + event.color);
        if (toolbar != null) {
            toolbar.setBackgroundColor(event.color);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(event.color);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent on the latest intent, but the entry point is read only in initViews, so
        // a new intent is not logged again.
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

    @Override
    protected void onPause() {
        onPauseCleanup();

        super.onPause();
    }
}
