/*
 * Card subtype holding a single eventType string, which is folded into the parent's hash and
 * equality.
 */
package com.amazon.dee.web.coral.model.cards;

public class LLMSandboxCard extends Card {

    public LLMSandboxCard() {

    }

    /**
     * Free-form string: this class does not limit it to any set of values.
     */
    private String eventType;

    public String getEventType() {
        return this.eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.LLMSandboxCard");
    public int hashCode() {
        // Starting from super.hashCode() keeps Card-level differences in the hash as well as
        // eventType.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), LLMSandboxCard.classNameHashCode, this.eventType);
    }

    public boolean equals(Object object) {
        if (!(object instanceof LLMSandboxCard)) { return false; }

        LLMSandboxCard other = (LLMSandboxCard)object;
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.eventType, other.eventType) 
            ;
    }

}
