/*
 * Pairs one Theatre with the list of Screenings shown there; Runnings holds a list of these for a
 * Movie.
 */
package com.amazon.dee.web.coral.model.mobile;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class Running {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.mobile.Running");

  private List<Screening> screenings;

  private Theatre theatre;

  public List<Screening> getScreenings() {
    return screenings;
  }

  public void setScreenings(List<Screening> screenings) {
    this.screenings = screenings;
  }

  public Theatre getTheatre() {
    return theatre;
  }

  public void setTheatre(Theatre theatre) {
    this.theatre = theatre;
  }

  @Override
  public int hashCode() {
    // Hash and equals both cover screenings and theatre and must stay in step.
    return Helper.hash(classNameHashCode, screenings, theatre);
  }

  @Override
  public boolean equals(Object obj) {
    // Returns false for null or any other type before the cast, so the cast below cannot fail.
    if (!(obj instanceof Running)) {
      return false;
    }
    Running objCasted = (Running) obj;
    if (!Helper.equals(screenings, objCasted.screenings)) {
      return false;
    }
    if (!Helper.equals(theatre, objCasted.theatre)) {
      return false;
    }
    return true;
  }
}
