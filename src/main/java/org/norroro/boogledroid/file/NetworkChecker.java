/*
 * Asks ConnectivityManager for the active network. When there is none the info is null, and the
 * check returns false instead of failing.
 */
package org.norroro.boogledroid.file;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

	/**
	 * True when a network is connected.
	 */
	public static boolean chkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
