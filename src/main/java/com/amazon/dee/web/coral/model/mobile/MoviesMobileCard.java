/*
 * A mobile card carrying a list of Movie entries plus an attribution and a date string, built on
 * the mobile Card chain for its inherited fields.
 */
package com.amazon.dee.web.coral.model.mobile;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class MoviesMobileCard extends Card {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.mobile.MoviesMobileCard");

  private String attribution;

  private List<Movie> movies;

  private String date;

  public String getAttribution() {
    return attribution;
  }

  public void setAttribution(String attribution) {
    this.attribution = attribution;
  }

  public List<Movie> getMovies() {
    return movies;
  }

  public void setMovies(List<Movie> movies) {
    this.movies = movies;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  @Override
  public int hashCode() {
    // Chains the parent hash, which already includes the mobile Card class hash, then adds this
    // class's name hash and its three fields.
    return Helper.hash(super.hashCode(), classNameHashCode, attribution, movies, date);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MoviesMobileCard)) {
      return false;
    }
    MoviesMobileCard objCasted = (MoviesMobileCard) obj;
    // The parent fields must match before the three local fields are compared; && stops at the
    // first mismatch.
    return super.equals(obj)
        && Helper.equals(attribution, objCasted.attribution)
        && Helper.equals(movies, objCasted.movies)
        && Helper.equals(date, objCasted.date);
  }
}
