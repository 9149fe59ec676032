package com.amazon.firecard.deviceagent.card;

import android.content.ContentValues;
import android.util.Log;

import com.amazon.firecard.deviceagent.utils.LogUtils;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Filters manufactured Cards based on whether it's expiration has passed.
 * Active (non-expired) cards are those where the card expiration date is not in the past.
 */
public class FilterExpiredCardsPolicy implements CardEvaluator.FilterPolicy {
    private static final String TAG = FireLog.getTag(FilterExpiredCardsPolicy.class);

    @Override
    public List<ContentValues> filter(final List<ContentValues> unfilteredCards) {
        List<ContentValues> cards = new ArrayList<>();
        // A null input list throws NullPointerException here.
        for (ContentValues unfilteredCard : unfilteredCards) {
            if (!isExpiredCard(unfilteredCard)) {
                cards.add(unfilteredCard);
            } else if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Filtering out expired card "
                                       + LogUtils.getLogForCardContentValues(Collections.singletonList(unfilteredCard)) + " from the Active set.");
            }
        }

        return cards;
    }

    /* package protected */ boolean isExpiredCard(final ContentValues cv) {
        if (cv == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot determine expiration status of null card. Assuming expired.");
            }
            // Return that it's expired so it does not get processed
            return true;
        }
        // A missing expiry makes getAsLong return null, and unboxing it throws
        // NullPointerException.
        long expiryTime = new Date(cv.getAsLong("expiry")).getTime();
        long currentTime = (new Date()).getTime();
        // A card expiring at this exact millisecond is kept. Only an expiry strictly before now
        // counts as expired.
        return expiryTime < currentTime;
    }
}
