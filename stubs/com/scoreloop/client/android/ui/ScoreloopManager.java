/* Stand-in for the game server and sign-in service, which cannot be had here: the achievements; an award is logged. */
package com.scoreloop.client.android.ui;

import android.util.Log;

public class ScoreloopManager {
	private boolean achievementsLoaded;

	public void setOnCanStartGamePlayObserver(OnCanStartGamePlayObserver observer) {
	}

	public void setOnStartGamePlayRequestObserver(OnStartGamePlayRequestObserver observer) {
	}

	public boolean hasLoadedAchievements() {
		return achievementsLoaded;
	}

	public void loadAchievements(Runnable continuation) {
		achievementsLoaded = true;
		continuation.run();
	}

	public void achieveAward(String awardId, boolean showToast, boolean submitNow) {
		Log.i("GameServer", "achieveAward " + awardId);
	}
}
