/*
 * Shows a lock-screen panel with a clock and battery charging progress, refreshed once a second
 * while the fragment is resumed. onResume starts a Timer whose task posts clockUpdater to the main
 * thread. Each run formats the time and date, then calls refreshState, which reads
 * LockProgressStore and picks a display: not charging, or one of three charging bands chosen by
 * level. bindViews must run before any refresh because it assigns every view field and starts the
 * shimmer, and it calls refreshState once itself. The fragment stays registered with EventBus from
 * onCreate to onDestroy and finishes its activity on HideSmartLockEv.
 */
package com.valrevex.dcec.ui.lock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobile.discount.cheep.in.free.R;
import com.romainpiel.shimmer.ShimmerTextView;
import com.romainpiel.shimmer.Shimmer;
import com.valrevex.dcec.event.HideSmartLockEv;
import com.valrevex.dcec.event.UpdateTrickleTimeEv;
import com.valrevex.dcec.db.mod.LockProgressStore;
import com.valrevex.dcec.ui.view.dialog.DisableDialogFragment;
import com.valrevex.dcec.ui.view.widgets.BlinkImageView;
import com.valrevex.dcec.ui.view.widgets.DotProgress;
import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClockFragment extends Fragment {
    private static final String TAG = "CLFragment";

    private Shimmer shimmerAnimator;
    private int state = 0;
    private boolean flagEnabled = false;
    /**
     * A new Timer is created in each onResume and cancelled in onPause, because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private Timer tickTimer;
    private TextView timeView, dateView, percentText, statusText;
    private View headerView;
    private FrameLayout container;
    private DotProgress firstStageDots, secondStageDots;
    private BlinkImageView leftBlinkIcon, middleBlinkIcon, rightBlinkIcon;
    private TextView speedStageLabel, continuousStageLabel, trickleStageLabel;
    private ShimmerTextView shimmerText;

    public static ClockFragment newInstance() {
        return new ClockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d5, container, false);
        // bindViews also runs the first refreshState, so the panel is filled before the first
        // timer tick.
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        tickTimer = new Timer();
        // With an initial delay of 0 the clock updates at once on resume, then every 1000 ms. The
        // task runs on the Timer's own thread, so it only posts the runnable and all view work
        // happens in clockUpdater on the main thread.
        tickTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                AsyncUtils.postToMain(clockUpdater);
            }
        }, 0, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from here until onDestroy rather than just while resumed, so
        // HideSmartLockEv is still handled while the fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each icon is null-checked because findViewById may have returned null. Stopping the
        // blink ends the animations that refreshState started.
        if (leftBlinkIcon != null) {
            leftBlinkIcon.stopBlink();
        }
        if (middleBlinkIcon != null) {
            middleBlinkIcon.stopBlink();
        }
        if (rightBlinkIcon != null) {
            rightBlinkIcon.stopBlink();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        shimmerAnimator.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the timer stops new posts, and removing the runnable drops a run already
        // queued on the main thread.
        tickTimer.cancel();
        AsyncUtils.removeFromMain(clockUpdater);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The shown event is logged and reported only when the page becomes visible, not when it
        // is hidden.
        if (isVisibleToUser) {
            AppLog.log(TAG, "show Lock Screen");
            com.peldavex.lhku.app.AppEvents.onLockScreenShown(getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSmartLockEv event) {
        AppLog.log(TAG, "onEvent HideSmartLockEv");
        Activity activity = getActivity();
        // The activity is finished only if the fragment is still attached and the activity is not
        // already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateTrickleTimeEv event) {
        AppLog.log(TAG, "onEvent UpdateTrickleTimeEv");
    }

    /**
     * Maps the level onto two three-step dot rows. Below 80 the first row steps up at 27 and 54
     * and the second row gets -1. From 80 up, the first row is fixed at 2 and the second steps up
     * at 87 and 94. For example, level 60 gives first 2 and second -1, and level 90 gives first 2
     * and second 1. A negative level falls into the first row's last branch and also gives step 2.
     */
    private void updateProgress(int level) {
        if (level < 80) {
            if (0 <= level && level < 27) {
                firstStageDots.setStep(0);
            }
            else if (27 <= level && level < 54) {
                firstStageDots.setStep(1);
            }
            else {
                firstStageDots.setStep(2);
            }
            secondStageDots.setStep(-1);
        }
        else {
            firstStageDots.setStep(2);
            if (80 <= level && level < 87) {
                secondStageDots.setStep(0);
            }
            else if (87 <= level && level < 94) {
                secondStageDots.setStep(1);
            }
            else {
                secondStageDots.setStep(2);
            }
        }
    }

    private void bindViews(View view) {
        timeView = view.findViewById(R.id.time);
        dateView = view.findViewById(R.id.f5);
        headerView = view.findViewById(R.id.pi);
        container = view.findViewById(R.id.k5);
        firstStageDots = view.findViewById(R.id.fm);
        secondStageDots = view.findViewById(R.id.fn);
        leftBlinkIcon = view.findViewById(R.id.nv);
        middleBlinkIcon = view.findViewById(R.id.ep);
        rightBlinkIcon = view.findViewById(R.id.pw);
        speedStageLabel = view.findViewById(R.id.p1);
        continuousStageLabel = view.findViewById(R.id.oz);
        trickleStageLabel = view.findViewById(R.id.p2);
        statusText = view.findViewById(R.id.c0);
        percentText = view.findViewById(R.id.by);
        shimmerText = view.findViewById(R.id.ne);
        // A new animator is made for each bound view; onDestroy cancels it.
        shimmerAnimator = new Shimmer();
        // Sweeps left to right over 1600 ms with no start delay.
        shimmerAnimator.setDuration(1600L).setStartDelay(0L).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmerAnimator.start(shimmerText);
        view.findViewById(R.id.cz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only this one item opens the disable dialog. Every item returns false,
                        // so the click is reported as not consumed.
                        if (item.getItemId() == R.id.a2) {
                            showDisableDialog();
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.e);
                // The menu is shown only while the activity exists and is not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    popupMenu.show();
                }
            }
        });

        refreshState();
    }

    /**
     * Fills the status line with a single string under one style. The trickle branch uses it for
     * its finished message in place of a countdown.
     */
    private void setStatusText(String countdown) {
        TextAppearanceSpan statusSpan = new TextAppearanceSpan(getContext(), R.style.ef);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        int start = builder.length();
        builder.append(countdown);
        builder.setSpan(statusSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        statusText.setText(builder);
    }

    /**
     * Builds the title, then the hours and their suffix only when hour is above 0, then the
     * minutes and their suffix. For example, 0 h and 45 min shows the title, 45 and the minute
     * suffix. Each range needs its own span object, because setting one span object on a Spannable
     * again moves it instead of copying it.
     */
    private void setCountdownText(String title, int hour, int minute) {
        TextAppearanceSpan titleSpan = new TextAppearanceSpan(getContext(), R.style.eg);
        TextAppearanceSpan countdownSpan1 = new TextAppearanceSpan(getContext(), R.style.ei);
        TextAppearanceSpan countdownSpan2 = new TextAppearanceSpan(getContext(), R.style.ei);
        TextAppearanceSpan postfixSpan1 = new TextAppearanceSpan(getContext(), R.style.ej);
        TextAppearanceSpan postfixSpan2 = new TextAppearanceSpan(getContext(), R.style.ej);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = builder.length();
        builder.append(title);
        builder.setSpan(titleSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (hour > 0) {
            start = builder.length();
            builder.append(String.valueOf(hour));
            builder.setSpan(countdownSpan1, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = builder.length();
            builder.append(getResources().getString(R.string.ho));
            builder.setSpan(postfixSpan1, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        start = builder.length();
        builder.append(String.valueOf(minute));
        builder.setSpan(countdownSpan2, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        start = builder.length();
        builder.append(getResources().getString(R.string.hp));
        builder.setSpan(postfixSpan2, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        statusText.setText(builder);
    }

    private void refreshState() {
        // Timer posts can arrive after the fragment has lost its context, and the spans and
        // getString calls below need a context.
        if (getContext() == null) {
            return;
        }

        LockProgressStore store = LockProgressStore.getInstance();
        int level = store.getLevel();
        setPercentText(level);
        boolean charging = store.isCharging();
        int time;
        int hour, minute;
        if (charging) {
            if (level < 80) { // first stage, below 80%
                leftBlinkIcon.startBlink();
                middleBlinkIcon.turnOff();
                middleBlinkIcon.stopBlink();
                rightBlinkIcon.turnOff();
                rightBlinkIcon.stopBlink();
                speedStageLabel.setEnabled(true);
                continuousStageLabel.setEnabled(false);
            }
            else if (80 <= level && level < 100) { // second stage, 80% to 99%
                leftBlinkIcon.stopBlink();
                leftBlinkIcon.turnOn();
                middleBlinkIcon.startBlink();
                rightBlinkIcon.stopBlink();
                rightBlinkIcon.turnOff();
                speedStageLabel.setEnabled(false);
                continuousStageLabel.setEnabled(true);
            }
            else { // Trickle
                leftBlinkIcon.stopBlink();
                leftBlinkIcon.turnOn();
                middleBlinkIcon.stopBlink();
                middleBlinkIcon.turnOn();
                speedStageLabel.setEnabled(false);
                continuousStageLabel.setEnabled(false);

                // A trickle time of 0 selects the finished display; any other value shows a
                // countdown.
                time = store.getTrickleSeconds();
                if (time == 0) {
                    rightBlinkIcon.stopBlink();
                    rightBlinkIcon.turnOn();
                    trickleStageLabel.setEnabled(false);
                    setStatusText(getString(R.string.d7));
                    updateProgress(level);
                    // The trickle branch returns early, so trickleStageLabel is enabled or disabled
                    // only here and is not reset by the shared code below.
                    return;
                }

                rightBlinkIcon.startBlink();
                trickleStageLabel.setEnabled(true);
                // Adding 30 before the integer division rounds to the nearest minute: 89 s becomes
                // 119, which gives 1 min, and 90 s becomes 120, which gives 2 min. Hours stay 0,
                // so 4000 s shows as (4000+30)/60 = 67 min.
                time += 30;
                hour = 0;
                minute = time / 60;
                setCountdownText(getString(R.string.d_), hour, minute);
                updateProgress(level);
                return;
            }
            // Only levels below 100 reach this point, because the trickle branch always returns.
            trickleStageLabel.setEnabled(false);
            time = store.getFullChargeSeconds();
            // Splits the seconds into whole hours and leftover minutes, truncating both. For
            // example, 5000 s gives 1 h and (5000-3600)/60 = 23 min.
            hour = time / 3600;
            minute = (time - hour * 3600) / 60;
            setCountdownText(getString(R.string.d8), hour, minute);
            updateProgress(level);
        }
        else {
            leftBlinkIcon.stopBlink();
            leftBlinkIcon.turnOff();
            middleBlinkIcon.stopBlink();
            middleBlinkIcon.turnOff();
            rightBlinkIcon.stopBlink();
            rightBlinkIcon.turnOff();
            // When not charging, every icon, label and both dot rows are reset, so nothing from an
            // earlier charging state remains.
            firstStageDots.setStep(-1);
            secondStageDots.setStep(-1);
            speedStageLabel.setEnabled(false);
            continuousStageLabel.setEnabled(false);
            trickleStageLabel.setEnabled(false);

            // This store value is already in minutes, not seconds. For example, 135 gives 2 h 15
            // min.
            time = store.getRemainingMinutes();
            AppLog.log(TAG, "timeInMinutes:" + time);
            hour = time / 60;
            minute = time % 60;
            AppLog.log(TAG, "hours:"+ hour + ", minutes:" + minute);
            setCountdownText(getString(R.string.d9), hour, minute);
        }
    }

    private void setPercentText(int percent) {
        // The number and the % sign get separate styles. For example, 85 becomes a styled "85"
        // followed by a styled "%".
        TextAppearanceSpan percentSpan = new TextAppearanceSpan(getContext(), R.style.ee);
        TextAppearanceSpan signSpan = new TextAppearanceSpan(getContext(), R.style.ed);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = builder.length();
        builder.append(String.valueOf(percent));
        builder.setSpan(percentSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        start = builder.length();
        builder.append("%");
        builder.setSpan(signSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        percentText.setText(builder);
    }

    private void showDisableDialog() {
        // The dialog is shown only while the activity exists and is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            DisableDialogFragment.newInstance().show(getChildFragmentManager(), "disable_dialog");
        }
    }

    /**
     * Runs on the main thread once a second. It formats with the default locale, using a 24-hour
     * hour without padding (for example 9:05) and the weekday above the month/day. It then
     * re-reads the charging state.
     */
    private Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            Date now = new Date();
            String time = new SimpleDateFormat("H:mm").format(now);
            String day = new SimpleDateFormat("EEE").format(now);
            String date = new SimpleDateFormat("MM/dd").format(now);
            timeView.setText(time);
            dateView.setText(day + "\n" + date);
            refreshState();
        }
    };
}
