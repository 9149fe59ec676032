/*
 * Card subtype that pairs each movie with its showtimes for a search location and a start/end
 * date-time window, plus header text and primary actions. The data nests from this card to
 * IMDBMovieWithShowtimes, then IMDBShowtime, then IMDBSession, and each level defines its own
 * equals and hashCode over its fields through Helper. Like IMDBMovieCard, it includes Card's hash
 * and equality before its own eight fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class IMDBMovieShowtimesCard extends Card {
    private String startDate;
    /**
     * Each element ties one IMDBMovie to its list of IMDBShowtime entries. The list is held as the
     * caller's reference, not a copy.
     */
    private List<IMDBMovieWithShowtimes> movieWithShowtimes;
    private IMDBLocation searchLocation;
    /**
     * Stored as text, so the end is never compared with startDate or startTime here.
     */
    private String endTime;
    private List<CardAction> primaryActions;
    private String endDate;
    private String header;
    private String startTime;

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.IMDBMovieShowtimesCard");

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public List<IMDBMovieWithShowtimes> getMovieWithShowtimes()
    {
        return movieWithShowtimes;
    }

    public void setMovieWithShowtimes(List<IMDBMovieWithShowtimes> movieWithShowtimes)
    {
        this.movieWithShowtimes = movieWithShowtimes;
    }

    public IMDBLocation getSearchLocation()
    {
        return searchLocation;
    }

    public void setSearchLocation(IMDBLocation searchLocation)
    {
        this.searchLocation = searchLocation;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public List<CardAction> getPrimaryActions()
    {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions)
    {
        this.primaryActions = primaryActions;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public String getHeader()
    {
        return header;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Puts the parent hash first, then the class seed, then the eight fields in declaration order.
     * The order differs from IMDBMovieCard's, and what matters is that the field set matches the
     * one compared in equals.
     */
    @Override
    public int hashCode() {
        return Helper.hash(
           super.hashCode(),
           classNameHashCode,
           startDate,
           movieWithShowtimes,
           searchLocation,
           endTime,
           primaryActions,
           endDate,
           header,
           startTime);
    }

    /**
     * super.equals(o) must accept before any own field is checked.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMDBMovieShowtimesCard)) {
            return false;
        }

        IMDBMovieShowtimesCard other = (IMDBMovieShowtimesCard)o;
        return
             super.equals(o) &&
             Helper.equals(this.startDate, other.startDate) &&
             Helper.equals(this.movieWithShowtimes, other.movieWithShowtimes) &&
             Helper.equals(this.searchLocation, other.searchLocation) &&
             Helper.equals(this.endTime, other.endTime) &&
             Helper.equals(this.primaryActions, other.primaryActions) &&
             Helper.equals(this.endDate, other.endDate) &&
             Helper.equals(this.header, other.header) &&
             Helper.equals(this.startTime, other.startTime);
    }

}
