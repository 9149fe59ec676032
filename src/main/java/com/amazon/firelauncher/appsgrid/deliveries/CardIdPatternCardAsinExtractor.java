package com.amazon.firelauncher.appsgrid.deliveries;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * An implementation of {@link CardAsinExtractor} to extract asin from given card id pattern string.
 */
public class CardIdPatternCardAsinExtractor implements CardAsinExtractor {
    private static final String TAG = FireLog.getTag(CardIdPatternCardAsinExtractor.class);
    /**
     * Groups are the prefix, an optional AMZNID, an optional leading character, the ten-character
     * key, an optional trailing character and an optional "$" suffix. For
     * "DELIVERIES_B012345678$42", group 4 is "B012345678". With eleven characters, the greedy
     * group 3 takes the first one.
     */
    private static final Pattern CARD_ID_PATTERN =
            Pattern.compile("(DELIVERIES_|CONTINUE_CARD_|FOR_YOU_)(AMZNID)?([a-zA-Z0-9])?([a-zA-Z0-9]{10})([a-zA-Z0-9])?(\\$.*)?$");

    /**
     * Get the Card key from Card Id. Example formats:
     *
     * DELIVERIES_{cardKey}${DeliveryTrackingId}
     * DELIVERIES_{cardKey}
     * DELIVERIES_AMZNID{cardKey}
     *
     * @param card card from which the cardId is extracted.
     * @return cardKey parsed from the card
     */
    @Override
    @Nullable
    public String getCardAsin(final LauncherCard card) {
        String cardId = card.getCardId();
        Matcher matcher = CARD_ID_PATTERN.matcher(cardId);
        // matches() requires the whole id to fit, so the prefix must start the id.
        if (!matcher.matches()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Pattern match failed. Invalid card id %s from %s.",
                        RuntimeUtils.obscure(card.getCardId()), card));
            }
            return null;
        }

        // need at least 4 groups to reach the card key
        if (matcher.groupCount() < 4) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(Locale.US, "No capturing group in the pattern with the index %d in card id %s.",
                        4, RuntimeUtils.obscure(card.getCardId())));
            }
            return null;
        }

        // When the match succeeds, this is always exactly ten alphanumerics.
        String cardKey = matcher.group(4);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("cardId: %s, cardKey: %s", cardId, cardKey));
        }
        return cardKey;
    }
}
