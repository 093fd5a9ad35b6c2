/*
 * Stand-in for Unity Ads 1.x (com.unity3d.ads.android.UnityAds); the ad service is not rebuilt.
 * No video can be shown before init; after it one can, and show plays it through the listener
 * to the end, not skipped. Called members only.
 */
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
	public static IUnityAdsListener listener;
	public static String zone;

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		listener.onFetchCompleted();
	}

	public static boolean canShow() {
		return listener != null;
	}

	public static void setZone(String zoneId) {
		zone = zoneId;
	}

	public static boolean show() {
		if (!canShow())
			return false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(zone, false);
		listener.onHide();
		return true;
	}
}
