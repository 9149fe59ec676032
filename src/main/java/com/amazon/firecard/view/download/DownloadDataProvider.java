package com.amazon.firecard.view.download;

/**
 * Provider of {@link com.amazon.firecard.view.download.DownloadData} and of
 * Android OS download status.
 */
public interface DownloadDataProvider {

    /**
     * Fallback provider that ignores the id, including a null one, and always returns
     * DownloadData.DEFAULT, so every job reads as "cancel" with no progress.
     */
    DownloadDataProvider DEFAULT = new DownloadDataProvider() {
        @Override
        public DownloadData getDataForId(Long id) {
            return DownloadData.DEFAULT;
        }
    };

    /**
     * This method will be called to gather download data with the job id argument
     * to get status, progress, or download manager status information.
     * @param id the job identification number to find update information on of the job.
     * @return DownloadData that contains the necessary information to define the jobs status
     */
    DownloadData getDataForId(Long id);
}
