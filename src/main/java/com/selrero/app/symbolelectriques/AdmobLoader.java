/*
 * Checks whether the device has a connected network and places AdMob ads through the Context given
 * to the constructor, which supplies the system services, the ad unit ids from string resources
 * and the context of the views it builds. Banner and medium-rectangle ads become new AdViews
 * appended to a LinearLayout the caller passes, while the interstitial is requested and then shown
 * from its own load callback.
 */
package com.selrero.app.symbolelectriques;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/*
 * AdmobLoader
 *
 * Network state and the AdMob banner, native and interstitial ads
 *
 * */
@SuppressWarnings("deprecation")
public class AdmobLoader {

	Context context;

	public AdmobLoader(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case answers false
		// before isConnected is asked; a network that exists but is still connecting also gives
		// false.
		return networkInfo != null && networkInfo.isConnected();
	}

	public void admobBanner(LinearLayout layout) {
		loadAd(layout, AdSize.BANNER, R.string.banner_ad_unit_id);
	}

	public void nativeAdsExpress(LinearLayout layout) {
		loadAd(layout, AdSize.MEDIUM_RECTANGLE, R.string.native_ad_unit_id);
	}

	/**
	 * The adUnitId argument is a string resource id that is resolved to text here; each call
	 * builds and appends a new AdView, so two calls on one layout stack two ads.
	 */
	private void loadAd(LinearLayout layout, AdSize adSize, int adUnitId) {
		AdView adView = new AdView(context);
		adView.setAdSize(adSize);
		adView.setAdUnitId(context.getString(adUnitId));
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void showInterstitial() {
		// A new interstitial is made on every call, and its listener is set before loadAd so that
		// the load event is what triggers show.
		final InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
		// shown as soon as it is loaded
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
