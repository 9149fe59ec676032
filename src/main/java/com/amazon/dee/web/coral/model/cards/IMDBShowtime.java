/*
 * One theater's showings for a movie: the theater plus its list of sessions, with equals and
 * hashCode over both through Helper.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class IMDBShowtime {
    /**
     * Stores the caller's list by reference, so sessions added to it later change this object's
     * hash and equality.
     */
    private List<IMDBSession> sessions;
    private IMDBTheater theater;

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.IMDBShowtime");

    public List<IMDBSession> getSessions()
    {
        return sessions;
    }

    public void setSessions(List<IMDBSession> sessions)
    {
        this.sessions = sessions;
    }

    public IMDBTheater getTheater()
    {
        return theater;
    }

    public void setTheater(IMDBTheater theater)
    {
        this.theater = theater;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
           classNameHashCode,
           sessions,
           theater);
    }

    /**
     * A null or non-IMDBShowtime argument fails instanceof. Otherwise sessions are compared before
     * theater.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMDBShowtime)) {
            return false;
        }

        IMDBShowtime other = (IMDBShowtime)o;
        return
             Helper.equals(this.sessions, other.sessions) &&
             Helper.equals(this.theater, other.theater);
    }

}
