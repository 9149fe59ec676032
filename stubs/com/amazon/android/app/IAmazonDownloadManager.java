// Stand-in for the platform's download manager service ("amazon_download"), written from the launcher's calls.
package com.amazon.android.app;

/** The platform's download manager, as Context.getSystemService("amazon_download") hands it out. */
public interface IAmazonDownloadManager {
    /** Starts reporting state and progress of the given downloads to the observer. */
    void requestProgressUpdates(IDownloadObserver observer, boolean includeState, long... downloadIds);

    /** Stops all reports. */
    void stopProgressUpdates();

    /** Stops reports for one download. */
    void stopProgressUpdates(long downloadId);

    interface IDownloadStatus {
        /** One of android.app.DownloadManager's STATUS_ values. */
        int getTranslatedStatus();

        /** The reason for a paused or failed download, as DownloadManager's COLUMN_REASON. */
        long getReason();
    }

    interface IDownloadObserver {
        void onStateUpdate(long id, String aid, IDownloadStatus status, long timestamp);

        void onProgressUpdate(long id, String aid, long bytesDownloaded, long totalBytes, long timestamp);
    }
}
