/*
 * Connects the Google Mobile Ads SDK to the AdAdapter base class for four ad formats: banner,
 * native, interstitial and rewarded. Each load method runs the same gate: check the config, then
 * reuse an unexpired cached ad, then either reject a request still inside its load timeout or
 * abandon a stale one, and only then build a fresh SDK object with a listener. Those listeners
 * update the base class's load state, record or clear load times keyed by the SDK object, and pass
 * events to getAdCallback() and eventTracker, each of which is null-checked. Each show method
 * hands off the held object, clears its load time and nulls the field, so the next load check
 * treats the format as not loaded.
 */
package com.synovan.sdk.adapters.admob;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.synovan.sdk.RewardItem;
import com.synovan.sdk.adapters.base.AdAdapter;
import com.alarm.AdEventListener;
import com.synovan.sdk.log.AdLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdapter extends AdAdapter {
    // Banner type codes mapped to AdMob sizes
    protected static final Map<Integer, AdSize> SIZE_MAP;
    /**
     * The banner that is ready to show. It is set only by a successful load, nulled by showBanner,
     * and destroyed either in destroy() or when a newer banner replaces it unshown.
     */
    private AdView loadedBannerView;
    /**
     * The banner whose request was issued most recently. After a successful load, loadedBannerView
     * points to this same view.
     */
    private AdView loadingBannerView;
    /**
     * A new interstitial object is created on each load. The field is nulled both by
     * showInterstitial and by the close callback.
     */
    private InterstitialAd interstitialAd;
    /**
     * Holds the object returned by MobileAds.getRewardedVideoAdInstance. It is nulled by
     * showRewarded.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * The builder is kept so that a stale native load can be reached again when a new load
     * replaces it.
     */
    private AdLoader.Builder adLoaderBuilder;
    /**
     * Set only by the native loaded callback and consumed, then nulled, by showNativeAd.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Stored at the start of every loadNativeAd call, even one that fails the config check, and
     * later passed to NativeAdLoader.render by showNativeAd.
     */
    private AdEventListener nativeListener;

    /**
     * Formats an SDK error code as a readable name followed by the raw code in brackets. For
     * example, an unrecognised code 42 yields "UNKNOWN[42]".
     */
    private String getErrorReason(int code) {
        String s = "";
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                s = s + "ERROR_CODE_INTERNAL_ERROR[";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                s = s + "ERROR_CODE_INVALID_REQUEST[";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                s = s + "ERROR_CODE_NETWORK_ERROR[";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                s = s + "ERROR_CODE_NO_FILL[";
                break;
            default:
                s = s + "UNKNOWN[";
                break;
        }

        // The numeric code is always appended, so codes that fall into the default branch can
        // still be told apart in logs.
        return s + code + "]";
    }

    @Override
    public void loadBanner(int type) {
        // When the config is invalid, failure code 1 is reported and no load state, field or
        // request is touched.
        if (!this.isConfigValid()) {
            AdLog.info("kids", "config error : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
            if (this.getAdCallback() != null) {
                this.getAdCallback().onViewLoadFailed(1);
            }

        } else if (this.isBannerLoaded()) {
            AdLog.debug("kids", "already loaded : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
            this.notifyAdLoaded(true);
        } else {
            // While a request is pending, a call inside the timeout is rejected with code 3 and
            // returns, leaving that request to finish. Past the timeout, the old view is abandoned
            // and a new request follows.
            if (this.isLoading()) {
                if (this.isWithinLoadTimeout()) {
                    AdLog.debug("kids", "already loading : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
                    if (this.getAdCallback() != null) {
                        this.getAdCallback().onViewLoadFailed(3);
                    }

                    return;
                }

                AdLog.debug("kids", "clear loading : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
                if (this.loadingBannerView != null) {
                    // The old listener must be detached. Its onAdLoaded reads the
                    // loadingBannerView field, which is about to be replaced, so a late callback
                    // would promote the new, unfinished view and change the load state.
                    this.loadingBannerView.setAdListener(null);
                    this.loadingBannerView.pause();
                    this.clearLoadTime(this.loadingBannerView);
                }
            }

            // The loading flag is set before the view is built and before the request goes out.
            this.setLoadState(true, 1);
            AdSize size = SIZE_MAP.get(type);
            // Unmapped types fall back to the standard banner. For example, 1004 gives
            // MEDIUM_RECTANGLE, while 2000 is not in SIZE_MAP and gives AdSize.BANNER.
            AdSize adSize = size == null ? AdSize.BANNER : size;

            // A fresh AdView is built for every request, so the abandoned one above is never
            // reused.
            this.loadingBannerView = new AdView(this.context);
            this.loadingBannerView.setAdUnitId(this.adConfig.getAdUnitId());
            this.loadingBannerView.setAdSize(adSize);
            this.loadingBannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int code) {
                    AdLog.info("kids", "reason : " + AdMobAdapter.this.getErrorReason(code) + " , placename : " + AdMobAdapter.this.getPlaceName() + " , sdk : " + AdMobAdapter.this.getSdkName() + " , type : " + AdMobAdapter.this.getAdType() + " , pid : " + AdMobAdapter
                            .this.getPlacementId());
                    AdMobAdapter.this.setLoadState(false, 3);
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onViewLoadFailed(4);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackLoadFailed(AdMobAdapter.this.context, AdMobAdapter.this.getErrorReason(code), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                }

                @Override
                public void onAdLoaded() {
                    AdLog.info("kids", "adloaded placename : " + AdMobAdapter.this.getPlaceName() + " , sdk : " + AdMobAdapter.this.getSdkName() + " , type : " + AdMobAdapter.this.getAdType());
                    AdMobAdapter.this.setLoadState(false, 2);
                    // The load time is keyed by the view. isBannerLoaded later asks isLoadExpired
                    // about the same object.
                    AdMobAdapter.this.recordLoadTime(AdMobAdapter.this.loadingBannerView);
                    // An older banner that expired unshown is destroyed before it is replaced.
                    if (AdMobAdapter.this.loadedBannerView != null && AdMobAdapter.this.loadedBannerView != AdMobAdapter.this.loadingBannerView) {
                        AdMobAdapter.this.loadedBannerView.destroy();
                    }
                    // From here both banner fields refer to the same view until showBanner nulls
                    // loadedBannerView.
                    AdMobAdapter.this.loadedBannerView = AdMobAdapter.this.loadingBannerView;
                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackLoaded(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    // notifyAdLoaded runs after trackLoaded in this path.
                    AdMobAdapter.this.notifyAdLoaded(false);
                }

                @Override
                public void onAdLeftApplication() {
                    AdLog.info("kids", "");
                }

                @Override
                public void onAdImpression() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onBannerImpression();
                    }

                }

                @Override
                public void onAdOpened() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackClick(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.reportClick(AdMobAdapter.this.context, AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getPlacementId());
                    }

                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onViewAdClicked();
                    }

                }

                @Override
                public void onAdClosed() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onBannerClosed();
                    }

                }

                @Override
                public void onAdClicked() {
                    AdLog.info("kids", "");
                }
            });
            // The request is issued after the listener is attached, so no load callback can arrive
            // before a listener is in place.
            this.loadingBannerView.loadAd((new AdRequest.Builder()).build());
            if (this.eventTracker != null) {
                this.eventTracker.trackRequest(this.context, this.getPlaceName(), this.getSdkName(), this.getAdType(), null);
            }

            AdLog.info("kids", "");
        }
    }

    @Override
    public void showBanner(ViewGroup container) {
        AdLog.info("kids", "admobloader");

        try {
            this.clearLoadTime(this.loadedBannerView);
            container.removeAllViews();
            // An Android View can have only one parent, and addView throws if the banner is still
            // attached elsewhere. It is therefore removed from any previous ViewGroup first.
            ViewParent pv = this.loadedBannerView.getParent();
            if (pv != null && pv instanceof ViewGroup) {
                ((ViewGroup) pv).removeView(this.loadedBannerView);
            }

            container.addView(this.loadedBannerView);
            // A hidden or gone container is made visible for the banner.
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }

            // Nulling the field makes isBannerLoaded return false until the next successful load.
            // The view itself stays alive inside the container.
            this.loadedBannerView = null;
            // Banner impressions are tracked here when the view is attached, not when the SDK's
            // impression callback fires.
            if (this.eventTracker != null) {
                this.eventTracker.trackImpression(this.context, this.getPlaceName(), this.getSdkName(), this.getAdType(), null);
            }

            if (this.eventTracker != null) {
                this.eventTracker.reportImpression(this.context, this.getSdkName(), this.getPlacementId());
            }
        } catch (Exception e) {
            AdLog.error("kids", "admobloader error : " + e);
        }

    }

    @Override
    public void loadNativeAd(AdEventListener listener) {
        this.nativeListener = listener;
        if (!this.isConfigValid()) {
            AdLog.info("kids", "config error : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
            if (this.getAdCallback() != null) {
                this.getAdCallback().onViewLoadFailed(1);
            }

        } else if (this.isNativeLoaded()) {
            AdLog.debug("kids", "already loaded : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
            // An unexpired held native ad is reused without a new request.
            this.notifyAdLoaded(true);
        } else {
            if (this.isLoading()) {
                if (this.isWithinLoadTimeout()) {
                    AdLog.debug("kids", "already loading : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
                    if (this.getAdCallback() != null) {
                        this.getAdCallback().onViewLoadFailed(3);
                    }

                    return;
                }

                AdLog.debug("kids", "clear loading : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
                // A stale native load is cut off by calling the old builder's setters with null.
                // The held ad's load time is cleared only if an ad is present.
                if (this.adLoaderBuilder != null) {
                    this.adLoaderBuilder.forAppInstallAd(null).forContentAd(null).withAdListener(null);
                    if (this.nativeAd != null) {
                        this.clearLoadTime(this.nativeAd);
                    }
                }
            }

            this.setLoadState(true, 1);
            // A new builder is created per load, bound to the context and the configured ad unit
            // id.
            this.adLoaderBuilder = new AdLoader.Builder(this.context, this.adConfig.getAdUnitId());
            this.adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    AdLog.info("kids", "adloaded placename : " + AdMobAdapter.this.getPlaceName() + " , sdk : " + AdMobAdapter.this.getSdkName() + " , type : " + AdMobAdapter.this.getAdType());
                    AdMobAdapter.this.nativeAd = unifiedNativeAd;
                    AdMobAdapter.this.setLoadState(false, 2);
                    AdMobAdapter.this.recordLoadTime(AdMobAdapter.this.nativeAd);
                    AdMobAdapter.this.notifyAdLoaded(false);
                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackLoaded(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int code) {
                    AdLog.info("kids", "reason : " + AdMobAdapter.this.getErrorReason(code) + " , placename : " + AdMobAdapter.this.getPlaceName() + " , sdk : " + AdMobAdapter.this.getSdkName() + " , type : " + AdMobAdapter.this.getAdType());
                    // Only the no-fill code triggers onNoFill. Every error code then goes on to
                    // the same state update, callback and tracking.
                    if (code == AdRequest.ERROR_CODE_NO_FILL) {
                        AdMobAdapter.this.onNoFill();
                    }

                    AdMobAdapter.this.setLoadState(false, 3);
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onViewLoadFailed(4);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackLoadFailed(AdMobAdapter.this.context, AdMobAdapter.this.getErrorReason(code), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                }

                @Override
                public void onAdClicked() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onViewAdClicked();
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackClick(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.reportClick(AdMobAdapter.this.context, AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getPlacementId());
                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdImpression() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onNativeImpression();
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackImpression(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.reportImpression(AdMobAdapter.this.context, AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getPlacementId());
                    }

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            // Video options are built with the builder's defaults and attached to the native
            // options before build().
            VideoOptions configuration = (new VideoOptions.Builder()).build();
            NativeAdOptions options = (new NativeAdOptions.Builder()).setVideoOptions(configuration).build();
            this.adLoaderBuilder.withNativeAdOptions(options);
            AdLoader adLoader = this.adLoaderBuilder.build();
            // The loader is null-checked before the request is sent. trackRequest below runs
            // either way.
            if (adLoader != null) {
                adLoader.loadAd((new AdRequest.Builder()).build());
            }

            if (this.eventTracker != null) {
                this.eventTracker.trackRequest(this.context, this.getPlaceName(), this.getSdkName(), this.getAdType(), null);
            }

            AdLog.info("kids", "");
        }
    }

    @Override
    public void setAppId(String mAppId) {
        if (!TextUtils.isEmpty(mAppId)) {
            MobileAds.initialize(this.context, mAppId);
        }

    }

    @Override
    public boolean isSdkPresent() {
        try {
            MobileAds.class.getName();
            return true;
        } catch (Exception e) {
            return false;
        } catch (Error error) {
            return false;
        }
    }

    @Override
    public String getSdkName() {
        return "admob";
    }

    @Override
    public void showNativeAd(ViewGroup viewGroup) {
        NativeAdLoader loader = new NativeAdLoader();
        this.clearLoadTime(this.nativeAd);
        loader.render(this.nativeListener, viewGroup, this.nativeAd, this.adConfig);
        this.nativeAd = null;
    }

    @Override
    public boolean isBannerLoaded() {
        boolean loaded = this.loadedBannerView != null && !this.isLoadExpired(this.loadedBannerView);
        if (loaded) {
            AdLog.debug("kids", this.getSdkName() + " - " + this.getAdType() + " - " + this.getPlaceName() + " - loaded : " + loaded);
        }

        return loaded;
    }

    @Override
    public boolean isInterstitialLoaded() {
        // With no interstitial object, the base class decides. Otherwise the SDK's isLoaded() check and
        // the expiry check must both pass.
        boolean loaded = super.isInterstitialLoaded();
        if (this.interstitialAd != null) {
            loaded = this.interstitialAd.isLoaded() && !this.isLoadExpired(this.interstitialAd);
        }

        if (loaded) {
            AdLog.debug("kids", this.getSdkName() + " - " + this.getAdType() + " - " + this.getPlaceName() + " - loaded : " + loaded);
        }

        return loaded;
    }

    @Override
    public void loadInterstitial() {
        // A config error here reports code 1 through the full-screen failure callback rather than
        // the view one.
        if (!this.isConfigValid()) {
            AdLog.info("kids", "config error : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
            if (this.getAdCallback() != null) {
                this.getAdCallback().onFullScreenLoadFailed(1);
            }

        } else if (this.isInterstitialLoaded()) {
            AdLog.debug("kids", "already loaded : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
            if (this.getAdCallback() != null) {
                this.markReady();
                this.getAdCallback().onInterstitialLoaded();
            }

        } else {
            if (this.isLoading()) {
                if (this.isWithinLoadTimeout()) {
                    AdLog.debug("kids", "already loading : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
                    if (this.getAdCallback() != null) {
                        this.getAdCallback().onFullScreenLoadFailed(3);
                    }

                    return;
                }

                AdLog.debug("kids", "clear loading : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
                // Detaching the old listener keeps a late callback from the abandoned object from
                // changing the load state or reporting a load.
                if (this.interstitialAd != null) {
                    this.interstitialAd.setAdListener(null);
                    this.clearLoadTime(this.interstitialAd);
                }
            }

            this.setLoadState(true, 1);
            // A fresh interstitial is created per load. The ad unit id and listener must be set
            // before loadAd.
            this.interstitialAd = new InterstitialAd(this.context);
            this.interstitialAd.setAdUnitId(this.adConfig.getAdUnitId());
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int code) {
                    AdLog.info("kids", "reason : " + AdMobAdapter.this.getErrorReason(code) + " , placename : " + AdMobAdapter.this.getPlaceName() + " , sdk : " + AdMobAdapter.this.getSdkName() + " , type : " + AdMobAdapter.this.getAdType() + " , pid : " + AdMobAdapter
                            .this.getPlacementId());
                    AdMobAdapter.this.setLoadState(false, 3);
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onFullScreenLoadFailed(4);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackLoadFailed(AdMobAdapter.this.context, AdMobAdapter.this.getErrorReason(code), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                }

                @Override
                public void onAdLoaded() {
                    AdLog.info("kids", "adloaded placename : " + AdMobAdapter.this.getPlaceName() + " , sdk : " + AdMobAdapter.this.getSdkName() + " , type : " + AdMobAdapter.this.getAdType());
                    // The state update and load-time record come before markReady and the loaded
                    // callback, so a show triggered from that callback sees a fresh, unexpired ad.
                    AdMobAdapter.this.setLoadState(false, 2);
                    AdMobAdapter.this.recordLoadTime(AdMobAdapter.this.interstitialAd);
                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackLoaded(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.markReady();
                        AdMobAdapter.this.getAdCallback().onInterstitialLoaded();
                    }

                }

                @Override
                public void onAdLeftApplication() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onInterstitialClicked();
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackClick(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.reportClick(AdMobAdapter.this.context, AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getPlacementId());
                    }

                }

                @Override
                public void onAdImpression() {
                    AdLog.info("kids", "");
                }

                @Override
                public void onAdOpened() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackImpression(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.reportImpression(AdMobAdapter.this.context, AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getPlacementId());
                    }

                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onInterstitialOpened();
                    }

                }

                @Override
                public void onAdClosed() {
                    AdLog.info("kids", "");
                    // Nulling on close means later isInterstitialLoaded calls defer to the base
                    // class until a new load.
                    AdMobAdapter.this.interstitialAd = null;
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onInterstitialClosed();
                    }

                }

                @Override
                public void onAdClicked() {
                    AdLog.info("kids", "");
                }
            });
            this.interstitialAd.loadAd((new AdRequest.Builder()).build());
            if (this.eventTracker != null) {
                this.eventTracker.trackRequest(this.context, this.getPlaceName(), this.getSdkName(), this.getAdType(), null);
            }

            AdLog.info("kids", "");
        }
    }

    @Override
    public boolean showInterstitial() {
        // Shows only when the object exists and its isLoaded() check passes. In every other case this
        // returns false and has no side effects.
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
            // The load time is cleared and the field dropped right after show(), so a second call
            // returns false.
            this.clearLoadTime(this.interstitialAd);
            this.interstitialAd = null;
            if (this.eventTracker != null) {
                this.eventTracker.trackShow(this.context, this.getPlaceName(), this.getSdkName(), this.getAdType(), null);
            }

            if (this.eventTracker != null) {
                this.eventTracker.reportShow(this.context, this.getSdkName(), this.getPlacementId());
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isNativeLoaded() {
        boolean loaded = super.isNativeLoaded();
        if (this.nativeAd != null) {
            loaded = !this.isLoadExpired(this.nativeAd);
        }

        if (loaded) {
            AdLog.debug("kids", this.getSdkName() + " - " + this.getAdType() + " - " + this.getPlaceName() + " - loaded : " + loaded);
        }

        return loaded;
    }

    @Override
    public void loadRewarded() {
        if (!this.isConfigValid()) {
            AdLog.info("kids", "config error : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
            if (this.getAdCallback() != null) {
                this.getAdCallback().onFullScreenLoadFailed(1);
            }

        } else if (this.isRewardedLoaded()) {
            AdLog.debug("kids", "already loaded : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
            if (this.getAdCallback() != null) {
                this.markReady();
                this.getAdCallback().onRewardedLoaded();
            }

        } else {
            if (this.isLoading()) {
                if (this.isWithinLoadTimeout()) {
                    AdLog.debug("kids", "already loading : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
                    if (this.getAdCallback() != null) {
                        this.getAdCallback().onFullScreenLoadFailed(3);
                    }

                    return;
                }

                AdLog.debug("kids", "clear loading : " + this.getPlaceName() + " - " + this.getSdkName() + " - " + this.getAdType());
                // The stale object's listener is removed before a new one is attached, so the
                // abandoned load cannot report into the new state.
                if (this.rewardedVideoAd != null) {
                    this.rewardedVideoAd.setRewardedVideoAdListener(null);
                    this.clearLoadTime(this.rewardedVideoAd);
                }
            }

            this.setLoadState(true, 1);
            // The rewarded object comes from MobileAds.getRewardedVideoAdInstance instead of a
            // constructor. The listener and request below are applied to whatever instance it
            // returns.
            this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.context);
            this.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        RewardItem reward = new RewardItem();
                        if (rewardItem != null) {
                            reward.setAmount(String.valueOf(rewardItem.getAmount()));
                            reward.setType(rewardItem.getType());
                        }

                        AdMobAdapter.this.getAdCallback().onRewarded(reward);
                    }

                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    AdLog.info("kids", "adloaded placename : " + AdMobAdapter.this.getPlaceName() + " , sdk : " + AdMobAdapter.this.getSdkName() + " , type : " + AdMobAdapter.this.getAdType());
                    // Mirrors the interstitial loaded path: state, load time, tracker, then
                    // markReady and onRewardedLoaded.
                    AdMobAdapter.this.setLoadState(false, 2);
                    AdMobAdapter.this.recordLoadTime(AdMobAdapter.this.rewardedVideoAd);
                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackLoaded(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.markReady();
                        AdMobAdapter.this.getAdCallback().onRewardedLoaded();
                    }

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int code) {
                    AdLog.info("kids", "reason : " + AdMobAdapter.this.getErrorReason(code) + " , placename : " + AdMobAdapter.this.getPlaceName() + " , sdk : " + AdMobAdapter.this.getSdkName() + " , type : " + AdMobAdapter.this.getAdType() + " , pid : " + AdMobAdapter
                            .this.getPlacementId());
                    AdMobAdapter.this.setLoadState(false, 3);
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onFullScreenLoadFailed(4);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackLoadFailed(AdMobAdapter.this.context, AdMobAdapter.this.getErrorReason(code), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                }

                @Override
                public void onRewardedVideoStarted() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onRewardedStarted();
                    }

                }

                @Override
                public void onRewardedVideoCompleted() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onRewardedCompleted();
                    }

                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onRewardedOpened();
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackImpression(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.reportImpression(AdMobAdapter.this.context, AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getPlacementId());
                    }

                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onRewardedClicked();
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.trackClick(AdMobAdapter.this.context, AdMobAdapter.this.getPlaceName(), AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getAdType(), null);
                    }

                    if (AdMobAdapter.this.eventTracker != null) {
                        AdMobAdapter.this.eventTracker.reportClick(AdMobAdapter.this.context, AdMobAdapter.this.getSdkName(), AdMobAdapter.this.getPlacementId());
                    }

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    AdLog.info("kids", "");
                    if (AdMobAdapter.this.getAdCallback() != null) {
                        AdMobAdapter.this.getAdCallback().onRewardedClosed();
                    }

                }
            });
            // For rewarded ads the ad unit id is passed with each request rather than set on the
            // object.
            this.rewardedVideoAd.loadAd(this.adConfig.getAdUnitId(), (new AdRequest.Builder()).build());
            if (this.eventTracker != null) {
                this.eventTracker.trackRequest(this.context, this.getPlaceName(), this.getSdkName(), this.getAdType(), null);
            }

            AdLog.info("kids", "");
        }

    }

    @Override
    public boolean isRewardedLoaded() {
        boolean loaded = super.isInterstitialLoaded();
        if (this.rewardedVideoAd != null) {
            loaded = this.rewardedVideoAd.isLoaded() && !this.isLoadExpired(this.rewardedVideoAd);
        }

        if (loaded) {
            AdLog.debug("kids", this.getSdkName() + " - " + this.getAdType() + " - " + this.getPlaceName() + " - loaded : " + loaded);
        }

        return loaded;
    }

    @Override
    public boolean showRewarded() {
        if (this.rewardedVideoAd != null && this.rewardedVideoAd.isLoaded()) {
            this.rewardedVideoAd.show();
            this.clearLoadTime(this.rewardedVideoAd);
            this.rewardedVideoAd = null;
            if (this.eventTracker != null) {
                this.eventTracker.trackShow(this.context, this.getPlaceName(), this.getSdkName(), this.getAdType(), null);
            }

            if (this.eventTracker != null) {
                this.eventTracker.reportShow(this.context, this.getSdkName(), this.getPlacementId());
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        if (this.loadedBannerView != null) {
            this.loadedBannerView.destroy();
        }

        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.destroy(this.context);
        }

    }

    static {
        // Filled once when the class loads. Type codes 1000 through 1006 map to the SDK's fixed
        // banner sizes, and loadBanner looks them up with standard banner as the fallback.
        SIZE_MAP = new HashMap<>();
        SIZE_MAP.put(1000, AdSize.BANNER);
        SIZE_MAP.put(1001, AdSize.FULL_BANNER);
        SIZE_MAP.put(1002, AdSize.LARGE_BANNER);
        SIZE_MAP.put(1003, AdSize.LEADERBOARD);
        SIZE_MAP.put(1004, AdSize.MEDIUM_RECTANGLE);
        SIZE_MAP.put(1005, AdSize.WIDE_SKYSCRAPER);
        SIZE_MAP.put(1006, AdSize.SMART_BANNER);
    }
}
