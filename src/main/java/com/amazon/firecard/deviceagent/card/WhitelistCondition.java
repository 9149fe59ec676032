/*
 * Defines whitelist condition constants; the single constant TARGET carries the name string
 * "Target", which getName returns.
 */
package com.amazon.firecard.deviceagent.card;

public enum WhitelistCondition {
	TARGET("Target");

	private final String name;

	private WhitelistCondition(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
