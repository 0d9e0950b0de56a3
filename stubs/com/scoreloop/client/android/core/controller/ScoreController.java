/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: submits a
 * score.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Server;

public class ScoreController extends RequestController {

	public ScoreController(final RequestControllerObserver observer) {
		super(observer);
	}

	public void submitScore(final Score score) {
		send(new Runnable() {
			public void run() {
				Server.submitScore(score);
			}
		});
	}
}
