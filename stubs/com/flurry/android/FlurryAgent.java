/*
 * Stand-in for the Flurry analytics library, which can't be had here: it keeps no session and
 * sends nothing; it only lets the game's screens call it.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}
}
