/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: loads a
 * list of challenges.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Server;

import java.util.ArrayList;
import java.util.List;

public class ChallengesController extends RequestController {

	private List<Challenge> challenges = new ArrayList<Challenge>();

	public ChallengesController(final RequestControllerObserver observer) {
		super(observer);
	}

	/** Challenges open to anyone, the current user's own included, and those assigned to the user. */
	public void loadOpenChallenges() {
		send(new Runnable() {
			public void run() {
				challenges = Server.openChallenges();
			}
		});
	}

	/** The current user's challenges, as contender or contestant, newest first. */
	public void loadChallengeHistory() {
		send(new Runnable() {
			public void run() {
				challenges = Server.challengeHistory();
			}
		});
	}

	/** The list of the last answered load. */
	public List<Challenge> getChallenges() {
		return challenges;
	}
}
