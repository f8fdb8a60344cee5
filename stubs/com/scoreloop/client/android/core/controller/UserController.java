/*
 * Stand-in for the game server and sign-in service, which cannot be had here: loads the session's user and keeps its
 * context. The context stored is the one last set on the session's user.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

public class UserController extends RequestController {
	private User user = Session.getCurrentSession().getUser();

	public UserController(UserControllerObserver observer) {
		super(observer);
	}

	public void setCachedResponseUsed(boolean cachedResponseUsed) {
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void loadUser() {
		answer();
	}

	public void loadUserContext() {
		answer();
	}

	public void submitUserContext() {
		Session.getCurrentSession().getUser().setContext(user.getContext());
		answer();
	}
}
