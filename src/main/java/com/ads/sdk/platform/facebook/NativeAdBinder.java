/*
 * Puts a loaded Facebook native ad into a view tree and shows that tree inside a container.
 * bindFBNative is the entry point and stores the given listener in mParams, which the private
 * methods read. It picks the root view in this order: a ready-made view from the listener, a
 * layout id from the listener, or a built-in card chosen by ads style. bindNativeViewWithRootView
 * finds child views by the ids held in mParams, fills in text, icon, media and AdChoices,
 * registers clicks, and then swaps the root into the container. On the built-in card path, the
 * card's ids are written into mParams first, which replaces the ids the listener held.
 */
package com.ads.sdk.platform.facebook;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.sdk.R;
import com.ads.sdk.config.PidConfig;
import com.alarm.AdEventListener;
import com.ads.sdk.util.AdLog;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NativeAdBinder {
    /**
     * Holds the listener from the latest bindFBNative call; it supplies the view ids and layout
     * choices, and each call replaces it.
     */
    private AdEventListener mParams;

    /**
     * Returns null if the constructor throws, so callers check for null before using the media
     * view.
     */
    private MediaView createMediaView(Context context)
    {
        MediaView mediaView = null;
        try {
            mediaView = new MediaView(context);
        } catch (Exception e) {
            AdLog.warn("kids", "error : " + e);
        }
        return mediaView;
    }

    /**
     * Removes the views of this type that an earlier bind of the same root view added.
     */
    private static void removeChildren(ViewGroup container, Class<? extends View> type) {
        // Walks from the last index down, so removing a child does not shift the children still to
        // be checked.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(container.getChildAt(i))) {
                container.removeViewAt(i);
            }
        }
    }

    private void bindNativeViewByLayout(ViewGroup adContainer, int layoutId, NativeAdBase nativeAd, PidConfig config) {
        // Maps the ads style to a card: 1 gives small, 2 gives medium, and 3 or any other positive
        // value gives large, so a style of 5 falls back to the large card.
        int id = R.layout.native_card_large;
        if (layoutId == 1) {
            id = R.layout.native_card_small;
        } else if (layoutId == 2) {
            id = R.layout.native_card_medium;
        }else if(layoutId == 3){
            id = R.layout.native_card_large;
        }

        View rootView = LayoutInflater.from(adContainer.getContext()).inflate(id, null);
        // Binding already adds rootView to the container; the block below clears the container and
        // adds rootView again, which also happens when binding returned early.
        bindNativeChildren(adContainer, rootView, nativeAd, config);

        try {
            adContainer.removeAllViews();
            adContainer.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AdLog.error("kids", "error : " + e, new Throwable());
        }
    }

    /**
     * Writes the built-in card's ids into the shared listener, so later lookups through mParams
     * find this layout's views.
     */
    private void bindNativeChildren(ViewGroup adContainer, View rootView, NativeAdBase nativeAd, PidConfig config) {
        mParams.setTitleId(R.id.native_title);
        mParams.setSubTitleId(R.id.native_sub_title);
        mParams.setSocialContextId(R.id.native_social);
        mParams.setDetailId(R.id.native_detail);
        mParams.setIconId(R.id.native_icon);
        mParams.setCallToActionId(R.id.native_action_btn);
        mParams.setImageCoverId(R.id.native_image_cover);
        mParams.setAdChoicesContainerId(R.id.native_ad_choices_container);
        mParams.setMediaCoverId(R.id.native_media_cover);

        bindNativeViewWithRootView(adContainer, rootView, nativeAd, config);
    }

    /**
     * Treats chance as a percentage from 1 to 100; values of 0 or less, or above 100, always
     * return false.
     */
    public static boolean isHitByChance(int chance) {
        if (chance <= 0) {
            return false;
        }
        if (chance > 100) {
            return false;
        }

        // nextInt(100) gives 0 to 99, so a chance of 30 hits on 30 of the 100 values, and a chance
        // of 100 always hits.
        return (new Random().nextInt(100) < chance);
    }

    /**
     * Returns without attaching anything when the root, the ad, the config or mParams is missing,
     * or when nativeAd.isAdLoaded() is false. Views whose ids are absent from the root are skipped one by
     * one.
     */
    private void bindNativeViewWithRootView(ViewGroup adContainer, View rootView, NativeAdBase nativeAd, PidConfig config) {
        if (rootView == null) {
            AdLog.debug("kids", "bindNativeViewWithRootView rootView == null");
            return;
        }
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            AdLog.debug("kids", "bindNativeViewWithRootView nativeAd == null or nativeAd.isAdLoaded() == false");
            return;
        }
        if (config == null) {
            AdLog.debug("kids", "bindNativeViewWithRootView pidConfig == null");
            return;
        }
        if (mParams == null) {
            AdLog.debug("kids", "bindNativeViewWithRootView mParams == null");
            return;
        }

        final TextView nativeAdTitle = rootView.findViewById(mParams.getTitleId());
        final TextView nativeAdSubTitle = rootView.findViewById(mParams.getSubTitleId());
        final ImageView nativeAdIcon = rootView.findViewById(mParams.getIconId());
        final ImageView nativeCover = rootView.findViewById(mParams.getImageCoverId());
        final TextView nativeAdSocialContext = rootView.findViewById(mParams.getSocialContextId());
        final TextView nativeAdBody = rootView.findViewById(mParams.getDetailId());
        final AppCompatButton nativeAdCallToAction = rootView.findViewById(mParams.getCallToActionId());

        final ViewGroup adChoicesContainer = rootView.findViewById(mParams.getAdChoicesContainerId());

        // A new MediaView is built on every bind, so the removal below keeps a root that is bound
        // again from collecting several media views.
        final MediaView nativeMediaCover = createMediaView(rootView.getContext());

        // Add the Media View to the layout
        final ViewGroup nativeMediaCoverContainer = rootView.findViewById(mParams.getMediaCoverId());
        if (nativeMediaCoverContainer != null && nativeMediaCover != null) {
            removeChildren(nativeMediaCoverContainer, MediaView.class);
            nativeMediaCoverContainer.addView(nativeMediaCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nativeMediaCoverContainer.setVisibility(View.VISIBLE);
        }
        if (nativeMediaCover != null) {
            nativeMediaCover.setVisibility(View.VISIBLE);
        }

        // Hide cover image view
        if (nativeCover != null) {
            // The static cover image is hidden because the MediaView shows the ad's creative in
            // its place.
            nativeCover.setVisibility(View.GONE);
        }

        // Access native ad info through public getter functions
        final List<View> clickableViews = new ArrayList<View>();

        if (nativeAd != null && nativeAd.isAdLoaded()) {

            if (nativeAdIcon != null) {
                final NativeAd.Image img = nativeAd.getAdIcon();
                // The icon is registered as clickable even without an image; it is made visible
                // only when the icon URL is non-empty, and otherwise keeps the visibility set by
                // the layout.
                NativeAdBase.downloadAndDisplayImage(img, nativeAdIcon);
                clickableViews.add(nativeAdIcon);
                if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                    nativeAdIcon.setVisibility(View.VISIBLE);
                }
            }

            if (nativeMediaCover != null) {
                // The cast means nativeAd must be a NativeAd here, not just any NativeAdBase.
                nativeMediaCover.setNativeAd((NativeAd) nativeAd);
                clickableViews.add(nativeMediaCover);
            }

            if (adChoicesContainer != null) {
                removeChildren(adChoicesContainer, AdChoicesView.class);
                final AdChoicesView adChoicesView = new AdChoicesView(rootView.getContext(), (NativeAd) nativeAd, true);
                // Index 0 puts the AdChoices view before any other child of its container.
                adChoicesContainer.addView(adChoicesView, 0);
            }

            // Set the Text.
            if (nativeAdTitle != null) {
                nativeAdTitle.setText(nativeAd.getAdTitle());
                clickableViews.add(nativeAdTitle);
                if (!TextUtils.isEmpty(nativeAd.getAdTitle())) {
                    nativeAdTitle.setVisibility(View.VISIBLE);
                }
            }
            if (nativeAdSubTitle != null) {
                nativeAdSubTitle.setText(nativeAd.getAdSubtitle());
                clickableViews.add(nativeAdSubTitle);
                if (!TextUtils.isEmpty(nativeAd.getAdSubtitle())) {
                    nativeAdSubTitle.setVisibility(View.VISIBLE);
                }
            }
            if (nativeAdBody != null) {
                nativeAdBody.setText(nativeAd.getAdBody());
                clickableViews.add(nativeAdBody);
                if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
                    nativeAdBody.setVisibility(View.VISIBLE);
                }
            }
            if (nativeAdCallToAction != null) {
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                clickableViews.add(nativeAdCallToAction);
                if (!TextUtils.isEmpty(nativeAd.getAdCallToAction())) {
                    nativeAdCallToAction.setVisibility(View.VISIBLE);
                }
            }
            // Social context text is shown but, unlike the other text views, is not added to the
            // clickable list.
            if (nativeAdSocialContext != null) {
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                if (!TextUtils.isEmpty(nativeAd.getAdSocialContext())) {
                    nativeAdSocialContext.setVisibility(View.VISIBLE);
                }
            }

            // Register the clickable views or only the call-to-action button
            if (isHitByChance(config.getClickMode()) && rootView != null) {
                // With the click mode as chance in percent, the whole collected region becomes clickable
                nativeAd.registerViewForInteraction(rootView, clickableViews);
            } else {
                // Only the call-to-action button is registered as clickable on this path.
                nativeAd.registerViewForInteraction(nativeAdCallToAction);
            }
        }

        // Attach the Native Ad to the Ad view

        try {
            // The container is cleared so that it holds only this root. If the root already has
            // another parent, addView throws; the catch then logs the error and the container
            // stays empty.
            adContainer.removeAllViews();
            adContainer.addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AdLog.error("kids", "error : " + e, new Throwable());
        }
    }

    public void bindFBNative(AdEventListener mAdEventListener, ViewGroup adContainer, NativeAdBase nativeAd, PidConfig config) {
        mParams = mAdEventListener;
        if (mParams == null) {
            AdLog.warn("kids", "bindFBNative mParams == null###");
            return;
        }

        if (adContainer == null) {
            AdLog.warn("kids", "bindFBNative adContainer == null###");
            return;
        }

        // These three listener values choose the binding path below, checked in order.
        final int nativeAdsLayoutId = mParams.getNativeAdsLayoutId();
        final View nativeAdsView = mParams.getNativeAdsView();
        final int adsStyle = mParams.getAdsStyle();

        // A view supplied by the listener takes priority over both the layout id and the ads
        // style.
        if (nativeAdsView != null) {
            bindNativeViewWithRootView(adContainer, nativeAdsView, nativeAd, config);
            return;
        }

        if (nativeAdsLayoutId > 0) {
            if (adContainer == null || adContainer.getContext() == null) {
                return;
            }

            // The layout is inflated with no parent, so its own root layout params are ignored;
            // the container supplies its params when the root is added.
            final View rootView = LayoutInflater.from(adContainer.getContext()).inflate(nativeAdsLayoutId, null);

            bindNativeViewWithRootView(adContainer, rootView, nativeAd, config);
            return;
        }

        if (adsStyle > 0) {
            // On this path the card's view ids replace the ids the listener held.
            bindNativeViewByLayout(adContainer, adsStyle, nativeAd, config);
            return;
        }

        // Reached only when there is no view, the layout id is 0 or less, and the ads style is 0
        // or less; nothing is attached in that case.
        AdLog.warn("kids", "Can not find fb native layout###");
    }
}
