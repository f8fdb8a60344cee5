/* Stand-in for the game server and sign-in service, which cannot be had here: an amount of the user's balance. */
package com.scoreloop.client.android.core.model;

import java.math.BigDecimal;

public class Money {
	private final BigDecimal amount;

	public Money(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
