/*
 * Stores launcher app icons as PNG files in an "icons" directory and tracks icons that need
 * rewriting. saveIconToDisk compresses a bitmap into one shared temp file, moves it onto the
 * target path with moveFile, and always deletes the temp file afterward. An icon that was moved
 * but could not be made world-readable goes into a retry set. That set is cached in memory and
 * persisted in shared preferences. A later successful save of the same path removes it, and
 * needsRetryWrite lets callers check it.
 */
package com.amazon.firelauncher.appsgrid;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazon.android.os.SharedAssetStorage;
import com.amazon.firecard.deviceagent.utils.PreferenceUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AppIconUtils {

    private static final String TAG = FireLog.getTag(AppIconUtils.class);
    /**
     * Preference key for the set of relative icon paths whose files were saved but not marked
     * world-readable.
     */
    public static final String ICONS_TO_RETRY_WRITE = "ICONS_TO_RETRY_WRITE";

    private final int iconSize;
    private final File iconDirectory;
    private final SharedPreferences sharedPrefs;
    /**
     * Lazily loaded copy of the persisted retry set; it stays null until getIconsToRetryWrite
     * first runs.
     */
    private Set<String> iconsToRetryWrite = null;

    public AppIconUtils(int iconSize, File iconDirectory, SharedPreferences sharedPrefs) {
        this.iconSize = iconSize;
        this.iconDirectory = iconDirectory;
        this.sharedPrefs = sharedPrefs;
    }

    /**
     * On P and below, icons go in SharedAssetStorage's secured directory, which is then registered
     * for sharing. Newer releases use the app's private files directory instead. The icon size is
     * a resource dimension in pixels.
     */
    public static AppIconUtils create(Context context) {
        Context appContext = context.getApplicationContext();
        File iconDirectory;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            iconDirectory = makeIconDirectory(SharedAssetStorage.getSecuredStorageDirectory(appContext));

            // Adding the icon directory to the list of shared file targets
            SharedAssetStorage.shareFileOrDirectory(iconDirectory.getAbsolutePath(), true, true, true);
        } else {
            iconDirectory = makeIconDirectory(appContext.getFilesDir());
        }

        return new AppIconUtils(appContext.getResources().getDimensionPixelSize(
                R.dimen.appsgrid_icon_size), iconDirectory,
                LauncherPreferenceManager.getRestorableSharedPreferences(appContext));
    }

    public File getIconFile(String path) {
        return new File(getIconDirectory(), path);
    }

    /** Used to create or retrieve the directory for icon storage. */
    private static File makeIconDirectory(File root) {
        // A failed mkdirs is not reported; the File is returned anyway, and later writes into it
        // will fail. setExecutable(true, false) grants every user search permission, so other
        // processes can reach files inside. Its failure only skips the log line.
        File iconDirectory = new File(root, "icons");

        if (!iconDirectory.exists()) {
            if (iconDirectory.mkdirs()) {
                if (iconDirectory.setExecutable(true, false)) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Created icon directory");
                    }
                }
            }
        }

        return iconDirectory;
    }

    /** Gets the application's icon directory to store icons */
    public File getIconDirectory() {
        return iconDirectory;
    }

    /** Gets the size of the icon images. */
    public int getIconSize() {
        return iconSize;
    }

    public int getMaxIconSize(Context context) {
        int mLargestIconSizeBaseline =
                context.getResources().getDimensionPixelSize(R.dimen.appsgrid_icon_largest_size_baseline);
        // Multiplies before dividing to keep integer precision. For example, a 48 px baseline at a
        // stable density of 320 gives 320 * 48 / 160 = 96.
        return DisplayMetrics.DENSITY_DEVICE_STABLE * mLargestIconSizeBaseline
                / DisplayMetrics.DENSITY_DEFAULT;
    }

    public String getFullPath(String path) {
        return new File(getIconDirectory(), path).getAbsolutePath();
    }

    /**
     * Attempts to save an icon to disk
     *
     * @param icon       a bitmap image
     * @param pathToIcon location where the icon should be saved
     */
    public synchronized boolean saveIconToDisk(Drawable icon, String pathToIcon) {
        boolean success = false;
        if (icon == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Could not save null icon");
            }
            return false;
        }

        if (pathToIcon == null || pathToIcon.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Could not save icon to null or empty path");
            }
            return false;
        }

        File tmpFile = getTempIconFile();
        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
            // The icon must be a BitmapDrawable; any other type fails the cast with
            // ClassCastException. PNG is lossless, so the quality of 100 has no effect on the
            // output.
            success =
                    ((BitmapDrawable) icon).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (!success && FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Could not write drawable to output stream. Unable "
                        + "to save icon to path %s", RuntimeUtils.obscure(pathToIcon)));
            }
        } catch (IOException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Could not write to tempFile '" + RuntimeUtils.obscure(pathToIcon) + "'",
                        e);
            }
            success = false;
        }

        // Try-with-resources has already closed the stream here, so the temp file is complete
        // before it is moved.
        if (success) {
            success = renameTempFile(tmpFile, pathToIcon);
        }

        if (success) {
            onSuccessfulWrite(pathToIcon);
        }

        // Runs after every attempt that passed the argument checks. After a successful move the
        // temp file is gone, so this step does nothing.
        cleanUpTempFile(tmpFile);
        return success;
    }

    private boolean renameTempFile(File tmpFile, String pathToIcon) {
        // The permission is set on the temp file before the move so the final file carries it. Its
        // result is only acted on once the move has succeeded.
        boolean readable = tmpFile.setReadable(true, false);
        File targetFile = getIconFile(pathToIcon);

        if (!moveFile(tmpFile, targetFile)) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Could not rename temp icon file. Unable to save icon to " +
                        "path %s", RuntimeUtils.obscure(pathToIcon)));
            }
            return false;
        }

        // The icon now exists on disk, yet false is returned. The path is recorded so
        // needsRetryWrite reports it until a later save succeeds.
        if (!readable) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Could not mark file as readable, but was still able to " +
                        "save the icon at path %s", RuntimeUtils.obscure(pathToIcon)));
            }
            markIconRetryWrite(pathToIcon);
            return false;
        }

        return true;
    }

    /** Moves the source File to the location given by the target File. */
    @TargetApi(Build.VERSION_CODES.O)
    static boolean moveFile(File source, File target) {
        // Any existing target is deleted first because Files.move without REPLACE_EXISTING throws
        // when the target exists. If the move then fails, the previous file is already gone.
        // Files.move returns the target path on success and throws on failure; the catch leaves
        // renamed false.
        boolean renamed = false;
        if (source == null || target == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Problems while renaming the icon files. Source is " +
                        "null? %s Target is null? %s", source == null, target == null));
            }
            return false;
        } else if (!source.exists()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Problems while renaming the icon files, source file does not exist");
            }
            return false;
        }

        if (target.exists()) {
            if (!target.delete()) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Failed to delete existing file");
                }
                return false;
            }
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Target file has been deleted ");
            }
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                renamed = source.renameTo(target);
            } else {
                renamed = (Files.move(Paths.get(source.getAbsolutePath()),
                        Paths.get(target.getAbsolutePath()))) != null;
            }

            if (!renamed) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Could not rename icon path %s to %s",
                            RuntimeUtils.obscure(source.getName()), RuntimeUtils.obscure(target.getName())));
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Rename successful");
                }
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Problems while renaming the icon files", e);
            }
        }
        return renamed;
    }

    private void cleanUpTempFile(File tmpFile) {
        if (tmpFile.exists() && !tmpFile.delete()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to delete temp icon file");
            }
        }
    }

    /**
     * A failed delete returns false, which is ignored; exceptions are only logged at debug level.
     */
    public void deleteIconFromDisk(String path) {
        if (path == null) return;
        try {
            File file = getIconFile(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Could not delete file " + path);
            }
        }
    }

    public boolean iconExists(String path) {
        // Returns false for a missing path and for a directory.
        return getIconFile(path).isFile();
    }

    /**
     * Creates a unique name for an icon.
     */
    public String makeUniqueIconPath() {
        // Produces a name such as "icon" + a random UUID + ".png", relative to the icon directory.
        return "icon" + UUID.randomUUID() + ".png";
    }

    /**
     * Gets a temporary location for storing icons while they are being saved to disk. This
     * file is deleted after a icon is saved.
     */
    File getTempIconFile() {
        // The name is fixed, so there is only ever one temp file per directory.
        return new File(getIconDirectory(), "tmp_icon.png");
    }

    public boolean needsRetryWrite(String pathToIcon) {
        return getIconsToRetryWrite().contains(pathToIcon);
    }

    private void onSuccessfulWrite(String pathToIcon) {
        // Preferences are written only when the path was actually pending, so ordinary saves cost
        // no commit.
        if (getIconsToRetryWrite().contains(pathToIcon)) {
            Set<String> iconsToRetryWrite = getIconsToRetryWrite();
            iconsToRetryWrite.remove(pathToIcon);
            saveIconsToRetryWrite(iconsToRetryWrite);
        }
    }

    public void markIconRetryWrite(String pathToIcon) {
        Set<String> iconsToRetryWrite = getIconsToRetryWrite();
        iconsToRetryWrite.add(pathToIcon);
        saveIconsToRetryWrite(iconsToRetryWrite);
    }

    private Set<String> getIconsToRetryWrite() {
        if (iconsToRetryWrite == null) {
            // Copies into a HashSet because the set returned by SharedPreferences must not be
            // modified. Once cached, changes made to the preference from elsewhere are not
            // re-read.
            iconsToRetryWrite = new HashSet<>(sharedPrefs.getStringSet(ICONS_TO_RETRY_WRITE,
                    Collections.emptySet()));
        }

        return iconsToRetryWrite;
    }

    private void saveIconsToRetryWrite(Set<String> toRetry) {
        // Writes the whole set under one key, so pending paths survive process restarts.
        PreferenceUtils.commit(sharedPrefs.edit().putStringSet(ICONS_TO_RETRY_WRITE, toRetry));
    }
}
