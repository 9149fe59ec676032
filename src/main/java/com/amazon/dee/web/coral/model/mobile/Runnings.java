/*
 * Wraps the list of Running entries for a movie together with a MobileLink, as held in
 * Movie.runnings.
 */
package com.amazon.dee.web.coral.model.mobile;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class Runnings {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.mobile.Runnings");

  /**
   * Each element pairs a theatre with its screenings; setList stores the list reference as given.
   */
  private List<Running> list;

  private MobileLink link;

  public List<Running> getList() {
    return list;
  }

  public void setList(List<Running> list) {
    this.list = list;
  }

  public MobileLink getLink() {
    return link;
  }

  public void setLink(MobileLink link) {
    this.link = link;
  }

  @Override
  public int hashCode() {
    // Covers the same two fields that equals compares.
    return Helper.hash(classNameHashCode, list, link);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Runnings)) {
      return false;
    }
    Runnings objCasted = (Runnings) obj;
    if (!Helper.equals(list, objCasted.list)) {
      return false;
    }
    if (!Helper.equals(link, objCasted.link)) {
      return false;
    }
    return true;
  }
}
