package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.AppIconUtils;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.ui.ThumbnailGenerator;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.sics.SicsDrawableFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Updates a folder icon in the following order:
 *
 * 1. Evict the old icon from the cache
 * 2. Create a new icon from the first items of the folder
 * 3. Write the new icon to disk
 * 4. Write the new icon to the icon caches
 */
public class FolderIconUpdater {
    private final static String TAG = FireLog.getTag(FolderIconUpdater.class);
    private final Context context;
    private final AppIconCache iconCache;
    private final ThumbnailGenerator thumbnailGenerator;
    private final FolderManager folderManager;
    private final Executor iconWorker;
    private final AppIconUtils appIconUtils;
    /**
     * Not final because setDrawableCache can replace it. The background task reads this field when
     * it runs, not when it is queued.
     */
    private volatile AppManager.DrawableCache drawableCache;

    public FolderIconUpdater(Context context,
                             FolderManager folderManager,
                             AppIconCache appIconCache,
                             AppManager.DrawableCache drawableCache,
                             Executor iconWorker,
                             AppIconUtils appIconUtils,
                             ThumbnailGenerator thumbnailGenerator) {
        // Only the application context is kept, because it is used later on the worker thread.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.folderManager = Objects.requireNonNull(folderManager);
        this.iconCache = Objects.requireNonNull(appIconCache);
        this.drawableCache = Objects.requireNonNull(drawableCache);
        this.iconWorker = Objects.requireNonNull(iconWorker);
        this.appIconUtils = Objects.requireNonNull(appIconUtils);
        this.thumbnailGenerator = Objects.requireNonNull(thumbnailGenerator);
    }

    public void updateFolderIcon(final Folder.FolderId folderId) {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "updateFolderIcon folder: " + folderId);
        }

        // A null id and the main folder are ignored; the main folder never gets a generated
        // thumbnail.
        if (folderId == null || folderManager.getMainFolder().uniqueId.equals(folderId)) {
            return;
        }

        final Folder folder = folderManager.getFolder(folderId);
        if (folder == null) {
            return;
        }
        // The stale icon is evicted before the new one is built, so the old entry is not served
        // while the new one is generated.
        iconCache.evict(folder);

        final List<GridItem> folderItems = folder.getItems();

        // Pre-fetch drawables from the cache. If one of the icons is missing, this method
        // will populate the listed position with a null value, and when the background
        // task runs, it will populate the corresponding positions with those icons.
        final List<Drawable> drawables = new ArrayList<>(4);
        // Only the first four items are used, with one slot per item. A six-item folder gives 4
        // slots and a two-item folder gives 2; a slot is null when there is no cache entry.
        for (int idx = 0; idx < Math.min(4, folderItems.size()); ++idx) {
            GridItem item = folderItems.get(idx);
            AppIconCache.Entry iconCacheEntry = iconCache.get(item);
            if (iconCacheEntry != null) {
                // The drawable cache can also miss; those null slots are filled from disk on the
                // worker.
                final Drawable drawable = drawableCache.get(iconCacheEntry.iconPath);
                drawables.add(drawable);
            } else {
                drawables.add(null);
            }
        }

        // Use a background thread to do the I/O heavy-lifting and thumbnail generation
        iconWorker.execute(new Runnable() {
            @Override
            public void run() {
                Systrace.traceBegin("FolderIconUpdater::generateIcon");
                try {
                    // Supplement drawables from on-disk cache if any are missing.
                    for (int idx = 0; idx < drawables.size(); ++idx) {
                        if (drawables.get(idx) == null) {
                            GridItem item = folderItems.get(idx);
                            AppIconCache.Entry iconCacheEntry = iconCache.get(item);
                            if (iconCacheEntry == null) {
                                // shouldn't happen since we just finished a full cache update
                                // but just in case there is a bug
                                RuntimeUtils.warnOrDie(TAG, "Tried to update a folder icon that wasn't cached to disk");
                                // A slot that still has no entry stays null and is passed to
                                // makeThumbnail as null.
                                continue;
                            }
                            final Drawable drawable = SicsDrawableFactory.getDrawable(context, iconCacheEntry.iconPath);
                            drawables.set(idx, drawable);
                        }
                    }

                    // Make a thumbnail from the app icons
                    BitmapDrawable thumbnail = new BitmapDrawable(Resources.getSystem(), thumbnailGenerator.makeThumbnail(context, drawables));

                    // Write the thumbnail to disk at the folder's pathToIcon
                    appIconUtils.saveIconToDisk(thumbnail, folder.pathToIcon);

                    // Now that the icon has been updated, refresh the icon cache for this folder because
                    // the processed icon is new, and any cached icon is obsolete
                    iconCache.put(folder, true);

                    // Write the new thumbnail to the drawable cache
                    AppIconCache.Entry iconCacheEntry = iconCache.get(folder);
                    drawableCache.put(iconCacheEntry.iconPath, iconCacheEntry.timestamp, thumbnail);
                } finally {
                    // In finally so every traceBegin is paired with a traceEnd even when
                    // generation throws.
                    Systrace.traceEnd();
                }
            }
        });
    }

    /**
     * Affects this call's pending tasks too, since they read the field when they run.
     */
    public void setDrawableCache(AppManager.DrawableCache drawableCache) {
        this.drawableCache = drawableCache;
    }
}
