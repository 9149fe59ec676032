/*
 * Links one IMDBMovie to the showtimes where it plays, each IMDBShowtime naming a theater and its
 * sessions. hashCode and equals cover both fields through Helper.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class IMDBMovieWithShowtimes {
    private IMDBMovie movie;
    /**
     * Holds the caller's list by reference. A null stays null and is not replaced with an empty
     * list.
     */
    private List<IMDBShowtime> showtimes;

    /**
     * Per-class hash seed built from the qualified class name.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.IMDBMovieWithShowtimes");

    public IMDBMovie getMovie()
    {
        return movie;
    }

    public void setMovie(IMDBMovie movie)
    {
        this.movie = movie;
    }

    public List<IMDBShowtime> getShowtimes()
    {
        return showtimes;
    }

    public void setShowtimes(List<IMDBShowtime> showtimes)
    {
        this.showtimes = showtimes;
    }

    /**
     * Puts the seed first, then the movie, then the showtimes.
     */
    @Override
    public int hashCode() {
        return Helper.hash(
           classNameHashCode,
           movie,
           showtimes);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMDBMovieWithShowtimes)) {
            return false;
        }

        IMDBMovieWithShowtimes other = (IMDBMovieWithShowtimes)o;
        return
             Helper.equals(this.movie, other.movie) &&
             Helper.equals(this.showtimes, other.showtimes);
    }

}
