/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: loads the
 * current user, whose name and balance the Session then holds.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Session;

public class UserController extends RequestController {

	public UserController(final UserControllerObserver observer) {
		super(observer);
	}

	public void loadUser() {
		send(new Runnable() {
			public void run() {
				Session.getCurrentSession().getBalance();
			}
		});
	}
}
