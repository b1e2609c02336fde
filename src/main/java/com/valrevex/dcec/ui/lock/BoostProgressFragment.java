/*
 * Waits for two conditions and posts one BoostEvent when both hold: a 3-second timer started in
 * onCreate, and the scan-then-boost pass whose progress BoostScanner reports as messages.
 * ProgressHandler routes those messages to the fragment: each found app is collected and counted
 * on screen, scan end starts the boost over the collected list, and boost end records the boost
 * time. With optimized set, no scan runs and only the timer decides.
 */
package com.valrevex.dcec.ui.lock;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.mm.BoostScanner;
import com.valrevex.dcec.db.mod.mm.RunningAppInfo;
import com.valrevex.dcec.event.BoostEvent;
import com.valrevex.dcec.ui.view.widgets.StarCircleView;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

/**
 * Shows the boost running. When the phone was not boosted just before, it scans the running apps,
 * boosts them through BoostScanner and records the boost time. Once the boost is done and the
 * minimum time has passed it posts a BoostEvent.
 */
public class BoostProgressFragment extends Fragment {
    private static final String TAG = "BoostProgressFragment";
    private static final String ARG_OPTIMIZED = "optimized";

    /**
     * These codes match what BoostScanner sends: 1 per found app, 2 at scan end, 3 at boost start,
     * 5 at boost end; its 0 and 4 have no case and are ignored.
     */
    private static final int MSG_ON_GET_APP = 1;
    private static final int MSG_ON_GET_FINISHED = 2;
    private static final int MSG_ON_BOOST_START = 3;
    private static final int MSG_ON_BOOST_FINISHED = 5;
    /**
     * Lies outside the scanner's codes 0 to 8, so the timer's message never collides with them.
     */
    private static final int MSG_MIN_DURATION = 1000;
    /**
     * The progress stays at least this long, even when the boost ends sooner.
     */
    private static final long MIN_DURATION_MSEC = 3000;

    private boolean optimized;
    private boolean minDurationPassed;
    private boolean boostFinished;
    private boolean eventPosted;
    /**
     * Filled in scan order by the handler; BoostScanner selects every scanned app, so each one
     * reaches the boost as selected.
     */
    private final List<RunningAppInfo> apps = new ArrayList<>();

    private ProgressHandler handler;
    private StarCircleView circleView;
    private TextView statusText;
    private ValueAnimator circleAnimator;

    public static BoostProgressFragment newInstance(boolean optimized) {
        BoostProgressFragment fragment = new BoostProgressFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_OPTIMIZED, optimized);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        optimized = getArguments() != null && getArguments().getBoolean(ARG_OPTIMIZED);
        handler = new ProgressHandler(this);
        // Started in onCreate rather than onCreateView, so rebuilding the view does not restart
        // the 3-second timer.
        handler.sendEmptyMessageDelayed(MSG_MIN_DURATION, MIN_DURATION_MSEC);
        // Boosted just before: there is nothing to stop, only the progress is shown.
        if (optimized) {
            // With nothing to wait for, the event goes out when the timer fires at 3000 ms.
            boostFinished = true;
        } else {
            BoostScanner.INSTANCE.scan(handler);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.boost_progress_fragment, container, false);
        circleView = view.findViewById(R.id.boost_progress_circle);
        statusText = view.findViewById(R.id.boost_progress_status);
        statusText.setText(optimized ? R.string.boost_boosting : R.string.boost_scanning);

        // The two arcs turn in opposite directions, one full turn per 800 ms.
        circleAnimator = ValueAnimator.ofFloat(0.f, 360.f);
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs linearly from 0 to 360 each cycle: at 200 ms it is 90, giving
                // angles -90 and 90.
                float angle = (Float) animation.getAnimatedValue();
                circleView.setAngles(-angle, angle);
            }
        });
        circleAnimator.setInterpolator(new LinearInterpolator());
        circleAnimator.setDuration(800);
        circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        circleAnimator.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (circleAnimator != null) {
            // Cancelled here because the infinite animation would otherwise keep updating a view
            // that is gone.
            circleAnimator.cancel();
            circleAnimator = null;
        }
        // Messages can still arrive between losing the view and onDestroy; with statusText null,
        // setStatus skips them.
        statusText = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages, the timer included, so nothing reaches a destroyed fragment;
        // anything the scanner sends later is stopped by the handler's context check.
        handler.removeCallbacksAndMessages(null);
    }

    private void setStatus(String status) {
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    private void onScanFinished() {
        // BoostScanner copies the list, so apps arriving after this call do not change the boost.
        BoostScanner.INSTANCE.boost(apps, handler);
    }

    private void onBoostFinished() {
        // Only a real boost records its time; the optimized path never comes here.
        new AttributionPrefs(getContext()).saveLastBoostTime();
        boostFinished = true;
        postEventIfDone();
    }

    private void postEventIfDone() {
        // Either order works: a boost ending at 1.2 s posts when the timer fires at 3 s, one
        // ending at 4.5 s posts at once.
        if (minDurationPassed && boostFinished && !eventPosted) {
            eventPosted = true;
            AppLog.debug(TAG, "boost done, optimized: " + optimized);
            EventBus.getDefault().post(new BoostEvent(optimized));
        }
    }

    /**
     * Static, with a weak reference, so the scanner's late messages do not keep the fragment; they
     * are dropped once it has left its activity.
     */
    private static final class ProgressHandler extends Handler {
        private final WeakReference<BoostProgressFragment> fragmentRef;

        ProgressHandler(BoostProgressFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostProgressFragment fragment = fragmentRef.get();
            // Also guards the getString and prefs calls below, which need an attached context.
            if (fragment == null || fragment.getContext() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_GET_APP:
                    fragment.apps.add((RunningAppInfo) msg.obj);
                    fragment.setStatus(fragment.getString(R.string.boost_found_apps, fragment.apps.size()));
                    break;
                case MSG_ON_GET_FINISHED:
                    fragment.onScanFinished();
                    break;
                case MSG_ON_BOOST_START:
                    fragment.setStatus(fragment.getString(R.string.boost_boosting));
                    break;
                case MSG_ON_BOOST_FINISHED:
                    fragment.onBoostFinished();
                    break;
                case MSG_MIN_DURATION:
                    fragment.minDurationPassed = true;
                    fragment.postEventIfDone();
                    break;
            }
        }
    }
}
