/*
 * Relays Facebook ad listener callbacks into the FacebookAdAdapter passed to the constructor. Each
 * callback logs and updates the adapter's load state or current ad. It then notifies the adapter's
 * ad callback and event tracker, each only when it is non-null. The class keeps no state besides
 * the adapter reference, so every read and write goes through that adapter's fields and getters.
 */
package com.ads.sdk.platform.facebook;

import com.ads.sdk.util.AdLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class AdEventForwarder implements AdListener {
	private final FacebookAdAdapter adapter;

	AdEventForwarder(FacebookAdAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The failure path runs even when adError is null. Only the no-fill error also calls onNoFill.
	 */
	@Override
	public void onError(Ad ad, AdError adError) {
		if (adError != null) {
			AdLog.warn("kids", "aderror placename : " + adapter.getPlaceName() + " , sdk : " + adapter.getSdkName()
					+ " , type : " + adapter.getAdType() + " , error : " + adError.getErrorCode()
					+ " , msg : " + adError.getErrorMessage() + " , pid : " + adapter.getPlacementId());
			if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
				adapter.onNoFill();
			}
		}
		adapter.setLoadState(false, 3);
		if (adapter.getAdCallback() != null)
			adapter.getAdCallback().onViewLoadFailed(4);
		if(adapter.eventTracker!=null){
			// adError may be null here, because this call sits outside the adError null check.
			adapter.eventTracker.trackLoadFailed(adapter.context, adapter.getErrorReason(adError), adapter.getSdkName(), adapter.getAdType(),
					null);
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		AdLog.debug("kids", "adloaded placename : " + adapter.getPlaceName() + " , sdk : " + adapter.getSdkName()
				+ " , type : " + adapter.getAdType());
		adapter.setLoadState(false, 2);
		// Stores the adapter's own ad field as the current ad, not the ad argument of this
		// callback.
		adapter.setCurrentAd(adapter.ad);
		adapter.setLoading(false);
		if(adapter.eventTracker!=null)
			adapter.eventTracker.trackLoaded(adapter.context, adapter.getPlaceName(), adapter.getSdkName(), adapter.getAdType(), null);
	}

	@Override
	public void onAdClicked(Ad ad) {
		AdLog.debug("kids", "");
		if (adapter.getAdCallback() != null)
			adapter.getAdCallback().onViewAdClicked();
		if(adapter.eventTracker!=null){
			adapter.eventTracker.trackClick(adapter.context, adapter.getPlaceName(), adapter.getSdkName(), adapter.getAdType(), null); 
		}
		// A click is sent to the tracker twice: once through trackClick with the place name and
		// once through reportClick with the placement id.
		if(adapter.eventTracker!=null){
			adapter.eventTracker.reportClick(adapter.context, adapter.getSdkName(), adapter.getPlacementId());
		}
	}

	@Override
	public void onLoggingImpression(Ad ad) {
		AdLog.debug("kids", "");
		if (adapter.getAdCallback() != null)
			adapter.getAdCallback().onNativeImpression();
		if(adapter.eventTracker!=null){
			adapter.eventTracker.trackImpression(adapter.context, adapter.getPlaceName(), adapter.getSdkName(), adapter.getAdType(), null);
		}
		// Impressions are reported the same way as clicks: trackImpression with the place name,
		// then reportImpression with the placement id.
		if(adapter.eventTracker!=null){
			adapter.eventTracker.reportImpression(adapter.context, adapter.getSdkName(), adapter.getPlacementId());
		}
	}

}
