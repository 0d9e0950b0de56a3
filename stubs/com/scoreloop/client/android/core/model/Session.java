/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: the
 * session of the current user against the in-memory Server.
 */
package com.scoreloop.client.android.core.model;

public class Session {

	static final String DEFAULT_LOGIN = "player";

	private static Session currentSession;
	private User user;

	private Session(final User user) {
		this.user = user;
	}

	public static Session getCurrentSession() {
		if (currentSession == null) {
			currentSession = new Session(new User(DEFAULT_LOGIN));
		}
		return currentSession;
	}

	/**
	 * Makes the user with this login current, creating it with the starting balance on first use,
	 * so that a test or a run can play as another player.
	 */
	public static void switchUser(final String login) {
		getCurrentSession().user = new User(login);
		Server.balance(getCurrentSession().user);
	}

	/**
	 * Forgets every user, score and challenge of the in-memory server, and makes the default user
	 * current again. Static state outlives a Robolectric test, so tests call this first.
	 */
	public static void reset() {
		currentSession = null;
		Server.balances.clear();
		Server.challenges.clear();
		Server.scores.clear();
	}

	public User getUser() {
		return user;
	}

	public Money getBalance() {
		return new Money(Server.balance(user));
	}

	/**
	 * The shop page for more coins: the system property scoreloop.payment.url, by default a page
	 * on this machine.
	 */
	public String getPaymentUrl() {
		return System.getProperty("scoreloop.payment.url", "http://localhost:8080/payment");
	}
}
