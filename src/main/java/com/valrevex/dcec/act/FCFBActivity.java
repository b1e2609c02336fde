/*
 * Runs a memory boost screen: it scans running apps, stops them one at a time with a flying-icon
 * effect, then swaps the scanning view for a result summary. initViews starts the BoostScanner
 * with a BoostHandler and posts a 6000 ms minimum-duration message. Scanner progress arrives as
 * handler messages, which fill killedApps and drive the kill loop. The result appears only after
 * both minDurationElapsed and scanDone are set, whichever comes last, and a close button then
 * counts down to finish. The finishing flag, set in finish, makes the handler and the result
 * animations ignore anything that arrives later.
 */
package com.valrevex.dcec.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.ads.core.listener.NativeAdListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.peldavex.lhku.app.Analytics;
import com.peldavex.lhku.util.AdConfigs;
import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.AppModuleHub;
import com.valrevex.dcec.db.mod.mm.BoostScanner;
import com.valrevex.dcec.db.mod.mm.RunningAppInfo;
import com.valrevex.dcec.ui.view.dialog.DisableDialogFragment;
import com.valrevex.dcec.ui.view.widgets.CountDownCloseButton;
import com.valrevex.dcec.util.MemoryUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobile.discount.cheep.in.free.R;

public class FCFBActivity extends BActivity {
    /**
     * Handed to BoostScanner in scan and prepareKill; all scanner progress and the kill loop run
     * through its messages.
     */
    private BoostHandler handler;
    /**
     * Set by finish. Once true, BoostHandler drops every message and the result animation chain
     * stops at its next callback.
     */
    private boolean finishing;
    /**
     * minDurationElapsed and scanDone are the two gates of showResultIfReady; both start false in
     * initViews and each is set by its own path.
     */
    private boolean minDurationElapsed;
    private boolean scanDone;
    private View contentView;
    private RelativeLayout headerLayout;
    private LayoutInflater inflater;
    private ImageView spinnerIcon;
    private RelativeLayout appIconContainer;
    private TextView summaryText;
    private View scanningView;
    private View resultView;

    private CountDownCloseButton closeButton;
    private int screenWidth;
    private int screenHeight;
    private String entryPoint;
    /**
     * Filled by MSG_ON_GET_APP; it is the list handed to prepareKill and summed by updateSummary.
     */
    private List<RunningAppInfo> killedApps = new ArrayList<>();

    private ObjectAnimator spinAnimator;

    private void addKilledApp(RunningAppInfo appInfo) {
        killedApps.add(appInfo);
    }

    /**
     * Only logs the app about to be stopped; the icon animation comes after it is stopped, in
     * onAppKilled.
     */
    private void onKillingApp(RunningAppInfo appInfo, int index, int total) {
        AppLog.debug("FCFBActivity", "onSingleAppKilled: " + appInfo.appName);

    }

    /**
     * Adds a new ImageView to appIconContainer for each stopped app and animates it from a random
     * spot to the container's center. Nothing is done when the container or the app is null.
     */
    private void animateAppIcon(RunningAppInfo appInfo) {
        if (appIconContainer == null || appInfo == null) {
            return;
        }
        ImageView iconView = new ImageView(getApplicationContext());
        iconView.setImageDrawable(appInfo.icon);

        appIconContainer.addView(iconView);
        AnimationSet animSet = new AnimationSet(true);
        AlphaAnimation alphaInAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaInAnim.setDuration(300);
        animSet.addAnimation(alphaInAnim);

        AlphaAnimation alphaOutAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaOutAnim.setDuration(600);
        alphaOutAnim.setStartOffset(300);
        animSet.addAnimation(alphaOutAnim);

        Random random = new Random();
        float startX = random.nextFloat();
        float startY = random.nextFloat();

        // Move icons that would start near the center towards the top or bottom edge
        if (startX > 0.16f && startX < 0.83f && startY > 0.16f && startY < 0.83f) {
            // Worked values: startY 0.25 becomes 0.09, 0.4 becomes 0.07, 0.6 becomes 0.9 and 0.75
            // becomes 0.92. An icon whose coordinates both fell in the middle band therefore
            // starts within about 0.17 of the top or bottom edge; startX is left as drawn.
            if (startY < 0.33f) {
                startY -= 0.16f;
            } else if (startY >= 0.33f && startY <= 0.5f) {
                startY -= 0.33f;
            } else if (startY > 0.5f && startY < 0.67f) {
                startY = 1.0f - (startY - 0.5f);
            } else if (startY >= 0.67f) {
                startY = 1.0f - (startY - 0.67f);
            }
        }

        // Every icon flies to the parent's center over 900 ms while shrinking to 10%, fading in for
        // 300 ms and then out for 600 ms.
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, startX, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, startY, Animation.RELATIVE_TO_PARENT, 0.5f);
        translateAnim.setDuration(900);
        animSet.addAnimation(translateAnim);

        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnim.setDuration(900);
        animSet.addAnimation(scaleAnim);

        // fillAfter keeps each icon in its end state once the set ends: shrunk at the center with
        // alpha 0.
        animSet.setFillAfter(true);
        iconView.startAnimation(animSet);
    }

    /**
     * Called once per stopped app with its zero-based index and the total. The last app (index 2
     * of a total of 3, for example) ends the kill loop, marks the scan done and tries to show the
     * result. Any other app schedules MSG_KILL_BG_APPS 100 ms later, and its handler calls
     * killNext for the next app.
     */
    private void onAppKilled(RunningAppInfo appInfo, int index, int total) {
        AppLog.debug("FCFBActivity", "onSingleAppKilled: " + appInfo.appName + ", pos:" + index + ", total:" + total);
        animateAppIcon(appInfo);
        if ((1 + index) == total) {
            BoostScanner.INSTANCE.finishKill();
            scanDone = true;
            showResultIfReady();
        } else {
            // Removing a pending one first keeps at most one queued.
            if (handler.hasMessages(MSG_KILL_BG_APPS)) {
                handler.removeMessages(MSG_KILL_BG_APPS);
            }
            handler.sendEmptyMessageDelayed(MSG_KILL_BG_APPS, 100);
        }
    }

    /**
     * Shared by the close button and the overflow menu button. Close finishes the screen unless it
     * is already finishing; the menu button shows a popup whose one handled item opens the disable
     * dialog.
     */
    private void onButtonClick(View button) {
        switch (button.getId()) {
            case R.id.cv:
                if (!finishing && !isFinishing()) {
                    finish();
                }
                break;
            case R.id.cz:
                PopupMenu menu = new PopupMenu(this, button);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(final MenuItem item) {
                        if (item.getItemId() == R.id.a2) {
                            showDisableDialog();
                        }

                        return false;
                    }
                });
                menu.inflate(R.menu.e);
                // While the activity is finishing, the popup is not shown and control falls into
                // default, which just breaks.
                if (!isFinishing()) {
                    menu.show();
                    return;
                }
            default:
                break;
        }
    }

    private void onGetStarted() {
    }

    /**
     * Runs when scanning ends. If no MSG_ON_GET_APP delivered an app, the scanner's own list is
     * used instead. A non-empty list starts the kill loop with this handler and the value 100. An
     * empty one marks the scan done at once, so the result can appear without any kill step.
     */
    private void onGetFinished() {
        if (killedApps == null || killedApps.size() == 0) {
            killedApps.addAll(BoostScanner.INSTANCE.getScannedApps());
        }

        if (killedApps.size() > 0) {
            BoostScanner.INSTANCE.prepareKill(killedApps, handler, 100);
            BoostScanner.INSTANCE.killNext();
        } else {
            scanDone = true;
            showResultIfReady();
        }
    }

    /**
     * Stopping first prevents a second endless animator from running. One counter-clockwise turn
     * takes 500 ms, and it repeats forever.
     */
    private void startSpinner() {
        stopSpinner();
        if (spinnerIcon != null) {
            spinAnimator = ObjectAnimator.ofFloat(spinnerIcon, "rotation", 0.0f, -360.0f);
            spinAnimator.setDuration(500);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.start();
        }
    }

    /**
     * Cancels and clears the endless rotation, so a later startSpinner builds a fresh animator.
     */
    private void stopSpinner() {

        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }

    private void showDisableDialog() {
        // Skipped while finishing, so the dialog fragment is never shown on a closing activity.
        if (!(finishing || isFinishing())) {
            DisableDialogFragment.newInstance().show(getSupportFragmentManager(), "disable_dialog");
        }
    }

    /**
     * Called from both gates and does nothing until both flags are true, so the first caller
     * returns and the second one runs it. The summary is filled first. scanningView then zooms out
     * over 500 ms after a 900 ms delay, and resultView zooms in over 500 ms. Only then does the
     * close button appear and start its countdown.
     */
    private void showResultIfReady() {
        if (minDurationElapsed && scanDone) {
            updateSummary();
            YoYo.with(Techniques.ZoomOut)
                    .duration(500)
                    .delay(900)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // finish may be called during the 1400 ms of animation; this check and
                            // the one in the inner listener keep the chain from touching views
                            // afterwards.
                            if (finishing) {
                                return;
                            }
                            YoYo.with(Techniques.ZoomIn)
                                    .duration(500)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            if (finishing) {
                                                return;
                                            }
                                            closeButton.setVisibility(View.VISIBLE);
                                            closeButton.startCountDown();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }
                                    })
                                    .playOn(resultView);

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                    })
                    .playOn(scanningView);
        }
    }

    /**
     * Sums memorySize over selected apps only; unselected entries in killedApps add nothing.
     */
    private void updateSummary() {
        int totalKilled = 0;
        for (RunningAppInfo appInfo : killedApps) {
            if (appInfo.selected) {
                totalKilled += appInfo.memorySize;
            }
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Either three segments are built, a prefix and a suffix in one text style around the
        // formatted size in another, or a single fallback string is used when the sum is 0.
        int endPos = spannableStringBuilder.length();
        TextAppearanceSpan textSpan = new TextAppearanceSpan(this, R.style.a1);
        if (totalKilled > 0) {
            TextAppearanceSpan numberSpan = new TextAppearanceSpan(this, R.style.a2);

            endPos = spannableStringBuilder.length();
            spannableStringBuilder.append(getString(R.string.c2));
            spannableStringBuilder.setSpan(new TextAppearanceSpan(this, R.style.a1), endPos, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            endPos = spannableStringBuilder.length();
            // totalKilled is in KB, multiplied by 1024 in long before formatting. For example, 2048
            // becomes 2,097,152.
            spannableStringBuilder.append(MemoryUtil.formatSize(totalKilled * 1024L));
            spannableStringBuilder.setSpan(numberSpan, endPos, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            endPos = spannableStringBuilder.length();
            spannableStringBuilder.append(getString(R.string.bp));
        } else {
            endPos = spannableStringBuilder.length();
            spannableStringBuilder.append(getString(R.string.c4));
        }
        // endPos now marks the start of the last appended segment, so this span covers the suffix
        // in the non-zero case and the whole fallback text otherwise.
        spannableStringBuilder.setSpan(textSpan, endPos, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        summaryText.setText(spannableStringBuilder);
    }

    private void releaseResources() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.o;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        contentView = findViewById(android.R.id.content);
        // The listener removes itself on the first pre-draw and returns true, so the first frame
        // draws normally and later frames never reach it.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        headerLayout = findViewById(R.id.a9);
        spinnerIcon = findViewById(R.id.py);
        appIconContainer = findViewById(R.id.aw);

        summaryText = findViewById(R.id.ca);
        scanningView = findViewById(R.id.pz);
        resultView = findViewById(R.id.c_);
        closeButton = findViewById(R.id.cv);
        closeButton.setOnClickListener(v -> onButtonClick(v));
        View menuButton = findViewById(R.id.cz);
        menuButton.setOnClickListener(v -> onButtonClick(v));

        closeButton.setOnCountDownListener(() -> {
            if (!finishing && !isFinishing()) {
                finish();
            }
        });
        handler = new BoostHandler(this);
        // The minimum display time is posted before scanning starts, so the result never appears
        // sooner than 6000 ms, even if the scan finishes first.
        this.handler.sendMessageDelayed(handler.obtainMessage(MSG_MIN_BOOST_DURATION), MIN_BOOST_DURATION_MSEC);
        this.minDurationElapsed = false;
        this.scanDone = false;
        this.finishing = false;
        BoostScanner.INSTANCE.scan(this.handler);
        startSpinner();
        AttributionPrefs record = new AttributionPrefs(getApplicationContext());
        record.markBoostPerformed();
        AppModuleHub.getInstance().refresh();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
            Analytics.logFastBoostEntry(this, entryPoint);
        }

        // If the native ad slot is already loaded it is shown in headerLayout right away;
        // otherwise it is loaded first and shown from onAdLoaded.
        if (!AdManager.getInstance(this).isAdReady("fast_boost_native")) {
            AdManager.getInstance(FCFBActivity.this).loadAd("fast_boost_native", AdConfigs.buildNativeMediumConfig(),
                    new NativeAdListener() {
                        @Override
                        public void onAdLoaded(String adId, String adSource, String message) {
                            super.onAdLoaded(adId, adSource, message);
                            AdManager.getInstance(FCFBActivity.this).showAd("fast_boost_native", headerLayout);
                        }
                    });
        } else {
            AdManager.getInstance(this).showAd("fast_boost_native", headerLayout);

        }

        // A pending postpone moves the last auto boost time back by half the configured interval:
        // with an interval of 3,600,000 and now at 10,000,000, the stored value is 8,200,000. The
        // request flag is then cleared, so the change applies once.
        if (record.isPostponeRequested()) {
            Analytics.logEvent("FBA Postpone");
            long now = System.currentTimeMillis();
            long offset = AutoBoostConfigure.getCurrentConfigure().interval;
            record.setLastAutoBoostTime(now - offset / 2);
            record.setPostponeRequested(false);
        }
    }

    /**
     * finishing is set right after super.finish, so every later handler message and result
     * animation callback is dropped. The close button, the countdown listener and the dialog check
     * it before acting.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        finishing = true;
        AppLog.debug("FCFBActivity", "finish() ........................");
    }

    protected void onCreate(final Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The spinner repeats forever, so it must be cancelled here.
        stopSpinner();
        releaseResources();
    }

    /**
     * Holds the activity through a WeakReference, so queued messages such as the 6000 ms
     * minimum-duration one do not keep it alive. Handler() binds to the looper of the thread that
     * constructs it. Messages are ignored once the activity is gone or finishing; the rest are
     * dispatched by their what code to the matching activity method.
     */
    private static final class BoostHandler extends Handler {
        private WeakReference<FCFBActivity> activityRef;

        public BoostHandler(FCFBActivity activity) {
            super();
            activityRef = new WeakReference<FCFBActivity>(activity);
        }

        public void handleMessage(Message msg) {
            FCFBActivity activity = activityRef.get();
            if (activity == null) {
            } else {
                if (activity.finishing) {
                    return;
                }
                switch (msg.what) {
                    case MSG_MIN_BOOST_DURATION: {
                        AppLog.debug("FCFBActivity", "MSG_MIN_BOOST_DURATION");
                        activity.minDurationElapsed = true;
                        activity.showResultIfReady();
                        break;
                    }
                    case MSG_ON_GET_STARTED: {
                        AppLog.debug("FCFBActivity", "MSG_ON_GET_STARTED");
                        activity.onGetStarted();
                        break;
                    }
                    case MSG_ON_GET_FINISHED: {
                        AppLog.debug("FCFBActivity", "MSG_ON_GET_FINISHED");
                        activity.onGetFinished();
                        break;
                    }
                    case MSG_ON_GET_APP: {
                        AppLog.debug("FCFBActivity", "MSG_ON_GET_APP");
                        // Each reported app is appended in arrival order; obj must be a
                        // RunningAppInfo.
                        activity.addKilledApp((RunningAppInfo) msg.obj);
                        break;
                    }
                    case MSG_ON_KILLING_APP: {
                        // arg1 carries the zero-based index and arg2 the total, the same layout
                        // onAppKilled reads.
                        activity.onKillingApp((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    }
                    case MSG_ON_KILLED_APP: {
                        activity.onAppKilled((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    }

                    // Posted by onAppKilled itself to stop the next app.
                    case MSG_KILL_BG_APPS: {
                        BoostScanner.INSTANCE.killNext();
                        break;
                    }
                }
            }
        }
    }

    /**
     * These codes must stay distinct.
     */
    private static final int MSG_ON_GET_STARTED = 0;
    private static final int MSG_ON_GET_APP = 1;
    private static final int MSG_ON_GET_FINISHED = 2;
    private static final int MSG_MIN_BOOST_DURATION = 1000;
    /**
     * 6000 ms: the shortest time the scanning view stays before showResultIfReady can act.
     */
    private static final long MIN_BOOST_DURATION_MSEC = 6 * 1000;
    private static final int MSG_ON_KILLED_APP = 8;
    private static final int MSG_ON_KILLING_APP = 7;
    private static final int MSG_KILL_BG_APPS = 1001;

}
