/*
 * Stand-in for the Heyzap social check-in library, which can't be had here: a check-in posts
 * nothing and shows its message in a toast.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.widget.Toast;

public final class HeyzapLib {

	public static void checkin(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
