/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here.
 */
package com.scoreloop.client.android.core.controller;

public interface UserControllerObserver extends RequestControllerObserver {
}
