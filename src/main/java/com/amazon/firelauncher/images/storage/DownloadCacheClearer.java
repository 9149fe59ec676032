/*
 * Deletes stale download cache directories on the serial executor from IoUtils, away from the
 * calling thread. onDbCreated clears each directory under dlCacheDirParent whose name starts with
 * dirName, except dirName followed by version. deleteOldPath applies the same prefix match under
 * the app's external files dir and excludes nothing. Both hand CacheClearRunnable a parent, a
 * prefix and an excluded name. The runnable walks the matches and deletes each one recursively.
 */
package com.amazon.firelauncher.images.storage;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.utils.IoUtils;

import java.io.File;

/**
 * Clears out the download cache directories whose names start with the given dir name, keeping the one for the
 * current version. {@link #deleteOldPath()} also clears such directories from the external files dir.
 */
public class DownloadCacheClearer implements DbCreateCallback {
    private static final String TAG = FireLog.getTag(DownloadCacheClearer.class);

    private final File dlCacheDirParent;
    private final String dirName;
    private final String version;
    private final Context context;

    public DownloadCacheClearer(final Context context, final File dlCacheDirParent, final String dlCacheDirName,
            final String version) {
        this.dlCacheDirParent = dlCacheDirParent;
        this.dirName = dlCacheDirName;
        this.version = version;
        this.context = context.getApplicationContext();
    }

    @Override
    public void onDbCreated() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Clearing Sics DlCache");
        }

        // The current version's directory is the prefix plus the version. With dirName "dlcache"
        // and version "7", "dlcache7" is kept, while "dlcache6" and plain "dlcache" are deleted.
        final String excludeDirName = this.dirName + this.version;
        IoUtils.getSerialExecutor().execute(new CacheClearRunnable(this.dlCacheDirParent, this.dirName,
                excludeDirName));
    }

    /**
     * Removes the cache directories from the external files dir as well.
     */
    public void deleteOldPath() {
        IoUtils.getSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // getExternalFilesDir returns null when shared storage is not available, and then
                // nothing is cleared.
                if (context.getExternalFilesDir(null) != null) {
                    new CacheClearRunnable(context.getExternalFilesDir(null),
                            dirName, null).run();
                }
            }
        });
    }

    private static final class CacheClearRunnable implements Runnable {

        private final File thumbnailParent;
        private final String thumbnailDirName;
        private final String excludeDirName;

        CacheClearRunnable(File parentDir, String dirName, String excludeDir) {
            this.thumbnailParent = parentDir;
            this.thumbnailDirName = dirName;
            this.excludeDirName = excludeDir;
        }

        @Override
        public void run() {
            // listFiles returns null when the parent is not a directory or cannot be read, and an
            // empty parent has nothing to clear.
            if (this.thumbnailParent.listFiles() == null || this.thumbnailParent.listFiles().length == 0) {
                return;
            }
            for (File file : this.thumbnailParent.listFiles()) {
                final String fileName = file.getName();
                if (fileName.startsWith(this.thumbnailDirName)) {
                    // A null exclude name, as deleteOldPath passes, means every prefix match is
                    // deleted.
                    if (this.excludeDirName != null && fileName.equals(this.excludeDirName)) {
                        continue;
                    }
                    if (!recursiveDeleteFolder(file) && FireLog.isLoggable(TAG, Log.WARN)){
                        FireLog.w(TAG, "Couldn't clear Sics DlCache");
                    }
                }
            }
        }

        // Recursively delete all files and directories in a specified path
        private boolean recursiveDeleteFolder(File path) {
            if (!path.exists()) {
                return false;
            }
            if (path.isDirectory()) {
                for (File f : path.listFiles()) {
                    boolean success = recursiveDeleteFolder(f);
                    // Stops at the first child that cannot be deleted, leaving its remaining
                    // siblings and the parent in place.
                    if (!success) {
                        return false;
                    }
                }
            }
            // File.delete removes a directory only when it is empty, so the children must be
            // deleted first.
            return path.delete();
        }
    }
}
