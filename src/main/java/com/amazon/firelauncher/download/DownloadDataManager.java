/*
 * Keeps a progress and status record per download id, fed by the Amazon download manager system
 * service, and tells registered listeners on the main thread when a record changes.
 * trackDownloadId creates a record and requests updates unless paused; onStateUpdate and
 * onProgressUpdate then fill the record and notify listeners. Pausing the launcher activity stops
 * all updates and drops queued notifications. Resuming re-requests updates for every known id on a
 * background thread. The listener set, record map and pause flag are static and used through the
 * single instance from getInstance, and the lock on downloadDataMap guards both the map and
 * isPaused.
 */
package com.amazon.firelauncher.download;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.download.DownloadData;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tracks progress for all downloads.
 *
 */
public class DownloadDataManager implements IAmazonDownloadManager.IDownloadObserver, Launcher.LauncherLifecycleListener,
        DownloadDataProvider {

    private final static String TAG = FireLog.getTag(DownloadDataManager.class);

    /**
     * Guarded by synchronizing on the set itself, both for changes and for iteration.
     */
    private final static Set<DownloadDataChangedListener> downloadDataChangeListeners = new HashSet<DownloadDataChangedListener>();

    /**
     * Records are added on first mention of an id, and nothing in this class removes them.
     */
    private final static Map<Long, LauncherDownloadData> downloadDataMap = new HashMap<Long, LauncherDownloadData>();
    /**
     * Read and written only while holding the downloadDataMap lock.
     */
    private static boolean isPaused = false;
    private static IAmazonDownloadManager downloadManager;
    private static DownloadDataManager instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private DownloadDataManager(final Context context) {
        // getInstance passes the application context, so the service lookup does not depend on the
        // caller's activity.
        downloadManager =
        (IAmazonDownloadManager)context.getSystemService("amazon_download");
    }

    /**
     * Being synchronized, concurrent first calls still create only one instance, and only that one
     * construction sets the static downloadManager.
     */
    public synchronized static DownloadDataManager getInstance(final Context context) {
        if (instance == null) {
            instance = new DownloadDataManager(context.getApplicationContext());
        }
        return instance;
    }


    @Override
    public void onStateUpdate(final long id, final String aid, final IAmazonDownloadManager.IDownloadStatus status,
            final long timestamp) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "download manager status update id:" + id + " aid: " + aid + " status:" + status + " timestamp:"
                           + timestamp);
        }
        // A state report for an id that was never tracked still creates a record, so the report is
        // kept.
        final LauncherDownloadData downloadData = getOrCreateData(id);
        downloadData.setDownloadManagerStatus(status.getTranslatedStatus());
        downloadData.setDownloadManagerReason(status.getReason());
        // Pending and running map to "cancel", success maps to "downloaded" at 100 percent,
        // failure maps to "alert", and paused depends on the reason. Any other state keeps the
        // previous status.
        switch (status.getTranslatedStatus()) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                downloadData.setStatus("cancel");
                break;
            case DownloadManager.STATUS_PAUSED:
                // Pause reason codes as reported by the download manager.
                switch ((int)status.getReason()) {
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                        downloadData.setStatus("cancel");
                        break;
                    case 4:
                        downloadData.setStatus("alert");
                        break;
                    case 5:
                        downloadData.setStatus("retry");
                        break;
                    default:
                        break;
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                downloadData.setStatus("downloaded");
                // Forces 100 so the record shows as complete even if the last progress callback
                // reported less.
                downloadData.setProgress(100);
                break;
            case DownloadManager.STATUS_FAILED:
                // Reason 490 clears the status instead of raising an alert.
                if ((int)status.getReason() != 490) {
                    downloadData.setStatus("alert");
                } else {
                    // For this reason listeners see a null status, not "cancel" or "alert".
                    downloadData.setStatus(null);
                }
                break;
            default:
                break;

        }
        // Listeners are notified even when the status did not change.
        updateListeners(id);
    }

    @Override
    public void onProgressUpdate(final long id, final String aid, final long bytesDownloaded, final long totalBytes,
            final long timeStamp) {
        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
        // 2048 = 25. totalBytes must be non-zero, because long division by zero throws
        // ArithmeticException.
        final int progress = (int)((bytesDownloaded * 100) / totalBytes);
        final LauncherDownloadData downloadData = getOrCreateData(id);
        downloadData.setProgress(progress);
        updateListeners(id);
    }

    private void updateListeners(final long id) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "DownloadDataManager received status update from IAmazonDownloadManager with id:" + id);
        }
        // Listeners always run on the main thread; callbacks that arrive on other threads are
        // posted to it.
        if (Utils.isMainThread()) {
            updateListenersInternal(id);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    updateListenersInternal(id);
                }
            });
        }
    }

    private void updateListenersInternal(final long id) {
        // A listener must not register or unregister from inside this loop, because the HashSet
        // iterator would throw ConcurrentModificationException.
        synchronized (downloadDataChangeListeners) {
            for (final DownloadDataChangedListener l : downloadDataChangeListeners) {
                l.onDownloadDataChange(id);
            }
        }
    }

    @Override
    public void onActivityCreated() {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityResumed() {
        synchronized (downloadDataMap) {
            // Cleared under the same lock that trackDownloadId reads the flag with, so a racing
            // tracking call sees a consistent value.
            isPaused = false;

            // Re-request progress updates for every known download off the main thread.
            final Set<Long> downloadIds = new HashSet<Long>(downloadDataMap.keySet());
            // The thread starts while the lock is held, but each trackDownloadId call blocks on
            // that lock until this method returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final Long downloadId : downloadIds) {
                        trackDownloadId(downloadId, true);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onActivityNewIntent() {
    }

    @Override
    public void onActivityPaused(final boolean isChangingConfigurationsOrFinishing) {
        synchronized (downloadDataMap) {
            isPaused = true;
            // The no-argument call stops updates for all ids, not one.
            downloadManager.stopProgressUpdates();
            // A null token removes every queued callback, so notifications posted before the pause
            // are dropped.
            mainThread.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityDestroyed() {
    }

    /**
     * Tracking creates a record at 0 percent with "cancel" if none exists, and requests updates
     * only when not paused; the record stays, so the next resume requests updates for it.
     * Untracking only stops updates and keeps the record.
     */
    public void trackDownloadId(final Long downloadId, final boolean shouldTrack) {
        if (shouldTrack) {
            synchronized (downloadDataMap) {
                if (!downloadDataMap.containsKey(downloadId)) {
                    downloadDataMap.put(downloadId, new LauncherDownloadData(0, "cancel"));
                }
                if (!isPaused) {
                    downloadManager.requestProgressUpdates(DownloadDataManager.this, true, downloadId);
                }
            }
        } else {
            // This path takes no lock and ignores the pause flag. downloadId must be non-null,
            // because unboxing null throws NullPointerException.
            downloadManager.stopProgressUpdates(downloadId.longValue());
        }
    }

    @Override
    public LauncherDownloadData getDataForId(final Long downloadId) {
        // Never returns null: an unknown id gets a new default record, which is also stored in the
        // map.
        return getOrCreateData(downloadId);
    }


    /**
     * Uses the same default, 0 percent with "cancel", as trackDownloadId, so a record looks the
     * same whichever path creates it.
     */
    private LauncherDownloadData getOrCreateData(final long id) {
        synchronized (downloadDataMap) {
            LauncherDownloadData downloadData = downloadDataMap.get(id);
            if (downloadData == null) {
                downloadData = new LauncherDownloadData(0, "cancel");
                downloadDataMap.put(id, downloadData);
            }
        return downloadData;
        }
    }


    public void registerDownloadProgressListener(final DownloadDataChangedListener downloadDataChangedListener) {
        synchronized (downloadDataChangeListeners) {
            downloadDataChangeListeners.add(downloadDataChangedListener);
        }
    }

    public void unregisterDownloadProgressListener(final DownloadDataChangedListener downloadDataChangedListener) {
        synchronized (downloadDataChangeListeners) {
            downloadDataChangeListeners.remove(downloadDataChangedListener);
        }
    }


    public interface DownloadDataChangedListener {
        /**
         * Called when {@link DownloadData} for given download ID changes.
         *
         * @param downloadId The download ID associated with the DownloadData that is being updated.
         */
        void onDownloadDataChange(final long downloadId);
    }


    /**
     * A non-static inner class, so each record holds a reference to the manager instance that
     * created it.
     */
    public class LauncherDownloadData implements DownloadData {
        private int progress;
        private String status;
        private int downloadManagerStatus;
        private long downloadManagerReason;

        public LauncherDownloadData(final int progress, final String status) {
            this.progress = progress;
            this.status = status;
        }

        /**
         * Private, so only DownloadDataManager can change the progress and status strings, while
         * the download-manager status and reason have public setters.
         */
        private void setStatus(final String status) {
            this.status = status;
        }

        private void setProgress(final int progress) {
            this.progress = progress;
        }

        public void setDownloadManagerStatus(int downloadManagerStatus) {
            this.downloadManagerStatus = downloadManagerStatus;
        }

        public void setDownloadManagerReason(long downloadManagerReason) {
            this.downloadManagerReason = downloadManagerReason;
        }

        @Override
        public int getProgress() {
            return progress;
        }

        @Override
        public String getStatus() {
            return status;
        }

        @Override
        public int getDownloadManagerStatus() {
            return downloadManagerStatus;
        }

        @Override
        public long getDownloadManagerReason() {
            return downloadManagerReason;
        }
    }

}
