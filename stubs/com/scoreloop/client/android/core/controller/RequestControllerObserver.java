/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: told of
 * a controller's answer.
 */
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {

	void requestControllerDidFail(RequestController aRequestController, Exception anException);

	void requestControllerDidReceiveResponse(RequestController aRequestController);
}
