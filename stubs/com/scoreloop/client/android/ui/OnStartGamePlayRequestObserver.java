/* Stand-in for the game server and sign-in service, which cannot be had here: told when the server's screens ask for a game. */
package com.scoreloop.client.android.ui;

public interface OnStartGamePlayRequestObserver {
	void onStartGamePlayRequest(Integer mode);
}
