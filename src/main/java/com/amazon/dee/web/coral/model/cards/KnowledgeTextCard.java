/*
 * TextCard variant holding a list of domain strings. The list is folded into the hash and equality
 * that TextCard already provides.
 */
package com.amazon.dee.web.coral.model.cards;

public class KnowledgeTextCard extends TextCard {

    public KnowledgeTextCard() {

    }

    private java.util.List<String> domains;

    public java.util.List<String> getDomains() {
        return this.domains;
    }

    public void setDomains(java.util.List<String> domains) {
        // The given list reference is kept as is, null included. Mutating it afterwards changes
        // how this card hashes and compares.
        this.domains = domains;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.KnowledgeTextCard");
    public int hashCode() {
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), KnowledgeTextCard.classNameHashCode, this.domains);
    }

    public boolean equals(Object object) {
        if (!(object instanceof KnowledgeTextCard)) { return false; }

        KnowledgeTextCard other = (KnowledgeTextCard)object;
        // This returns false as soon as the TextCard comparison fails, before the domains lists
        // are looked at.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.domains, other.domains) 
            ;
    }

}
