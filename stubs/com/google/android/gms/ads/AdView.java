/*
 * Stand-in for AdMob's banner AdView: a plain view that keeps its unit, size, request and whether
 * it is paused. The ad service is not rebuilt. Called members only.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public String adUnitId;
	public AdSize adSize;
	public AdRequest request;
	public boolean paused;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}
}
