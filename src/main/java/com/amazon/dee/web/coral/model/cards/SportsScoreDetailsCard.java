/*
 * Wraps one SportsEvent on top of the SportsBaseCard state for score details; the event is stored
 * by reference, so editing it after setting changes this card's hash and equality.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

//Representation of the score-details version of the Games
public class SportsScoreDetailsCard extends SportsBaseCard {
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsScoreDetailsCard");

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
        // A null argument, or a sibling card type holding the same event, fails this test.
        if(!(object instanceof SportsScoreDetailsCard)) return false;

        SportsScoreDetailsCard cast = (SportsScoreDetailsCard) object;
        return super.equals(object) &&
               Helper.equals(this.event, cast.event);
    }
}
