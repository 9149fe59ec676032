/*
 * Rejects a card only when its extra under the given key equals the expected value; a null item or
 * a missing extra passes. Equality and hashing use both the key and the value, so two filters
 * built from the same pair count as one entry in a filter set.
 */
package com.amazon.firelauncher.channels.filters;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Objects;

public class CardExtraFilter implements Filterable.Filter<LauncherCard> {
    private static final String TAG = FireLog.getTag(CardExtraFilter.class);

    private final String cardExtraKey;
    private final Object expectedExtraValue;

    public CardExtraFilter(final String cardExtraKey, final Object expectedExtraValue) {
        // The key must be non-null. The expected value may be null, but a null extra is let
        // through before any comparison, so a null expected value never rejects anything.
        Objects.requireNonNull(cardExtraKey);
        this.cardExtraKey = cardExtraKey;
        this.expectedExtraValue = expectedExtraValue;
    }

    @Override
    public boolean shouldAllow(LauncherCard item) {
        if(item == null) {
            if(FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "shouldAllow null item.");
            }
            return true;
        }
        Object itemExtra = item.getExtra(cardExtraKey);
        if(itemExtra == null) {
            return true;
        }
        // Uses the extra's own equals, so the types must match: the string "true" is not equal to
        // Boolean.TRUE.
        return !itemExtra.equals(expectedExtraValue);
    }

    @Override
    public String toString() {
        // Note that behavior depends on both the key and expected value,
        // so add both of them to the name.
        return Filterable.Filter.Utils.toString(this, cardExtraKey, expectedExtraValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CardExtraFilter that = (CardExtraFilter) o;
        return Objects.equals(expectedExtraValue, that.expectedExtraValue) && Objects.equals(cardExtraKey, that.cardExtraKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardExtraKey, expectedExtraValue);
    }
}
