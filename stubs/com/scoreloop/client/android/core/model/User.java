/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: a player,
 * known by its login. Its balance is kept by the in-memory Server.
 */
package com.scoreloop.client.android.core.model;

public class User {

	private final String login;

	public User(final String login) {
		this.login = login;
	}

	public String getLogin() {
		return login;
	}

	@Override
	public boolean equals(final Object other) {
		return (other instanceof User) && login.equals(((User) other).login);
	}

	@Override
	public int hashCode() {
		return login.hashCode();
	}
}
