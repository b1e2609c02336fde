/*
 * Shows the cooler screen in one of two modes, chosen by the boolean argument that newInstance
 * stores. Both modes first show the temperature from CpuTempMonitor. The cooling mode then runs a
 * four-second colour animation: its update listener repaints the root and posts each changed
 * colour, and its end listener stores the cool time, hides the bubbles and shows the result ad.
 * The already-cool mode paints the final colour at once and goes straight to the ad.
 */
package com.valrevex.dcec.ui.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.ads.core.listener.NativeAdListener;
import com.peldavex.lhku.util.AdConfigs;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.CpuTempMonitor;
import com.valrevex.dcec.event.CoolingDownEvent;

import mobile.discount.cheep.in.free.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The cooler screen. Cooling fades the colour from hot red to cool blue, posting each new colour as
 * a CoolingDownEvent, and records the last cool time when it ends. The already-cool state only
 * shows the temperature.
 */
public class CoolerFragment extends Fragment {
    private static final String TAG = "CFragment";
    private static final String ARG_ALREADY_COOL = "already_cool";

    /**
     * Views found in onCreateView. onViewCreated and the animator callbacks use them, so they must
     * be set before either of those runs.
     */
    private View rootView;
    private View bubbleView;
    private TextView tempText;
    private TextView statusText;
    private ViewGroup adContainer;
    /**
     * Stays null on the already-cool path, which is why onDestroyView checks it before touching
     * it.
     */
    private ValueAnimator coolingAnim;

    /**
     * The arguments bundle is required. onViewCreated reads it without a null check, so a fragment
     * built through the plain constructor fails there.
     */
    public static CoolerFragment newInstance(boolean alreadyCool) {
        CoolerFragment fragment = new CoolerFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ALREADY_COOL, alreadyCool);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cooler_fragment, container, false);
        rootView = view.findViewById(R.id.cooler_root);
        bubbleView = view.findViewById(R.id.cooler_bubbles);
        tempText = view.findViewById(R.id.cooler_temp);
        statusText = view.findViewById(R.id.cooler_status);
        adContainer = view.findViewById(R.id.cooler_ad);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The temperature is read once here and is not refreshed while the animation runs.
        tempText.setText(getString(R.string.cooler_temp, CpuTempMonitor.getInstance().getTemperature()));

        if (getArguments().getBoolean(ARG_ALREADY_COOL)) {
            rootView.setBackgroundColor(getResources().getColor(R.color.cooler_cool));
            bubbleView.setVisibility(View.GONE);
            statusText.setText(R.string.cooler_already);
            showResultAd();
        } else {
            startCooling();
        }
    }

    private void startCooling() {
        int colorFrom = getResources().getColor(R.color.ey);
        int colorTo = getResources().getColor(R.color.cooler_cool);
        rootView.setBackgroundColor(colorFrom);
        statusText.setText(R.string.cooler_cooling);

        // ArgbEvaluator blends each channel separately. At fraction 0.5, for example, every alpha,
        // red, green and blue value is midway between the two colours.
        coolingAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        coolingAnim.setDuration(4000);
        coolingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Starts at 0 and then holds the last colour posted, so repeated colours within the
            // 4000 ms run are skipped.
            private int lastColor;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                // Frames that land on the same colour post nothing.
                if (color != lastColor) {
                    lastColor = color;
                    rootView.setBackgroundColor(color);
                    EventBus.getDefault().post(new CoolingDownEvent(color));
                }
            }
        });
        coolingAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only when the animation finishes on its own, because onDestroyView removes
                // this listener before cancelling.
                new AttributionPrefs(getContext()).setLastCoolTime(System.currentTimeMillis());
                AppLog.debug(TAG, "cooled down");
                bubbleView.setVisibility(View.GONE);
                statusText.setText(R.string.cooler_done);
                showResultAd();
            }
        });
        coolingAnim.start();
    }

    /**
     * Shows the "cooler_native" ad that NSCActivity loads under the result: at once when it is held,
     * else when its load completes.
     */
    private void showResultAd() {
        AdManager.getInstance(getContext()).loadAd("cooler_native", AdConfigs.buildNativeSmallConfig(),
                new NativeAdListener() {
                    @Override
                    public void onAdLoaded(String adId, String adSource, String message) {
                        super.onAdLoaded(adId, adSource, message);
                        // The load may complete after the view is gone. Without a view,
                        // adContainer is no longer on screen, so the ad is not shown.
                        if (getView() != null) {
                            AdManager.getInstance(getContext()).showAd("cooler_native", adContainer);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // A screen closed mid-way does not count as cooled, so the listeners go before the cancel.
        if (coolingAnim != null) {
            coolingAnim.removeAllUpdateListeners();
            coolingAnim.removeAllListeners();
            coolingAnim.cancel();
        }
        super.onDestroyView();
    }
}
