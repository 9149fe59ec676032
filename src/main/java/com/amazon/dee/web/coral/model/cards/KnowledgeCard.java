/*
 * StandardCard variant carrying a list of domain strings. Equality and hashing include that list
 * after the parent's own contribution.
 */
package com.amazon.dee.web.coral.model.cards;

public class KnowledgeCard extends StandardCard {

    public KnowledgeCard() {

    }

    private java.util.List<String> domains;

    public java.util.List<String> getDomains() {
        return this.domains;
    }

    public void setDomains(java.util.List<String> domains) {
        // The setter stores the caller's list itself, not a copy. Later edits to that list change
        // this card's equals and hashCode results.
        this.domains = domains;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.KnowledgeCard");
    public int hashCode() {
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), KnowledgeCard.classNameHashCode, this.domains);
    }

    public boolean equals(Object object) {
        if (!(object instanceof KnowledgeCard)) { return false; }

        KnowledgeCard other = (KnowledgeCard)object;
        // The parent check runs first; only then are the domain lists passed to Helper.equals.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.domains, other.domains) 
            ;
    }

}
