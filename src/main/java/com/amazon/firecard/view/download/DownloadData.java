package com.amazon.firecard.view.download;

/**
 * Interface used to communicate download status to customer views.
 */
public interface DownloadData {
    /**
     * Fallback used when no real data exists. It reports a "cancel" status with zero progress,
     * zero DownloadManager status and zero reason.
     */
    DownloadData DEFAULT = new DownloadData() {
        @Override
        public String getStatus() {
            return "cancel";
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public int getDownloadManagerStatus() {
            return 0;
        }

        @Override
        public long getDownloadManagerReason() {
            return 0;
        }
    };

    /**
     * Retrieve the status of the download.
     * @return download status
     */
    String getStatus();

    /**
     * Get the current progress of the download
     * @return progress
     */
    int getProgress();

    /**
     * This reason presents additional detail about the DownloadManager status.
     * @return reason value provided by the DownloadManager
     */
    long getDownloadManagerReason();

    /**
     * Retrieves the status of the download as reported by the DownloadManager.
     * @return status value provided by the DownloadManager
     */
    int getDownloadManagerStatus();

}
