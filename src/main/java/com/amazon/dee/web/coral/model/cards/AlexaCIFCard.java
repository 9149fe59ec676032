/*
 * Extends StandardCard with one contentId String, compared and hashed after all StandardCard
 * state.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class AlexaCIFCard extends StandardCard {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.AlexaCIFCard");


    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public int hashCode() {
        // Starts from StandardCard.hashCode, then adds the class-name constant and contentId.
        return Helper.hash(
                super.hashCode(), classNameHashCode, contentId);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AlexaCIFCard)) {
            return false;
        }
        AlexaCIFCard other = (AlexaCIFCard)object;
        // The cast makes this call the parent's equals with the other card; contentId is compared
        // only if that returns true.
        return super.equals((StandardCard)other) &&
            Helper.equals(this.contentId, other.contentId);
    }
}
