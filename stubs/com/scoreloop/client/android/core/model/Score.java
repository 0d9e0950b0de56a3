/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: a
 * player's score. The rank is set by the server when the scores are loaded.
 */
package com.scoreloop.client.android.core.model;

public class Score {

	private final int result;
	private final User user;
	int rank;

	public Score(final int result, final User user) {
		this.result = result;
		this.user = user;
	}

	public int getResult() {
		return result;
	}

	public User getUser() {
		return user;
	}

	/**
	 * 1 for the best score; 0 until the score comes from a load.
	 */
	public int getRank() {
		return rank;
	}
}
