package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable.Filter;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Objects;

/**
 * Filters out cards that contain a directed ID extra that does not match the current directed ID.
 */
public class DirectedIdFilter implements Filter<LauncherCard> {

  private final String currentDirectedId;

  /**
   * Create a DirectedIdFilter
   *
   * @param currentDirectedId the current directed ID of the launcher
   */
  public DirectedIdFilter(String currentDirectedId) {
    this.currentDirectedId = currentDirectedId;
  }

  @Override
  public boolean shouldAllow(LauncherCard card) {
    Object directedId = card.getExtra("com.amazon.firelauncher.extra.DIRECTED_ID");
    // Cards without the extra, or with a non-String value, always pass.
    if (directedId instanceof String) {
      // If currentDirectedId is null, every card carrying a String directed ID is rejected,
      // because equals(null) is false.
      return directedId.equals(currentDirectedId);
    }
    return true;
  }

  @Override
  public String toString() {
    return Filter.Utils.toString(this, currentDirectedId);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DirectedIdFilter filter = (DirectedIdFilter) o;
    return Objects.equals(currentDirectedId, filter.currentDirectedId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(currentDirectedId);
  }
}
