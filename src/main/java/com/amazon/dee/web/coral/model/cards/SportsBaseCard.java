/*
 * Abstract base that adds spoken text and a display-format flag to StandardCard for its
 * subclasses. hashCode and equals add both fields and this class's name hash to the StandardCard
 * versions. A subclass that calls super.equals and super.hashCode inherits these checks.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public abstract class SportsBaseCard extends StandardCard {
    public SportsBaseCard() {
    }

    private String textToSpeak;
    /**
     * A primitive boolean, so it starts as false and can never be null.
     */
    private boolean europeanDisplayFormat;
    private static final int classNameHashCode;

    public String getTextToSpeak() {
        return this.textToSpeak;
    }

    public void setTextToSpeak(String textToSpeak) {
        this.textToSpeak = textToSpeak;
    }

    public boolean isEuropeanDisplayFormat() {
        return this.europeanDisplayFormat;
    }

    public void setEuropeanDisplayFormat(boolean europeanDisplayFormat) {
        this.europeanDisplayFormat = europeanDisplayFormat;
    }

    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, this.textToSpeak, this.europeanDisplayFormat);
    }

    public boolean equals(Object obj) {
        // The instanceof test accepts any SportsBaseCard subclass on the other side. This check
        // alone does not require both objects to share a concrete type.
        if (obj instanceof SportsBaseCard) {
            SportsBaseCard that = (SportsBaseCard)obj;
            return super.equals(obj) && Helper.equals(this.textToSpeak, that.textToSpeak) && Helper.equals(this.europeanDisplayFormat, that.europeanDisplayFormat);
        } else {
            return false;
        }
    }

    static {
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsBaseCard");
    }
}
