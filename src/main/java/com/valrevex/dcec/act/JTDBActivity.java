/*
 * Runs the phone-boost screen: a progress fragment first, then a closing fragment chosen by a
 * BoostEvent posted on the EventBus. onCreate logs the entry point and registers for events, which
 * onDestroy undoes. On Android O and later it also copies the remote permission config into static
 * AttributionPrefs flags, and it loads and shows ads. initViews uses the last boost time to decide
 * whether the phone counts as already optimized, and postpones a pending auto boost. The static
 * flags later decide whether pressing back shows a permission guide dialog instead of leaving.
 */
package com.valrevex.dcec.act;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.ads.core.AdManager;
import com.peldavex.lhku.app.Analytics;
import com.peldavex.lhku.util.AdConfigs;
import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.ConfContainerHolderSingleton;
import com.peldavex.lhku.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.valrevex.dcec.event.BoostEvent;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.ui.lock.BoostFragment;
import com.valrevex.dcec.ui.lock.BoostProgressFragment;
import com.valrevex.dcec.ui.lock.BoostResultFragment;
import com.valrevex.dcec.ui.view.dialog.PermissionGuideDialog;
import com.valrevex.dcec.util.PermissionUtils;

import mobile.discount.cheep.in.free.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JTDBActivity extends BActivity {

    private ActionBar actionBar;

    /**
     * Only an intent with an "entry_point" extra is logged, and this runs once in onCreate, not
     * again for intents delivered to onNewIntent.
     */
    private void handleEntryPoint() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logEntrySource(this, entryPoint);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.a_);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Sets at most one static flag per call, matched exactly against the config string; null or an
     * unknown value leaves every flag unchanged. Flags set to true are never cleared here, so they
     * stay set for later instances in the same process.
     */
    private void applyPermissionConfig() {
        String config = ConfContainerHolderSingleton.getPermissionConfig();
        if (config != null) {
            switch (config) {
                case "notifi_guide_back":
                    AttributionPrefs.notifiGuideBack = true;
                    break;
                case "appusage_guide_dialog":
                    AttributionPrefs.appUsageGuideDialog = true;
                    break;
                case "appusage_guide_back":
                    AttributionPrefs.appUsageGuideBack = true;
                    break;
                case "boost_result_guide":
                    AttributionPrefs.boostResultGuide = true;
                    break;
            }
        }
    }

    /**
     * Returns true when any entry of the colon-separated enabled-listeners setting unflattens to a
     * component in this package; a null or empty setting gives false. It has no KitKat check, but
     * it is only reached on Android O and later.
     */
    private boolean isNotificationListenerEnabled() {
        String packageName = getPackageName();
        String usedListeners = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(usedListeners)) {
            String[] names = usedListeners.split(":");
            for (int i = 0; i < names.length; i++) {
                ComponentName componentName = ComponentName.unflattenFromString(names[i]);
                if (componentName != null) {
                    if (TextUtils.equals(packageName, componentName.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onPauseCleanup() {
    }

    private void onBackCleanup() {
    }

    private void initAdsAndTracking() {
        AdManager.getInstance(this).loadAd("boost_native", AdConfigs.buildNativeSmallConfig());
        AdManager.getInstance(this).showAd("phone_boost_in");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.n;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar();

        AttributionPrefs db = new AttributionPrefs(this);
        long lastTime = db.getLastBoostTime();

        // boosted within the last three minutes
        boolean optimized = System.currentTimeMillis() - lastTime <= 180000L;

        if (!isFinishing()) {
            BoostProgressFragment progressFragment = BoostProgressFragment.newInstance(optimized);

            // The fragment is tagged "BSFragment" and committed allowing state loss, so the
            // replace still goes through if state was already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.eh, progressFragment, "BSFragment").commitAllowingStateLoss();
        }

        // Postponing moves the stored last auto boost time back by half the configured interval,
        // so half an interval has already passed when measured from that time. With an interval of
        // 600,000 ms, it is set to now minus 300,000 ms. The pending flag is then cleared so this
        // happens once.
        if (db.isAutoBoostPending()) {
            Analytics.logEvent("BA Postpone");
            long adj = AutoBoostConfigure.getCurrentConfigure().interval / 2L;
            db.setLastAutoBoostTime(System.currentTimeMillis() - adj);
            db.setAutoBoostPending(false);
        }
    }

    @Override
    public void onBackPressed() {

        // On Android O and later, back is intercepted when usage access is missing and
        // appUsageGuideBack is set, or when notifiGuideBack is set and the listener is not
        // enabled; the dialog is shown and the activity stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ((!PermissionUtils.hasUsageAccess(this) && AttributionPrefs.appUsageGuideBack)
                        || (AttributionPrefs.notifiGuideBack && !isNotificationListenerEnabled()))) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            PermissionGuideDialog fragment = PermissionGuideDialog.newInstance();
            fragment.show(fragmentManager, "permission_guide");
        } else {
            onBackCleanup();

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing 0 for both animations suppresses the window transition on opening; onPause does
        // the same on leaving.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        handleEntryPoint();
        // This registration is paired with the unregister in onDestroy, and onEvent is delivered
        // only while registered.
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applyPermissionConfig();
        }

        initAdsAndTracking();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BoostEvent event) {
        AppLog.debug("JTDBActivity", "onEvent--BoostEv ---" + event);
        if (!isFinishing()) {
            Fragment endFragment;
            if (event.optimized) {
                endFragment = BoostFragment.newInstance();
            } else {
                endFragment = BoostResultFragment.newInstance(event.optimized);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.eh, endFragment, null).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the most recent intent when this instance is reused.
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
    public void onPause() {
        onPauseCleanup();

        super.onPause();

        overridePendingTransition(0, 0);
    }
}
