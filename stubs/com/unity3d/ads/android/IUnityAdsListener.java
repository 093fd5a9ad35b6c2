/* Stand-in for Unity Ads 1.x's listener interface (com.unity3d.ads.android.IUnityAdsListener). */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onFetchCompleted();
	void onFetchFailed();
	void onShow();
	void onVideoStarted();
	void onVideoCompleted(String itemKey, boolean skipped);
	void onHide();
}
