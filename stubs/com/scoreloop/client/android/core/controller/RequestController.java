/*
 * Stand-in for the game server and sign-in service, which cannot be had here: a request. The answer is posted to the
 * main looper, as a network answer would arrive.
 */
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

public abstract class RequestController {
	private final RequestControllerObserver observer;

	protected RequestController(RequestControllerObserver observer) {
		this.observer = observer;
	}

	protected void answer() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				observer.requestControllerDidReceiveResponse(RequestController.this);
			}
		});
	}
}
