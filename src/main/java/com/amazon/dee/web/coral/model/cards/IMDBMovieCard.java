/*
 * Card subtype that carries a movie listing. It holds header and genres text, an optional theater
 * and search location, a start/end date and time window, the movies themselves and the card's
 * primary actions. Everything is stored as given, and the dates and times are strings, so no
 * parsing or start-before-end check happens here. hashCode and equals first include Card's own
 * result and then the ten fields of this class.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class IMDBMovieCard extends Card {
    private String header;
    private String genres;
    private IMDBTheater theater;
    private String endTime;
    private String endDate;
    /**
     * Holds the caller's list itself, not a copy, so adding actions to it afterwards changes this
     * card's hash and equality.
     */
    private List<CardAction> primaryActions;
    private IMDBLocation searchLocation;
    private List<IMDBMovie> movies;
    private String startDate;
    private String startTime;

    /**
     * Hash seed from the qualified class name, computed once per class load.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.IMDBMovieCard");

    public String getHeader()
    {
        return header;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public String getGenres()
    {
        return genres;
    }

    public void setGenres(String genres)
    {
        this.genres = genres;
    }

    public IMDBTheater getTheater()
    {
        return theater;
    }

    public void setTheater(IMDBTheater theater)
    {
        this.theater = theater;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public List<CardAction> getPrimaryActions()
    {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions)
    {
        this.primaryActions = primaryActions;
    }

    public IMDBLocation getSearchLocation()
    {
        return searchLocation;
    }

    public void setSearchLocation(IMDBLocation searchLocation)
    {
        this.searchLocation = searchLocation;
    }

    public List<IMDBMovie> getMovies()
    {
        return movies;
    }

    public void setMovies(List<IMDBMovie> movies)
    {
        this.movies = movies;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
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
     * super.hashCode() comes first so Card's state takes part, followed by this class's seed and
     * its ten fields in declaration order.
     */
    @Override
    public int hashCode() {
        return Helper.hash(
           super.hashCode(),
           classNameHashCode,
           header,
           genres,
           theater,
           endTime,
           endDate,
           primaryActions,
           searchLocation,
           movies,
           startDate,
           startTime);
    }

    /**
     * A null argument fails the instanceof check before any cast. Card's equals is consulted next,
     * and only if it accepts are the own fields compared, stopping at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMDBMovieCard)) {
            return false;
        }

        IMDBMovieCard other = (IMDBMovieCard)o;
        return
             super.equals(o) &&
             Helper.equals(this.header, other.header) &&
             Helper.equals(this.genres, other.genres) &&
             Helper.equals(this.theater, other.theater) &&
             Helper.equals(this.endTime, other.endTime) &&
             Helper.equals(this.endDate, other.endDate) &&
             Helper.equals(this.primaryActions, other.primaryActions) &&
             Helper.equals(this.searchLocation, other.searchLocation) &&
             Helper.equals(this.movies, other.movies) &&
             Helper.equals(this.startDate, other.startDate) &&
             Helper.equals(this.startTime, other.startTime);
    }

}
