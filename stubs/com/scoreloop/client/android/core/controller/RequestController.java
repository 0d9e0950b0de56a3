/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: the base
 * of the controllers. A request is answered later on the main looper, like a network answer, from
 * the in-memory Server; a request the server refuses is reported as a failure.
 */
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

public abstract class RequestController {

	private final RequestControllerObserver observer;
	private final Handler handler = new Handler(Looper.getMainLooper());

	RequestController(final RequestControllerObserver observer) {
		this.observer = observer;
	}

	void send(final Runnable request) {
		handler.post(new Runnable() {
			public void run() {
				try {
					request.run();
				} catch (final RuntimeException exception) {
					observer.requestControllerDidFail(RequestController.this, exception);
					return;
				}
				observer.requestControllerDidReceiveResponse(RequestController.this);
			}
		});
	}
}
