/*
 * Rejects exactly the cards whose id equals the blocked id. The comparison calls equals on the
 * blocked id, so a card with a null id passes, while a null blocked id throws on first use.
 */
package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

public final class CardIdFilter implements Filterable.Filter<LauncherCard> {
    private final String blockedCardId;

    public CardIdFilter(final String blockedCardId) {
        this.blockedCardId = blockedCardId;
    }

    @Override
    public boolean shouldAllow(final LauncherCard item) {
        return !blockedCardId.equals(item.getCardId());
    }

    @Override
    public String toString() {
        return Filterable.Filter.Utils.toString(this, blockedCardId);
    }
}
