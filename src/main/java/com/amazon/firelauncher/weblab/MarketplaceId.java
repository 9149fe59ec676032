package com.amazon.firelauncher.weblab;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.account.MapAccess;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Marketplace-based {@code WeblabId}.
 */
final class MarketplaceId implements WeblabId {
    private static final String TAG = FireLog.getTag(MarketplaceId.class);

    private final MapAccess mapAccess;

    /**
     * Constructs a marketplace-based {@code WeblabId} with the given {@code MapAccess}.
     * @param mapAccess the {@code MapAccess} with which to acquire marketplace ids.
     */
    MarketplaceId(final MapAccess mapAccess) {
        this.mapAccess = mapAccess;
    }

    @Override
    public String asString() throws InterruptedException, TimeoutException {
        final String marketplaceId;
        try {
            // Blocks on the account's "PFM" attribute future. The value is taken as a String, so any
            // other type throws ClassCastException.
            marketplaceId = mapAccess
                    .getAttribute(mapAccess.getAccount(), "PFM")
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception thrown when getting PFM from mapAccess, peeking attribute: ", e);
            }
            if (e instanceof InterruptedException) {
                throw (InterruptedException) e;
            }
            // On failure it falls back to peeking the attribute; interruption is rethrown. A
            // TimeoutException from getAccount still reaches the caller.
            return mapAccess.peekAttribute(mapAccess.getAccount(), "PFM");
        }

        return marketplaceId;
    }
}
