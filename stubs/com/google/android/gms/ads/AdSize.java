/* Stand-in for AdMob's AdSize: the banner sizes the app names. */
package com.google.android.gms.ads;

public final class AdSize {
	/** Full screen width, height by screen size. */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	public final int width;
	public final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
