/*
 * Lists upcoming SportsEvent entries for one SportsTeam on top of the SportsBaseCard state; the
 * list and the team are stored by reference without checks, and an empty or null list is accepted
 * as is.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

//Representation of the event-schedule version of the Games
public class SportsScheduleCard extends SportsBaseCard {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsScheduleCard");

    private List<SportsEvent> upcomingEvents;
    private SportsTeam team;
        
    public List<SportsEvent> getUpcomingEvents() {
        return upcomingEvents;
    }

    public void setUpcomingEvents(List<SportsEvent> upcomingEvents) {
        this.upcomingEvents = upcomingEvents;
    }

    public SportsTeam getTeam() {
        return team;
    }

    public void setTeam(SportsTeam team) {
        this.team = team;
    }
        

    /**
     * Extends the base hash with the event list and the team; equals compares the same two fields
     * after the base comparison, so both methods must change together.
     */
    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, upcomingEvents, team);
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof SportsScheduleCard)) return false;

        SportsScheduleCard cast = (SportsScheduleCard) object;
        return super.equals(object) &&
               Helper.equals(this.upcomingEvents, cast.upcomingEvents) &&
               Helper.equals(this.team, cast.team);
    }

}
