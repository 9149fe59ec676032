/*
 * Blocks cards from a single producer: shouldAllow passes a card unless its producer id equals the
 * blocked id, and equals and hashCode depend only on that id, so two filters for the same producer
 * compare equal.
 */
package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Objects;

public class ProducerFilter implements Filterable.Filter<LauncherCard> {
    private final String blockedProducerId;

    public ProducerFilter(final String blockedProducerId) {
        this.blockedProducerId = blockedProducerId;
    }

    @Override
    public boolean shouldAllow(final LauncherCard card) {
        // A card with a null producer id passes, because equals with a null argument returns
        // false.
        return !blockedProducerId.equals(card.getProducerId());
    }

    @Override
    public String toString() {
        return Filterable.Filter.Utils.toString(this, blockedProducerId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ProducerFilter that = (ProducerFilter) o;
        return Objects.equals(blockedProducerId, that.blockedProducerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(blockedProducerId);
    }
}
