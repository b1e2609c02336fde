/*
 * Runs a boost screen that plays an entry animation, scans running apps, boosts them and then
 * reveals a result with the amount of memory freed. After the first layout, the rocket and
 * progress container scale in, the rocket bobs, and the star circle spins. Then BoostScanner
 * receives the handler and reports back through messages that collect apps, start the boost and
 * mark it done. The result appears only after two things: the boost has finished and a 6000 ms
 * timer message has arrived. The finished flag stops all handler and reveal work once the activity
 * is closing, and the entry point decides whether the menu button is shown.
 */
package com.valrevex.dcec.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.peldavex.lhku.app.Analytics;
import com.peldavex.lhku.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.valrevex.dcec.db.mod.mm.RunningAppInfo;
import com.valrevex.dcec.db.mod.mm.BoostScanner;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.AppModuleHub;
import com.valrevex.dcec.ui.view.dialog.DisableDialogFragment;
import com.valrevex.dcec.ui.view.widgets.StarCircleView;
import com.valrevex.dcec.util.ActivityUtil;
import com.valrevex.dcec.util.MemoryUtil;
import com.peldavex.lhku.util.AdConfigs;
import com.peldavex.lhku.util.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

import org.litepal.LitePalApplication;

public class XIOTBActivity extends BActivity {

    private static final String TAG = "XIOTBActivity";
    /**
     * Codes 0 to 5 are dispatched by BoostHandler, and the same handler is passed to
     * BoostScanner.scan and boost; the activity posts only the timer code itself.
     */
    private static final int MSG_ON_GET_STARTED = 0;
    private static final int MSG_ON_GET_APP = 1;
    private static final int MSG_ON_GET_FINISHED = 2;
    private static final int MSG_ON_BOOST_START = 3;
    private static final int MSG_ON_BOOST_IN_PROGRESS = 4;
    private static final int MSG_ON_BOOST_FINISHED = 5;
    /**
     * Despite holding 1000, this is a message what code for the timer; the wait itself is the 6000
     * ms delay posted in initViews.
     */
    private static final int MSG_MIN_BOOST_DURATION = 1000;

    private LayoutInflater inflater;
    private View contentView;
    private RelativeLayout nativeAdContainer;
    private TextView messageView;
    private View translucentBgView;
    private StarCircleView starCircleView;
    private RelativeLayout progressContainer;
    private View revealView;
    private ImageView rocketIcon;

    /**
     * Filled in arrival order by MSG_ON_GET_APP messages; the same list, selected or not, is
     * handed to boost when the scan finishes.
     */
    private List<RunningAppInfo> apps;

    /**
     * Once true, handleMessage returns for every message and revealContent returns early, so no
     * result UI runs while closing.
     */
    private boolean finished;

    private int screenWidth;
    private int screenHeight;

    private BoostHandler handler;
    private ObjectAnimator rocketAnimator;
    private ValueAnimator progressAnimator;

    /**
     * Both flags must be true before tryShowResult proceeds, so the second message to arrive
     * triggers the result; a boost ending at 2 s with the timer at 6 s shows the result at 6 s.
     */
    private boolean minDurationPassed;
    private boolean boostFinished;

    /**
     * Summed in kilobyte-sized units as an int and multiplied by 1024L only when displayed.
     */
    private int totalMemorySize;

    /**
     * Set by handleEntryPoint; "Shortcut" when the launching intent has no entry_point extra.
     */
    private String entryPoint;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);

        // Messages already queued still reach the handler, but this flag makes each of them a
        // no-op.
        finished = true;
        AppLog.debug("XIOTBActivity", "finish() ........................");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);

        // Loads the native ad at creation so it has the whole boost time to become ready;
        // tryShowResult loads it again if it still is not.
        if (!AdManager.getInstance(this).isAdReady("fast_boost_native")) {
            AdManager.getInstance(this).loadAd("fast_boost_native", AdConfigs.buildNativeMediumConfig());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanUp();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen height is later the distance the rocket flies upward when the result is
        // revealed.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        contentView = findViewById(android.R.id.content);
        // The scale animation waits for the first pre-draw, when views are measured, and the
        // listener removes itself so the animation starts only once.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                startScaleAnimation();
                return true;
            }
        });

        nativeAdContainer = findViewById(R.id.a9);
        messageView = findViewById(R.id.message);
        translucentBgView = findViewById(R.id.pu);
        rocketIcon = findViewById(R.id.cb);
        progressContainer = findViewById(R.id.ce);
        revealView = findViewById(R.id.c9);
        revealView.setVisibility(View.INVISIBLE);
        // An empty click listener makes revealView consume taps, so once visible it keeps them
        // from reaching views beneath it.
        revealView.setOnClickListener(i -> { });
        starCircleView = findViewById(R.id.cd);
        // Stays hidden until startRocketAnimation begins the spin.
        starCircleView.setVisibility(View.INVISIBLE);

        ActivityUtil.prepare(this);

        View menuButton = findViewById(R.id.cz);

        handler = new BoostHandler(this);
        // Timer message: 6000 ms after initViews it sets minDurationPassed, so the result never
        // shows earlier than that.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_MIN_BOOST_DURATION),
                6 * 1000);
        minDurationPassed = false;
        boostFinished = false;
        finished = false;

        // An existing list is kept; only a missing one is created.
        if (apps == null) {
            apps = new ArrayList<>();
        }

        // handleEntryPoint sets entryPoint, so it must run before the comparison below.
        handleEntryPoint();

        // Launches from a shortcut hide the menu button; every other entry point gets the popup
        // menu.
        if (entryPoint.equals("Shortcut")) {
            menuButton.setVisibility(View.INVISIBLE);
        } else {
            menuButton.setOnClickListener(i -> onButtonClick(i));
        }

        findViewById(R.id.e1).setOnClickListener(i -> onButtonClick(i));

    }

    // Receives scan and boost progress; the result is shown once the boost has finished and the minimum duration has passed.
    private static final class BoostHandler extends Handler {

        private WeakReference<XIOTBActivity> activityRef;

        public BoostHandler(XIOTBActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A weak reference lets the activity be collected while messages are pending; messages
            // for a collected activity are dropped.
            XIOTBActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.finished) {
                    return;
                }

                switch (msg.what) {
                    case MSG_ON_GET_STARTED: {
                        AppLog.debug(TAG, "MSG_ON_GET_STARTED");
                        activity.onScanStarted();
                        break;
                    }

                    case MSG_ON_GET_APP: {
                        AppLog.debug(TAG, "MSG_ON_GET_APP");
                        // The message object is expected to be a RunningAppInfo; anything else
                        // fails the cast.
                        activity.addApp((RunningAppInfo) msg.obj);
                        break;
                    }

                    case MSG_ON_GET_FINISHED: {
                        AppLog.debug(TAG, "MSG_ON_GET_FINISHED");
                        activity.onScanFinished();
                        break;
                    }

                    case MSG_ON_BOOST_START: {
                        AppLog.debug(TAG, "MSG_ON_BOOST_START");
                        activity.onBoostStarted();
                        break;
                    }

                    // Progress updates are only logged and change no state.
                    case MSG_ON_BOOST_IN_PROGRESS: {
                        AppLog.debug(TAG, "MSG_ON_BOOST_IN_PROGRESS");
                        break;
                    }

                    case MSG_ON_BOOST_FINISHED: {
                        AppLog.debug(TAG, "MSG_ON_BOOST_FINISHED");
                        activity.boostFinished = true;

                        activity.tryShowResult();
                        break;
                    }

                    case MSG_MIN_BOOST_DURATION: {
                        AppLog.debug(TAG, "MSG_MIN_BOOST_DURATION");
                        activity.minDurationPassed = true;

                        activity.tryShowResult();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called from onDestroy: stops the endless rocket and progress loops. Pending handler messages
     * are filtered by the finished flag instead.
     */
    private void cleanUp() {
        if (rocketAnimator != null) {
            rocketAnimator.cancel();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    private void addApp(RunningAppInfo app) {
        apps.add(app);
    }

    /**
     * Scales from 0.6 up to 1.15 and back to 1.0 over 400 ms, applying the same value to the
     * rocket and progress container. When it ends, it chains into startRocketAnimation.
     */
    private void startScaleAnimation() {
            ValueAnimator animator = ValueAnimator.ofFloat(0.6f, 1.15f, 1.f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float animatedValue = (Float) animation.getAnimatedValue();
                    AppLog.debug("XIOTBActivity",
                            "onAnimationUpdate:" + animatedValue);
                    rocketIcon.setScaleX(animatedValue);
                    rocketIcon.setScaleY(animatedValue);

                    progressContainer.setScaleX(animatedValue);
                    progressContainer.setScaleY(animatedValue);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    startRocketAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(400);
            animator.start();
    }

    /**
     * The rocket bobs 20 px down and back each second, and the star circle turns through 360
     * degrees every 600 ms, both repeating until cancelled. The scan starts only here, so no
     * scanner messages arrive before the entry animation has ended.
     */
    private void startRocketAnimation() {
        rocketAnimator = ObjectAnimator.ofFloat(rocketIcon,
                View.TRANSLATION_Y, 0, 20, 0);
        rocketAnimator.setDuration(1000);
        rocketAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rocketAnimator.start();

            starCircleView.setVisibility(View.VISIBLE);

            progressAnimator = ValueAnimator.ofFloat(0.f, 360.f);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float animatedValue = (Float) animation.getAnimatedValue();
                    // The angle goes to the view twice, negated and as-is.
                    starCircleView.setAngles(-animatedValue, animatedValue);
                }
            });
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(600);
            progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            progressAnimator.start();

        BoostScanner.INSTANCE.scan(handler);
    }

    private void onScanStarted() {
    }

    private void onBoostStarted() {
    }

    /**
     * Only selected apps are counted, but boost receives the whole list. Two selected apps of
     * 30000 and 12000 give totalMemorySize 42000. Resetting first keeps a repeated finish message
     * from double counting.
     */
    private void onScanFinished() {
        totalMemorySize = 0;

        for (RunningAppInfo info : apps) {
            if (info.selected) {
                totalMemorySize += info.memorySize;
            }
        }

        // Boost reuses the handler, so its start and finish come back as codes 3 and 5.
        BoostScanner.INSTANCE.boost(apps, handler);
    }

    private void tryShowResult() {
        if (!minDurationPassed) {
            return;
        }

        if (!boostFinished) {
            return;
        }

        // From here on, both flags have been confirmed true.
        Analytics.logBoostResult(this, entryPoint);

        // After the result, a tap on the translucent background closes the screen.
        translucentBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppLog.debug("XIOTBActivity", "click translucentBgView!");
                finish();
            }
        });

        // The ad is shown only if ready and the activity is not closing; otherwise a load is
        // started instead.
        if (AdManager.getInstance(this).isAdReady("fast_boost_native")
                && !finished) {
            AdManager.getInstance(this)
                    .showAd("fast_boost_native", nativeAdContainer);
        } else {
            AdManager.getInstance(this).loadAd("fast_boost_native",
                    AdConfigs.buildNativeMediumConfig());
        }

        revealContent();
    }

    private void revealContent() {
        if (finished) {
            return;
        }

        // An exception in any step below ends the method silently, so the steps after it, such as
        // the size text, do not run.
        try {
            // Stops the star circle spin before the reveal covers it.
            progressAnimator.cancel();

            Animator animator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int width = revealView.getMeasuredWidth();
                int height = revealView.getMeasuredHeight();

                int progressLayoutHeight = progressContainer.getMeasuredHeight();
                // The circle starts centered on the progress container's middle, measured from
                // revealView's bottom. With width 1080, height 1920 and a progress height of 400,
                // the center is (540, 1720), and the radius grows from 200 to 1920.
                int centerY = height - progressLayoutHeight / 2;
                int centerX = width / 2;

                int radius = Math.max(width, height);

                animator = ViewAnimationUtils.createCircularReveal(revealView, centerX, centerY, progressLayoutHeight / 2, radius);
            } else {
                // Before Lollipop, a fade from transparent to opaque stands in for the circular
                // reveal.
                animator = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0.f, 1.f);
            }

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    revealView.setPivotX(0);
                    // The view was invisible since initViews and is shown only when the reveal
                    // actually starts, after the 60 ms delay.
                    revealView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {

                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(400);
            animator.setStartDelay(60);
            animator.start();

            // The infinite bobbing animator must be cancelled before the field is reassigned, or
            // it would keep running with no reference left to stop it.
            if (rocketAnimator.isRunning()) {
                rocketAnimator.cancel();
            }
            // The rocket flies up a full screen height in 400 ms, accelerating, which takes it off
            // the top.
            rocketAnimator = ObjectAnimator.ofFloat(rocketIcon,
                    View.TRANSLATION_Y, 0, -screenHeight);
            rocketAnimator.setInterpolator(new AccelerateInterpolator());
            rocketAnimator.setDuration(400);
            rocketAnimator.start();

            progressContainer.setVisibility(View.INVISIBLE);

            // memorySize is scaled by 1024 in long before splitBytes, so 42000 becomes 43008000.
            showTotalSize(totalMemorySize * 1024L);
        } catch (Exception ignored) {  }
    }

    /**
     * The dialog is not shown once the activity is finishing.
     */
    private void showDisableDialog() {
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            DisableDialogFragment dialogFragment = DisableDialogFragment.newInstance();
            dialogFragment.show(fm, "disable_dialog");
        }
    }

    /**
     * The cz button opens a popup whose only handled item, a2, shows the disable dialog; the
     * listener returns false for every item. The e1 button closes the screen unless it is already
     * finishing.
     */
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.cz:
                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.a2: {
                                showDisableDialog();
                                break;
                            }
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.e);
                if (!isFinishing()) {
                    popupMenu.show();
                }
                break;
            case R.id.e1:
                if (isFinishing()) break;
                finish();
                break;
        }
    }

    /**
     * Elements 0 and 1 from MemoryUtil.splitBytes are joined and styled with R.style.ez, then the
     * string R.string.fd is appended and styled with R.style.ey.
     */
    private void showTotalSize(long size) {
        String[] sizeArray = MemoryUtil.splitBytes(size);

        TextAppearanceSpan numberSpan = new TextAppearanceSpan(this, R.style.ez);
        TextAppearanceSpan unitSpan = new TextAppearanceSpan(this, R.style.ey);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int numberPos = ssb.length();
            ssb.append(sizeArray[0] + sizeArray[1]);
            ssb.setSpan(numberSpan, numberPos, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            int unitPos = ssb.length();
            ssb.append(getResources().getString(R.string.fd));
            ssb.setSpan(unitSpan, unitPos, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            messageView.setText(ssb);
    }

    private void handleEntryPoint() {
        AttributionPrefs prefs = new AttributionPrefs(LitePalApplication.getContext());
        // The opening is recorded and AppModuleHub refreshed on every launch, before the entry
        // point is read.
        prefs.markBoostOpened();

        AppModuleHub.getInstance().refresh();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");

            Analytics.logBoostEntry(this, entryPoint);
        } else {
            // A launch without the extra is treated as a shortcut launch and logged under that
            // name.
            entryPoint = "Shortcut";

            Analytics.logBoostEntry(this, entryPoint);

            // For a pending auto boost, the last auto-boost time is set to half an interval ago
            // and the pending flag is cleared. With an interval of 3600000, lastAutoBoostTime
            // becomes now minus 1800000.
            if (prefs.isAutoBoostPending()) {
                Analytics.logEvent("FBA Postpone");

                long postponeDuration = AutoBoostConfigure.getCurrentConfigure().interval / 2L;
                prefs.setLastAutoBoostTime(System.currentTimeMillis() - postponeDuration);
                prefs.setAutoBoostPending(false);
            }
        }
    }
}
