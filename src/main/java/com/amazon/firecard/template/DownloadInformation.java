package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.Copyable;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Map;

/**
 * Interface for download information used across various templates and items.
 *
 * <p>Download information is used for tracking download states and adjusting the UI during the
 * download of resources on the device.
 * </p>
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public interface DownloadInformation extends Copyable {

  /**
   * Download state indicating that the download has completed.
   */
  String DOWNLOAD_STATE_DOWNLOADED = "downloaded";

  /**
   * Download state indicating that the download has not completed and user can then cancel it.
   */
  String DOWNLOAD_STATE_CANCEL = "cancel";

  /**
   * Download state indicating that the download has not completed, and has failed, but can be
   * retried.
   */
  String DOWNLOAD_STATE_RETRY = "retry";

  /**
   * Download state indicating that the download has not completed, and has failed, requiring
   * an alert to be shown.
   */
  String DOWNLOAD_STATE_ALERT = "alert";

  /**
   * Download progress indicating that the download is hidden.
   */
  long DOWNLOAD_PROGRESS_HIDDEN = -1L;

  /**
   * Get the state of the download, to determine if the download is complete.
   *
   * <p>If this returns anything other than {@link #DOWNLOAD_STATE_DOWNLOADED} the download has
   * not completed.
   * </p>
   *
   * @return State The state of the download.
   */
  String getState();

  /**
   * Get the download progress to determine how far along a download is. This can also be
   * {@link #DOWNLOAD_PROGRESS_HIDDEN} if the download progress is hidden.
   *
   * @return Progress The download progress.
   */
  Long getProgress();

  /**
   * Get the {@link Action} used for the download.
   *
   * @return Action The action of the download.
   */
  @Deprecated
  Action getAction();

  /**
   * Get the map of {@link Action}s used for the download.
   *
   * @return Action The action Map of the download.
   */
  Map<String, Action> getActionMap();

}
