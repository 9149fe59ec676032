/*
 * Answers whether removable storage is mounted, through one process-wide instance chosen by
 * platform level. getInstance lazily builds an OverridableRemovableStorageState around one of two
 * variants. Below N it uses the Fos5 variant, which walks the app's external files directories.
 * From N on it uses the Fos7 variant, which asks StorageManager about public volumes and, through
 * reflection, about hidden private volumes. Every isMounted call passes through the wrapper, which
 * prefers the static override when one is set, so setting or clearing it affects the existing
 * instance without rebuilding it.
 */
package com.amazon.firelauncher.appsgrid;

import amazon.os.Build;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

/**
 * Reports whether removable storage is mounted.
 */
public abstract class RemovableStorageState
{
    private static final String TAG = FireLog.getTag(RemovableStorageState.class);

    /**
     * Built once inside getInstance under the class lock and never replaced afterwards.
     */
    private static RemovableStorageState instance;
    /**
     * When non-null, answers isMounted in place of the wrapped platform check.
     */
    private static RemovableStorageState override;

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls use the
     * context only for the null check.
     */
    public static synchronized RemovableStorageState getInstance(final Context context)
    {
        Objects.requireNonNull(context);
        if (instance == null)
        {
            // The SDK level is read through the Build class imported at the top, while the
            // threshold constant comes from android.os.Build.
            instance = new OverridableRemovableStorageState(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N
                    ? new Fos5RemovableStorageState(context)
                    : new Fos7RemovableStorageState(context));
        }
        return instance;
    }

    public static void setRemovableStorageStateOverride(final RemovableStorageState override) {
        RemovableStorageState.override = override;
    }

    public static void clearRemovableStorageStateOverride() {
        override = null;
    }

    /**
     * Check if the removable storage on FOS is mounted.
     *
     * @return true iff removable storage is mounted
     */
    public abstract boolean isMounted();

    /**
     * Wraps the actual instance to allow for overriding in tests.
     */
    private static final class OverridableRemovableStorageState extends RemovableStorageState {
        private final RemovableStorageState wrapped;

        private OverridableRemovableStorageState(final RemovableStorageState wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public boolean isMounted() {
            // The override is checked on every call, not at construction, so it can be swapped at
            // any time.
            return (override == null ? wrapped : override).isMounted();
        }
    }

    /**
     * Removable storage detection based on FOS 5 APIs.
     */
    private static final class Fos5RemovableStorageState extends BaseRemovableStorageState {

        private Fos5RemovableStorageState(final Context context) {
            super(context);
        }

        @Override
        protected boolean isMounted(final Context context) {
            // getExternalFilesDirs returns one entry per storage volume and may hold null for a
            // volume that is not currently available; those entries are skipped.
            for (final File storageFile : context.getExternalFilesDirs(null)) {
                if (storageFile == null) {
                    continue;
                }
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Checking " + storageFile.getAbsolutePath() + "...");
                }
                // Returns on the first directory that is both removable and in MEDIA_MOUNTED
                // state; a removable volume in any other state doesn't count.
                if (Environment.isExternalStorageRemovable(storageFile)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(storageFile))) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, storageFile.getAbsolutePath() + " is removable and mounted.");
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removable storage detection based on FOS 7 APIs.
     */
    @TargetApi(24)
    private static final class Fos7RemovableStorageState extends BaseRemovableStorageState {

        private Fos7RemovableStorageState(final Context context) {
            super(context);
        }

        @Override
        protected boolean isMounted(final Context context) {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // A missing StorageManager gives false, and the reflective private-volume check runs
            // only when no public removable volume matched.
            return storageManager != null &&
                    (isPublicRemovableVolumeMounted(context, storageManager) || isPrivateRemovableVolumeMounted(storageManager));
        }

        private boolean isPublicRemovableVolumeMounted(final Context context, final StorageManager storageManager) {
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Checking " + volume.getDescription(context)  + "...");
                }
                if (volume == null) {
                    continue;
                }
                // All three conditions must hold at once: emulated, removable and MEDIA_MOUNTED.
                if (volume.isEmulated() && volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, volume.getDescription(context) + " is emulated, removable, and mounted.");
                    }
                    return true;
                }
            }
            return false;
        }

        private boolean isPrivateRemovableVolumeMounted(final StorageManager storageManager) {
            /*
             * Uses reflection to query the hidden VolumeInfo API for a mounted private volume.
             */
            try {
                // Any failure to find the hidden class or methods, or to invoke them, is caught
                // below and logged, and the method then returns false.
                final Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
                final Method getVolumesMethod = StorageManager.class.getMethod("getVolumes");
                final Method getTypeMethod = volumeInfoClass.getMethod("getType");
                final Method getStateMethod = volumeInfoClass.getMethod("getState");
                final List<?> volumes = (List<?>) getVolumesMethod.invoke(storageManager);
                for (final Object volume : volumes) {
                    final int type = (int) getTypeMethod.invoke(volume);
                    final int state = (int) getStateMethod.invoke(volume);
                    // Compares against the type and state values named in the inline comments; the
                    // first volume that matches both ends the search.
                    if (type == 1 /*VolumeInfo.TYPE_PRIVATE*/ && state == 2 /*VolumeInfo.STATE_MOUNTED*/) {
                        return true;
                    }
                }
            } catch (final Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Could not detect private volume", e);
                }
            }
            return false;
        }
    }

    private static abstract class BaseRemovableStorageState extends RemovableStorageState {
        private final Context context;

        BaseRemovableStorageState(final Context context) {
            // Keeps the application context, so the long-lived singleton doesn't hold on to an
            // activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public final boolean isMounted() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Checking if removable storage is mounted...");
            }
            return isMounted(context);
        }

        protected abstract boolean isMounted(Context context);
    }
}
