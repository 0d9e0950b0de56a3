/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: sends one
 * challenge's moves for the current user. The challenge given is updated when the answer comes.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Server;

public class ChallengeController extends RequestController {

	public ChallengeController(final RequestControllerObserver observer) {
		super(observer);
	}

	/** A new challenge, with the contender's score: it then stands open, or assigned. */
	public void submitChallenge(final Challenge challenge, final int score) {
		send(new Runnable() {
			public void run() {
				Server.submitChallenge(challenge, score);
			}
		});
	}

	public void acceptChallenge(final Challenge challenge) {
		send(new Runnable() {
			public void run() {
				Server.acceptChallenge(challenge);
			}
		});
	}

	public void rejectChallenge(final Challenge challenge) {
		send(new Runnable() {
			public void run() {
				Server.rejectChallenge(challenge);
			}
		});
	}

	/** An accepted challenge, with the contestant's score: the stake goes to the winner. */
	public void completeChallenge(final Challenge challenge, final int score) {
		send(new Runnable() {
			public void run() {
				Server.completeChallenge(challenge, score);
			}
		});
	}
}
