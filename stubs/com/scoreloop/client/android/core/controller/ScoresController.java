/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: loads the
 * score list.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Server;

import java.util.ArrayList;
import java.util.List;

public class ScoresController extends RequestController {

	private List<Score> scores = new ArrayList<Score>();

	public ScoresController(final RequestControllerObserver observer) {
		super(observer);
	}

	/** Every score, best first, ranked from 1. */
	public void loadScores() {
		send(new Runnable() {
			public void run() {
				scores = Server.scores();
			}
		});
	}

	public List<Score> getScores() {
		return scores;
	}
}
