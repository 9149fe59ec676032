/*
 * One day's opening information: the weekday, a status string and a list of OpenCloseHours spans,
 * so a single day can hold several spans.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class DailyHours {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.DailyHours");

  private String dayOfWeek;

  private String status;

  /**
   * setHours stores the list by reference, so later edits the caller makes to that list are seen
   * by this object.
   */
  private List<OpenCloseHours> hours;

  public String getDayOfWeek() {
    return dayOfWeek;
  }

  public void setDayOfWeek(String dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public List<OpenCloseHours> getHours() {
    return hours;
  }

  public void setHours(List<OpenCloseHours> hours) {
    this.hours = hours;
  }

  @Override
  public int hashCode() {
    // Class hash plus all three fields, in the order that equals compares them.
    return Helper.hash(classNameHashCode, dayOfWeek, status, hours);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DailyHours)) {
      return false;
    }
    DailyHours objCasted = (DailyHours) obj;
    if (!Helper.equals(dayOfWeek, objCasted.dayOfWeek)) {
      return false;
    }
    if (!Helper.equals(status, objCasted.status)) {
      return false;
    }
    if (!Helper.equals(hours, objCasted.hours)) {
      return false;
    }
    return true;
  }
}
