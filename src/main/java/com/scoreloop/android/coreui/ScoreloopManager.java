/*
 * Keeps one static reference shared by every screen in the process. A screen sets it before the
 * game starts, and it is cleared once the result is sent or the challenge is rejected.
 */
package com.scoreloop.android.coreui;

import com.scoreloop.client.android.core.model.Challenge;

/**
 * Holds the challenge being played, from the screen that makes or accepts it, through
 * GameActivity, to GameResultActivity.
 */
public class ScoreloopManager {

	private static Challenge currentChallenge;

	public static boolean hasCurrentChallenge() {
		return currentChallenge != null;
	}

	public static Challenge getCurrentChallenge() {
		return currentChallenge;
	}

	public static void setCurrentChallenge(final Challenge challenge) {
		currentChallenge = challenge;
	}

	public static void resetCurrentChallenge() {
		currentChallenge = null;
	}
}
