package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable.Filter;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.List;
import java.util.Objects;

/**
 * A filter that can be configured to exclude cards with elements of a particular type. Like
 * "Game", "Video", "Music" etc... that are described under the "CONTENT_TYPE" extra of the card.
 */
public class ContentTypeCardFilter implements Filter<LauncherCard> {

  private final String contentType;

  /**
   * Create a CardFilter with a given content type.
   *
   * @param contentType the content type to filter out
   */
  public ContentTypeCardFilter(String contentType) {
    this.contentType = contentType;
  }

  @Override
  public boolean shouldAllow(final LauncherCard card) {
    // A String extra is compared directly. A List extra rejects the card if any element equals
    // contentType. A missing extra or any other type lets the card through.
    final Object extra = card.getExtra("CONTENT_TYPE");
    if (extra instanceof String) {
      // contentType must not be null here, since equals is called on it.
      return !contentType.equals(extra);
    }
    if (extra instanceof List) {
      return !((List) extra).contains(contentType);
    }
    return true;
  }

  @Override
  public String toString() {
    return Filter.Utils.toString(this, contentType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ContentTypeCardFilter that = (ContentTypeCardFilter) o;
    return Objects.equals(contentType, that.contentType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(contentType);
  }
}
