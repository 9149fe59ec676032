package com.amazon.firelauncher.images.storage;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.io.File;

/**
 * Provides access to the file system.
 */
public class FileSystem {
    private static final String TAG = FireLog.getTag(FileSystem.class);
    /**
     * A shared instance; the package-private constructor still allows separate instances inside
     * this package.
     */
    private static final FileSystem INSTANCE = new FileSystem();

    public static FileSystem getInstance() {
        return INSTANCE;
    }

    FileSystem() {
    }

    /**
     * Opens a file at a path like {@link File#File(String)}.
     *
     * @param path
     *            the path.
     * @return the file.
     */
    public File get(final String path) {
        return new File(path);
    }

    /**
     * Opens a file at a path like {@link File#File(File, String)}.
     *
     * @param file
     *            the containing directory.
     * @param path
     *            the path.
     * @return the file.
     */
    public File get(final File file, final String path) {
        return new File(file, path);
    }

    /**
     * Gets the size of the file or directory.
     *
     * @param f
     *                its a file or directory.
     * @return the size of the file or directory, or zero if it does not exist
     *         or it's a directory with only empty entries.
     */
    public long sizeOf(final File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        // A plain file reports its own length. A directory's size is the sum over its tree, so a
        // folder holding 10- and 20-byte files gives 30.
        if (!f.isDirectory()) {
            return f.length();
        }
        // listFiles returns null on an I/O error. Such a directory counts as zero and is logged.
        final File[] children = f.listFiles();
        long size = 0;
        if (children != null) {
            for (final File child : children) {
                // The running total is a long, matching the return type.
                size += sizeOf(child);
            }
        } else if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Got null file list for directory " + f);
        }
        return size;
    }
}
