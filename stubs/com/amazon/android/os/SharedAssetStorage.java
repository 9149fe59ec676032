// Stand-in for the platform's shared asset storage, written from the launcher's calls.
package com.amazon.android.os;

import android.content.Context;

import java.io.File;

/**
 * A directory of the app whose files other apps may read. Here it is a directory under the app's
 * files, and sharing makes the files world-readable.
 */
public final class SharedAssetStorage {
    private SharedAssetStorage() {
    }

    public static File getSecuredStorageDirectory(final Context context) {
        final File dir = new File(context.getFilesDir(), "shared_assets");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Makes a file, or a directory with its contents when recursive, readable (and executable for directories) by others. */
    public static boolean shareFileOrDirectory(final String path, final boolean readable, final boolean executable,
                                               final boolean recursive) {
        return share(new File(path), readable, executable, recursive);
    }

    private static boolean share(final File file, final boolean readable, final boolean executable, final boolean recursive) {
        if (!file.exists()) {
            return false;
        }
        boolean ok = file.setReadable(readable, false);
        if (file.isDirectory()) {
            ok &= file.setExecutable(executable, false);
            final File[] children = recursive ? file.listFiles() : null;
            if (children != null) {
                for (File child : children) {
                    ok &= share(child, readable, executable, true);
                }
            }
        }
        return ok;
    }
}
