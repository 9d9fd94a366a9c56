/*
 * Stand-in for the AdMob SDK's InterstitialAd (not served by any registry here).
 * Ads are not rebuilt: loadAd "loads" at once, show only logs that the ad was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public void show() {
		Log.i("Ads", "interstitial shown: " + adUnitId);
	}
}
