/*
 * Stand-in for the Pontiflex ad library, which can't be had here: its ad manager shows no ad.
 */
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;

public final class AdManagerFactory {

	public static IAdManager createInstance(Application application) {
		return new IAdManager() {
			public void showAd(int adType) {
			}
		};
	}
}
