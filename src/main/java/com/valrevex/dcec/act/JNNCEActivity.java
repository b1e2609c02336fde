/*
 * Prompts the user to grant this app notification-listener access, then forwards to TTNCActivity
 * once access is granted. onCreate logs the launching entry point and attaches
 * KENotifiCleanService as a job. initViews plays an intro animation and wires the action button
 * only after that animation ends. A tap forwards at once if the listener is already enabled;
 * otherwise it opens the system listener settings with request code 4660, and onActivityResult
 * rechecks access under that same code before forwarding. Both forwarding paths call
 * setNotifyCleanEnabled(true), tag the next screen with entry point "notification_clean_prompt"
 * and finish this one.
 */
package com.valrevex.dcec.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.peldavex.lhku.app.Analytics;
import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.FirebaseJobHelper;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.svc.KENotifiCleanService;

import mobile.discount.cheep.in.free.R;

public class JNNCEActivity extends BActivity {
    private AttributionPrefs db;

    /**
     * Logs only when the launching intent carries an "entry_point" extra; otherwise nothing is
     * recorded.
     */
    private void handleEntryPoint() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logNotifyCleanEntry(this, entryPoint);
        }
    }

    private void openNotificationSettings() {
        Analytics.logNotifySettingsOpened(this, "JNNCEActivity");
        // This request code must match the check in onActivityResult, or returning from settings
        // is not handled.
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 4660);
    }

    /**
     * Reads the secure setting listing enabled notification listeners, a colon-separated list of
     * flattened component names, and returns true if any entry belongs to this package; the class
     * part is not compared. For example "a.b/.X:this.pkg/.Y" splits into two names and matches on
     * the second. A null or empty setting yields false, and entries that do not unflatten are
     * skipped. Before KitKat it reports true without checking.
     */
    private boolean isNotificationListenerEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        String packageName = getPackageName();
        String usedListeners = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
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

    private void startCleanService() {
        FirebaseJobHelper.attachJob(KENotifiCleanService.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.u;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        db = new AttributionPrefs(this);
        final LottieAnimationView notiPic = findViewById(R.id.h1);
        notiPic.setComposition(LottieComposition.Factory.fromFileSync(this, "notification.json"));
        notiPic.playAnimation();
        // The button animation and its click handling are set up only inside onAnimationEnd, so
        // the button has no click listener until the intro finishes.
        notiPic.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppLog.debug("zzy", "onAnimationEnd");
                final LottieAnimationView btn = findViewById(R.id.ft);
                btn.setComposition(LottieComposition.Factory.fromFileSync(JNNCEActivity.this, "btn_notif.json"));
                btn.playAnimation();

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logActionSource(JNNCEActivity.this, "JNNCEActivity");

                        if (isNotificationListenerEnabled()) {
                            if (db != null) {
                                db.setNotifyCleanEnabled(true);
                            }

                            Analytics.logNotifyPermissionGranted(JNNCEActivity.this, "JNNCEActivity");
                            AppLog.info("TRACE", "get the permission.......");
                            Intent i = new Intent(JNNCEActivity.this, TTNCActivity.class);
                            i.putExtra("entry_point", "notification_clean_prompt");
                            startActivity(i);

                            finish();
                        } else {
                            AppLog.info("TRACE", "no permission.......");
                            openNotificationSettings();

                            // Any queued message 3 is removed first so only one stays pending,
                            // then it is posted again 500 ms later.
                            if (handler != null) {
                                if (handler.hasMessages(3)) {
                                    handler.removeMessages(3);
                                }
                                handler.sendEmptyMessageDelayed(3, 500L);
                            }

                        }
                    }
                });
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the settings screen opened above are handled; if access is still not
        // granted, the user stays on this screen.
        if (requestCode == 4660) {
            if (isNotificationListenerEnabled()) {
                db = new AttributionPrefs(this);
                if (db != null) {
                    db.setNotifyCleanEnabled(true);
                }

                Analytics.logNotifyPermissionGranted(JNNCEActivity.this, "JNNCEActivity");
                Analytics.logNotifyPermissionReturned(JNNCEActivity.this, "JNNCEActivity");
                Intent intent = new Intent(JNNCEActivity.this, TTNCActivity.class);
                intent.putExtra("entry_point", "notification_clean_prompt");
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleEntryPoint();
        startCleanService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the screen only when it is not already finishing or destroyed;
        // other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home && !isFinishing() && !destroyed) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
