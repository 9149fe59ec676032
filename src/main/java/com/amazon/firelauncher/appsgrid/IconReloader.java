/*
 * Reloads an icon file by finding the apps and shortcuts whose icon path resolves to it, evicting
 * each from the icon cache and starting a background load. The load is given a runnable that
 * refreshes every folder holding the item and then calls onReloadFinished. reloadIcon waits for
 * each load up to a timeout on the calling thread. Attempts are counted per file and the counts
 * are never cleared in this class, so a file stops being reloaded after three calls. If no app or
 * shortcut matches, sub-folder icons that resolve to the file are refreshed directly.
 */
package com.amazon.firelauncher.appsgrid;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.manager.ActivityInfoProvider;
import com.amazon.firelauncher.appsgrid.manager.AppIconCache;
import com.amazon.firelauncher.appsgrid.manager.AppIconLoader;
import com.amazon.firelauncher.appsgrid.manager.FolderIconUpdater;
import com.amazon.firelauncher.appsgrid.manager.FolderManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class IconReloader {
    private static final String TAG = FireLog.getTag(IconReloader.class);
    /**
     * Each file is reloaded at most this many times over the object's life; later calls for it
     * return early.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Upper bound on how long reloadIcon blocks for each matching item's background load.
     */
    private static final long ICON_LOAD_TIMEOUT_SECONDS = 10L;
    private final AppIconLoader appIconLoader;
    private final FolderManager folderManager;
    private final AppIconUtils appIconUtils;
    private final AppIconCache iconCache;
    private final ActivityInfoProvider activityInfoProvider;
    private final FolderIconUpdater folderIconUpdater;
    private final Runnable onReloadFinished;
    // Less than or equal to MAX_RETRY_COUNT
    private final Map<File, Integer> retries = new HashMap<>();

    public IconReloader(FolderManager folderManager,
                        AppIconUtils appIconUtils,
                        AppIconCache iconCache,
                        ActivityInfoProvider activityInfoProvider,
                        FolderIconUpdater folderIconUpdater,
                        Runnable onReloadFinished) {
        this.folderManager = Objects.requireNonNull(folderManager);
        this.appIconUtils = Objects.requireNonNull(appIconUtils);
        this.iconCache = Objects.requireNonNull(iconCache);
        this.activityInfoProvider = Objects.requireNonNull(activityInfoProvider);
        this.folderIconUpdater = Objects.requireNonNull(folderIconUpdater);
        this.onReloadFinished = Objects.requireNonNull(onReloadFinished);
        this.appIconLoader = new AppIconLoader(iconCache);
    }

    public void reloadIcon(File file) {
        if (file == null) {
            return;
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "reloadIcon '" + file.getAbsolutePath() + "'");
        }

        // Check if we have hit the max retry limit, only retry if not
        if (retries.get(file) == null) {
            retries.put(file, 0);
        }
        int retryCount = retries.get(file);
        // For example, the first call stores 0, passes this check and records 1; the third call
        // records 3; the fourth sees 3 and returns without reloading.
        if (retryCount >= MAX_RETRY_COUNT) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Attempting to reload icon more than allowed number of times");
            }
            return;
        }
        // Keep track of how many retries have been attempted so far
        retries.put(file, ++retryCount);

        boolean shouldRetry = false;
        // Apps are copied into a new list so shortcuts can be appended and both scanned in one
        // loop.
        List<GridItem> items = new ArrayList<>(folderManager.getGridApps());
        items.addAll(folderManager.getGridShortcuts());

        for (GridItem item : items) {
            // Items are matched by the resolved icon File, not by the raw path string.
            File iconFile = appIconUtils.getIconFile(item.pathToIcon);

            if (!file.equals(iconFile)) {
                continue;
            }

            // Marks that the file belongs to an app or shortcut, which skips the sub-folder check
            // after the loop.
            shouldRetry = true;
            // Captured here and refreshed one by one inside doUIUpdates, which calls
            // onReloadFinished after the last folder.
            Collection<Folder> foldersContainingItem = folderManager.getFoldersContainingItem(item);
            Runnable doUIUpdates = new Runnable() {
                @Override
                public void run() {
                    for (Folder folder : foldersContainingItem) {
                        folderIconUpdater.updateFolderIcon(folder.uniqueId);
                    }

                    onReloadFinished.run();
                }
            };

            iconCache.evict(item);

            // Item type 1 is an app, anything else is a shortcut
            final boolean isApp = item.getItemType() == 1;
            // Exactly one of the two lists holds the item: an app goes in as its activity-info
            // pairs, a shortcut as a one-element shortcut list.
            Future<Void> future = appIconLoader.loadInBackground(
                    isApp ? App.getActivityInfoPairs(
                            activityInfoProvider,
                            Collections.singletonList((App) item)) : Collections.emptyList(),
                    isApp ? Collections.emptyList() :
                            Collections.singletonList((LauncherShortcutInfo) item),
                    doUIUpdates);

            // A null future ends the whole call, so any later matching items and the sub-folder
            // check are skipped.
            if (null == future) {
                return;
            }

            try {
                // Blocks the calling thread up to ICON_LOAD_TIMEOUT_SECONDS for this item before
                // the loop moves on.
                future.get(
                        ICON_LOAD_TIMEOUT_SECONDS,
                        TimeUnit.SECONDS);

                // retryCount here is the attempt number just recorded, from 1 to 3.
                Log.wtf(TAG, "reloadIcon succeeds, RETRY_SUCCEEDED_ATTEMPT_" + retryCount);
            } catch (ExecutionException e) {
                RuntimeUtils.warnOrDie(
                        TAG,
                        "Reloading icon failed",
                        e.getCause());
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up the stack can still see it.
                Thread.currentThread().interrupt();
                Log.wtf(TAG, "Interrupted while reloading icon", e);
            } catch (TimeoutException e) {
                // On timeout the future is left running and the loop continues with the next item.
                Log.wtf(TAG, "Timeout occured while reloading icon", e);
            }
        }

        // Refreshing a sub-folder icon still uses one of the file's attempts, since the count was
        // already raised above.
        if (!shouldRetry) {
            for (Folder subFolder : folderManager.getMainFolder().getSubFolders()) {
                File iconFile = appIconUtils.getIconFile(subFolder.pathToIcon);
                if (file.equals(iconFile)) {
                    folderIconUpdater.updateFolderIcon(subFolder.uniqueId);
                }
            }
        }
    }

    public void tearDown() {
        // Releases the loader built in the constructor.
        appIconLoader.tearDown();
    }
}
