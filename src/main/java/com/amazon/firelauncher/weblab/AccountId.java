package com.amazon.firelauncher.weblab;

import com.amazon.firecard.utility.account.MapAccess;

import java.util.concurrent.TimeoutException;

/**
 * Account-based {@code WeblabId}.
 */
final class AccountId implements WeblabId {
    private final MapAccess mapAccess;

    /**
     * Constructs an account-based {@code WeblabId} with the given {@code MapAccess}.
     * @param mapAccess the {@code MapAccess} with which to acquire customer ids.
     */
    AccountId(final MapAccess mapAccess) {
        this.mapAccess = mapAccess;
    }

    /**
     * Uses the account returned by MapAccess directly as the id. Interrupt and timeout exceptions
     * from that call reach the caller unchanged.
     */
    @Override
    public String asString() throws InterruptedException, TimeoutException {
        return mapAccess.getAccount();
    }
}
