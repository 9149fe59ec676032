/*
 * Carries the SportsBaseCard state plus one SportsEvent for a finished game; it has the same shape
 * as the in-game and score-details cards, but the instanceof test in equals keeps these sibling
 * types from matching each other, even with identical data.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

// Representation of the post-game version of the Games
public class SportsPostGameCard extends SportsBaseCard {
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsPostGameCard");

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
        if(!(object instanceof SportsPostGameCard)) return false;

        SportsPostGameCard cast = (SportsPostGameCard) object;
        return super.equals(object) &&
               Helper.equals(this.event, cast.event);
    }
}
