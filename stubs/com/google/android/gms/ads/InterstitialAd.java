/*
 * Stand-in for AdMob's InterstitialAd: loadAd makes it loaded, show shows it once (counted in
 * shown) and it is then no longer loaded. The ad service is not rebuilt. Called members only.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	/** How many interstitials have been shown. */
	public static int shown;

	public String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			shown++;
		}
	}
}
