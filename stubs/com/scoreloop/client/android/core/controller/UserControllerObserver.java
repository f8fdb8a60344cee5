/* Stand-in for the game server and sign-in service, which cannot be had here: hears how a user request ended. */
package com.scoreloop.client.android.core.controller;

public interface UserControllerObserver extends RequestControllerObserver {
	void userControllerDidFailOnEmailAlreadyTaken(UserController controller);

	void userControllerDidFailOnInvalidEmailFormat(UserController controller);

	void userControllerDidFailOnUsernameAlreadyTaken(UserController controller);
}
