// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the banner size, as a name only.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * No dimensions, unlike the SDK's 320x50 dp banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
