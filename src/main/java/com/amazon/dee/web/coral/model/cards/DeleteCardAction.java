/*
 * Extends CardAction with a cardId String; equals and hashCode cover it after the three inherited
 * text fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class DeleteCardAction extends CardAction {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.DeleteCardAction");


    /**
     * Compared only after CardAction.equals has matched; as a CardAction subtype, this action can
     * sit in Card's deleteCardAction slot.
     */
    private String cardId;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public int hashCode() {
        // Parent action hash, then the class constant and cardId.
        return Helper.hash(
                super.hashCode(), classNameHashCode, cardId);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DeleteCardAction)) {
            return false;
        }
        DeleteCardAction other = (DeleteCardAction)object;
        return super.equals((CardAction)other) &&
            Helper.equals(this.cardId, other.cardId);
    }
}
