/* Stand-in for the game server and sign-in service, which cannot be had here: asked whether a game may start. */
package com.scoreloop.client.android.ui;

public interface OnCanStartGamePlayObserver {
	boolean onCanStartGamePlay();
}
