/*
 * Stand-in for the game server and sign-in service, which cannot be had here: the one local session. Its user and
 * balance live in memory for the whole process, like the server's copy. The balance starts at
 * zero (unpaid); only a test's own call to setBalance changes it. The payment page is an address
 * on this machine.
 */
package com.scoreloop.client.android.core.model;

import java.math.BigDecimal;

public class Session {
	private static Session currentSession;
	private final User user = new User("Player");
	private Money balance = new Money(BigDecimal.ZERO);

	public static Session getCurrentSession() {
		if (currentSession == null) {
			currentSession = new Session();
		}
		return currentSession;
	}

	public User getUser() {
		return user;
	}

	public Money getBalance() {
		return balance;
	}

	public void setBalance(Money balance) {
		this.balance = balance;
	}

	public String getPaymentUrl() {
		return "http://localhost/cowpoints";
	}
}
