/* Stand-in for the game server and sign-in service, which cannot be had here: takes a score and logs it. */
package com.scoreloop.client.android.core.controller;

import android.util.Log;

import com.scoreloop.client.android.core.model.Score;

public class ScoreController extends RequestController {

	public ScoreController(RequestControllerObserver observer) {
		super(observer);
	}

	public void submitScore(Score score) {
		Log.i("GameServer", "submitScore " + score.getResult());
		answer();
	}
}
