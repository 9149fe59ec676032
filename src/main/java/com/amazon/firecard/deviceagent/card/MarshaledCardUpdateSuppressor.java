package com.amazon.firecard.deviceagent.card;

import com.amazon.firecard.MarshaledCard;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

/**
 * {@link Comparator} used to not interrupt {@link com.amazon.firecardman.FireCardManager FireCardManager} with new data
 * from CDA with no material impact on to what has already been sent. Tests equality of every field, comparing
 * presentation and extra data by content; if a field has changed it's grounds to interrupt the client, if it
 * hasn't it's not.
 */
public final class MarshaledCardUpdateSuppressor implements Comparator<MarshaledCard> {
    /**
     * This is not meant to directly be used to sort {@link MarshaledCard}s. The return values here have no actual
     * meaning other than equality chekcing.
     */
    @Override
    public int compare(final MarshaledCard first, final MarshaledCard second) {
        // Returns only 0 or -1, so it is not an ordering; read the result as equal or changed.
        // Byte arrays are compared by content: two nulls are equal, but null and empty are not.
        if (!Objects.equals(first.getCardId(), second.getCardId())
                || !Objects.equals(first.getProducerId(), second.getProducerId())
                || !Objects.equals(first.getGroupId(), second.getGroupId())
                || !Objects.equals(first.getExpiry(), second.getExpiry())
                || !Objects.equals(first.getCreateTime(), second.getCreateTime())
                || !Objects.equals(first.getTarget(), second.getTarget())
                || !Arrays.equals(
                        first.getPresentationData(), second.getPresentationData())
                || !Arrays.equals(first.getExtraData(), second.getExtraData())
                || (first.getCardRank() != second.getCardRank())) {
            return -1;
        }
        return 0;
    }
}
