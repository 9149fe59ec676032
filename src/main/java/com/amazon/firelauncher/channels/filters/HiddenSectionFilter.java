/*
 * Rejects a card when a hidden library section has the card's producer ID and either no card ID or
 * the card's own ID. Equality and hashing follow the list of hidden sections. So a strategy
 * comparing filter sets treats a new instance built over an equal list as unchanged.
 */
package com.amazon.firelauncher.channels.filters;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.List;
import java.util.Objects;

/**
 * A filter that filters out cards belonging to hidden library sections.
 */
public class HiddenSectionFilter implements Filterable.Filter<LauncherCard> {

    private static final String TAG = FireLog.getTag(CardExtraFilter.class);

    private final List<LibraryParentSectionInfo> hiddenLibrarySections;

    public HiddenSectionFilter(List<LibraryParentSectionInfo> hiddenLibrarySections) {
        this.hiddenLibrarySections = hiddenLibrarySections;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HiddenSectionFilter that = (HiddenSectionFilter) o;
        return Objects.equals(hiddenLibrarySections, that.hiddenLibrarySections);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hiddenLibrarySections);
    }

    @Override
    public boolean shouldAllow(LauncherCard item) {
        // A null card, or one without a producer ID, is allowed rather than checked against the
        // sections.
        if (item == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "should Allow null item.");
            }
            return true;
        }
        String producerId = item.getProducerId();
        if (producerId == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "should Allow card with null producerId.");
            }
            return true;
        }
        for (LibraryParentSectionInfo info : hiddenLibrarySections) {
            // getProducerId is called on every section examined, so each hidden section needs a
            // non-null producer ID.
            if (!info.getProducerId().equals(producerId)) {
                continue;
            }
            // A section with a null card ID hides every card from its producer; otherwise only the
            // card with that exact ID is hidden. For example, producer P with a null card ID hides
            // all of P's cards.
            boolean hasMatchedCardId = info.getCardId() == null
                    || info.getCardId().equals(item.getCardId());
            // return false means that we will filter this item out.
            if (hasMatchedCardId) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return Filterable.Filter.Utils.toString(this, hiddenLibrarySections);
    }
}
