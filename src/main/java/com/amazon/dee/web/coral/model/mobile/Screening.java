/*
 * One showing, given by a screen name and a time, both as free-form strings; a Running groups
 * these under a Theatre.
 */
package com.amazon.dee.web.coral.model.mobile;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class Screening {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.mobile.Screening");

  private String screen;

  /**
   * No parsing or format check is done on the time here, so any string is kept as is.
   */
  private String time;

  public String getScreen() {
    return screen;
  }

  public void setScreen(String screen) {
    this.screen = screen;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  @Override
  public int hashCode() {
    // Both fields feed the hash, matching the two fields compared in equals.
    return Helper.hash(classNameHashCode, screen, time);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Screening)) {
      return false;
    }
    Screening objCasted = (Screening) obj;
    if (!Helper.equals(screen, objCasted.screen)) {
      return false;
    }
    if (!Helper.equals(time, objCasted.time)) {
      return false;
    }
    return true;
  }
}
