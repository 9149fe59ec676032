package com.amazon.firecard.template;

/**
 * Base interface for Downloadable assets and image download info
 */
public interface Downloadable {

  /**
   * @return The downloadable asset tracking data.
   */
  DownloadInformation getDownloadInformation();
}
