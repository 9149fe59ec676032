/*
 * Pairs the SportsBaseCard state with one SportsEvent for a game in progress; hashCode and equals
 * extend the base versions by adding only the event, so two in-game cards match when both the base
 * state and their events match.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

// Representation of the in-game version of the Games
public class SportsInGameCard extends SportsBaseCard {
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsInGameCard");

  private SportsEvent event;

    public SportsEvent getEvent() {
        return event;
    }

    public void setEvent(SportsEvent event) {
        this.event = event;
    }
    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, event);
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof SportsInGameCard)) return false;

        SportsInGameCard cast = (SportsInGameCard) object;
        return super.equals(object) &&
               Helper.equals(this.event, cast.event);
    }
}
