/*
 * Adds an icon string to TextCard. Hash and equality combine TextCard's own result with this icon.
 */
package com.amazon.dee.web.coral.model.cards;

public class InlineTitleIconTextCard extends TextCard {

    public InlineTitleIconTextCard() {

    }

    private String icon;

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.InlineTitleIconTextCard");
    public int hashCode() {
        // The parent hash comes first, then the class seed, then icon, so whatever TextCard hashes
        // also feeds this result.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), InlineTitleIconTextCard.classNameHashCode, this.icon);
    }

    public boolean equals(Object object) {
        if (!(object instanceof InlineTitleIconTextCard)) { return false; }

        InlineTitleIconTextCard other = (InlineTitleIconTextCard)object;
        // The parent comparison must pass before icon is checked, and icon itself goes through
        // Helper.equals.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.icon, other.icon) 
            ;
    }

}
