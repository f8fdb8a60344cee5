/* Stand-in for the game server and sign-in service, which cannot be had here: the signed-in user, with the context (key/value data) kept for it. */
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class User {
	private final String displayName;
	private Map<String, Object> context;

	public User(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Map<String, Object> getContext() {
		return context;
	}

	public void setContext(Map<String, Object> context) {
		this.context = context;
	}
}
