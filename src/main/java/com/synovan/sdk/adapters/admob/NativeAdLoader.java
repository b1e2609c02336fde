package com.synovan.sdk.adapters.admob;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.sdk.config.PidConfig;
import com.alarm.AdEventListener;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.synovan.sdk.log.AdLog;

/**
 * Draws a loaded AdMob native ad into a container: the listener's view, or else its layout,
 * with the headline, body and call to action put into the views of the listener's ids.
 */
public class NativeAdLoader {

    public void render(AdEventListener listener, ViewGroup viewGroup, UnifiedNativeAd nativeAd, PidConfig config) {
        if (listener == null || viewGroup == null || nativeAd == null) {
            AdLog.info("kids", "render skipped : listener, container or ad missing");
            return;
        }

        View rootView = listener.getNativeAdsView();
        if (rootView == null && listener.getNativeAdsLayoutId() > 0) {
            rootView = LayoutInflater.from(viewGroup.getContext()).inflate(listener.getNativeAdsLayoutId(), null);
        }
        if (rootView == null) {
            AdLog.info("kids", "render skipped : no native layout");
            return;
        }

        setText(rootView, listener.getTitleId(), nativeAd.getHeadline());
        setText(rootView, listener.getDetailId(), nativeAd.getBody());
        setText(rootView, listener.getCallToActionId(), nativeAd.getCallToAction());

        // The root may still sit in a container from an earlier render.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        viewGroup.removeAllViews();
        viewGroup.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewGroup.setVisibility(View.VISIBLE);
    }

    /** Views whose ids are unset or absent from the root are skipped. */
    private void setText(View rootView, int id, String text) {
        View view = id == 0 ? null : rootView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
