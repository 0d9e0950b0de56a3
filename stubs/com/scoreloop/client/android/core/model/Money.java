/*
 * Stand-in for the Scoreloop client (the game server's client), which can't be had here: an
 * amount of coins.
 */
package com.scoreloop.client.android.core.model;

import java.math.BigDecimal;

public class Money implements Comparable<Money> {

	private final BigDecimal amount;

	public Money(final BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public int compareTo(final Money another) {
		return amount.compareTo(another.amount);
	}
}
