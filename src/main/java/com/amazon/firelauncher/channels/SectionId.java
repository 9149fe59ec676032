package com.amazon.firelauncher.channels;

import android.net.Uri;

import com.amazon.firecard.view.utils.SectionIconUriBuilder;

import java.util.Objects;

/**
 * Identifies one Library section: the producer that owns it and, when a producer has several
 * sections, the card id of the section. A null card id stands for the producer's only section.
 */
public final class SectionId {
    private final String producerId;
    private final String cardId;

    public SectionId(final String producerId, final String cardId) {
        this.producerId = producerId;
        this.cardId = cardId;
    }

    /**
     * Reads a section icon uri of the form icon://&lt;producer id&gt;?cardId=&lt;card id&gt;; the
     * card id is null when the uri has none.
     */
    public static SectionId parse(final Uri sectionUri) {
        return new SectionId(sectionUri.getAuthority(), sectionUri.getQueryParameter(SectionIconUriBuilder.CARD_ID));
    }

    public String getProducerId() {
        return producerId;
    }

    public String getCardId() {
        return cardId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SectionId)) {
            return false;
        }
        final SectionId other = (SectionId) o;
        return Objects.equals(producerId, other.producerId) && Objects.equals(cardId, other.cardId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(producerId, cardId);
    }

    @Override
    public String toString() {
        return "SectionId{producerId=" + producerId + ", cardId=" + cardId + "}";
    }
}
