/*
 * Stand-in for the Pontiflex ad library, which can't be had here.
 */
package com.pontiflex.mobile.webview.sdk;

public interface IAdManager {

	void showAd(int adType);
}
