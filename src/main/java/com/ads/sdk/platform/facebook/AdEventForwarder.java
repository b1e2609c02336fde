package com.ads.sdk.platform.facebook;

import com.ads.sdk.util.AdLog;
import com.facebook.ads.c;
import com.facebook.ads.d;

/**
 * Relays ad callbacks to the adapter's state, its status listener and its event listener. Each
 * listener is null-checked on every call.
 */
class AdEventForwarder implements d {
	private final FacebookAdAdapter adapter;

	AdEventForwarder(FacebookAdAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The failure path runs even when adError is null. Only error code 1001 also calls onNoFill.
	 */
	@Override
	public void a(com.facebook.ads.a_2 ad, c adError) {
		if (adError != null) {
			AdLog.warn("kids", "aderror placename : " + adapter.getPlaceName() + " , sdk : " + adapter.getSdk()
					+ " , type : " + adapter.getType() + " , error : " + adError.a()
					+ " , msg : " + adError.b() + " , pid : " + adapter.getPid());
			if (adError.a() == 1001) {
				adapter.onNoFill();
			}
		}
		adapter.updateLoadState(false, 3);
		if (adapter.getStatusListener() != null)
			adapter.getStatusListener().onFailed(4);
		if(adapter.eventListener!=null){
			adapter.eventListener.onAdFailed(adapter.context, adapter.getErrorReason(adError), adapter.getSdk(), adapter.getType(),
					null);
		}
	}

	/**
	 * The current ad is stored and loading is cleared before the event listener is told, so the
	 * listener sees the final state.
	 */
	@Override
	public void a(com.facebook.ads.a_2 ad) {
		AdLog.debug("kids", "adloaded placename : " + adapter.getPlaceName() + " , sdk : " + adapter.getSdk()
				+ " , type : " + adapter.getType());
		adapter.updateLoadState(false, 2);
		adapter.setCurrentAd(adapter.ad);
		adapter.setLoading(false);
		if(adapter.eventListener!=null)
			adapter.eventListener.onAdLoaded(adapter.context, adapter.getPlaceName(), adapter.getSdk(), adapter.getType(), null);
	}

	/**
	 * A click reaches the event listener twice: once as an event and once for click tracking.
	 */
	@Override
	public void b(com.facebook.ads.a_2 ad) {
		AdLog.debug("kids", "");
		if (adapter.getStatusListener() != null)
			adapter.getStatusListener().onClicked();
		if(adapter.eventListener!=null){
			adapter.eventListener.onAdClicked(adapter.context, adapter.getPlaceName(), adapter.getSdk(), adapter.getType(), null); 
		}
		if(adapter.eventListener!=null){
			adapter.eventListener.trackClick(adapter.context, adapter.getSdk(), adapter.getPid());
		}
	}

	@Override
	public void c(com.facebook.ads.a_2 ad) {
		AdLog.debug("kids", "");
		if (adapter.getStatusListener() != null)
			adapter.getStatusListener().onImpression();
		if(adapter.eventListener!=null){
			adapter.eventListener.onAdShown(adapter.context, adapter.getPlaceName(), adapter.getSdk(), adapter.getType(), null);
		}
		if(adapter.eventListener!=null){
			adapter.eventListener.trackImpression(adapter.context, adapter.getSdk(), adapter.getPid());
		}
	}

}
