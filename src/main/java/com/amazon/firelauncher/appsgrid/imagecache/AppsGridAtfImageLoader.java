/*
 * Keeps in memory the drawables for the app icons on the first page of the apps grid, and serves
 * them to views as a versioned image loader. create builds the loader, registers it with the app
 * manager so that each cache update starts a refresh, and runs one refresh at once. A refresh runs
 * on the given I/O executor. It loads missing or outdated icons by full path, drops entries
 * outside the first items and notifies listeners on the main thread. loadThumbnail answers from
 * the map straight away, and it passes misses and stale versions to a pending binder, which reads
 * the map through CacheAccess.
 */
package com.amazon.firelauncher.appsgrid.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firelauncher.PendingImageBinder;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.manager.AppIconCache;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.images.DefaultPlaceholderDelegate;
import com.amazon.firelauncher.images.VersionedImageLoader;
import com.amazon.sics.SicsDrawableFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class AppsGridAtfImageLoader implements VersionedImageLoader {
    private static final String TAG = FireLog.getTag(AppsGridAtfImageLoader.class);

    /**
     * Concurrent because the refresh task iterates it on the executor thread while other threads
     * may add or remove listeners.
     */
    private final Set<CacheListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Context context;
    private final PendingImageBinder pendingLoads;
    /**
     * Keyed by full icon path. It is written by the executor and read by view callers, which is
     * why it is a concurrent map.
     */
    private final Map<String, VersionedDrawable> iconCache;
    private final int cacheSize;
    private final CacheAccess cacheAccess = new CacheAccess();
    private final AppManager appManager;
    private final Executor appIoExecutor;

    private ImageLoader.PlaceholderDelegate placeholderDelegate;

    private AppsGridAtfImageLoader(Context context, AppManager appManager, Executor appIoExecutor) {
        this.context = context.getApplicationContext();
        final Resources res = context.getResources();
        // Takes the largest first-page count of the four layouts, so one cache covers any
        // orientation. For example, counts 24, 20, 18 and 15 give a cacheSize of 24.
        cacheSize = Math.max(res.getInteger(R.integer.app_count_first_page_with_deliveries_landscape),
                Math.max(res.getInteger(R.integer.app_count_first_page_no_deliveries_landscape),
                        Math.max(res.getInteger(R.integer.app_count_first_page_with_deliveries_portrait),
                                res.getInteger(R.integer.app_count_first_page_no_deliveries_portrait))));
        // The binder gets CacheAccess as its image provider, so its lookups read this loader's
        // iconCache.
        pendingLoads = new PendingImageBinder(context, cacheAccess);
        iconCache = new ConcurrentHashMap<>(cacheSize);
        // The default placeholder until setPlaceholderDelegate replaces it.
        placeholderDelegate = new DefaultPlaceholderDelegate(0, context);
        this.appManager = appManager;
        this.appIoExecutor = appIoExecutor;
    }

    public static AppsGridAtfImageLoader create(Context context, AppManager appManager, Executor appIoExecutor) {
        // init has to follow construction, because it registers the listener and starts the first
        // refresh.
        return new AppsGridAtfImageLoader(context, appManager, appIoExecutor).init();
    }

    public int size() {
        return cacheSize;
    }

    private AppsGridAtfImageLoader init() {
        appManager.addListener(TAG, new AppManager.Listener() {
            @Override
            public void onCacheUpdated() {
                refreshIconCache();
            }
        });
        refreshIconCache();
        return this;
    }

    private void refreshIconCache() {
        // The item list is read on the calling thread, before the work moves to the executor.
        final List<GridItem> items = appManager.getMainFolder().getItems();
        appIoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppIconCache cache = appManager.getIconCache();
                // Collects every in-range path that has an icon, even if its file is missing or
                // fails to load. This way the pruning pass below keeps existing entries for such
                // paths.
                Set<String> paths = new HashSet<>(items.size());
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "items.size(): " + items.size());
                }
                int count = 0;
                // Only the first cacheSize items of the main folder are considered.
                for (Iterator<GridItem> it = items.iterator(); count < cacheSize && it.hasNext(); count++) {
                    GridItem item = it.next();
                    if (item.pathToIcon == null) {
                        continue;
                    }
                    final String path = appManager.getAppIconUtils().getFullPath(item.pathToIcon);
                    paths.add(path);
                    final File file = new File(path);
                    if (!file.exists()) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Icon file doesn't exist at: " + RuntimeUtils.obscure(path));
                        }
                        continue;
                    }

                    // Skip icons whose cached drawable is already up to date.
                    if (iconCache.containsKey(path)) {
                        final VersionedDrawable cached = iconCache.get(path);
                        final long iconTimestamp = appManager.getIconTimestamp(item);
                        // With a cached version of 100, an icon timestamp of 100 skips the item,
                        // while a timestamp of 120 reloads it.
                        if (cached != null && cached.version >= iconTimestamp) {
                            continue;
                        }
                    }

                    try {
                        AppIconCache.Entry iconCacheEntry = cache.get(item);
                        if (iconCacheEntry == null) {
                            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                FireLog.e(TAG, "Found no disk cache entry for " + RuntimeUtils.obscure(path));
                            }
                        }
                        // A missing disk entry stores version 0, so any later positive icon
                        // timestamp forces a reload on the next refresh.
                        final long version = iconCacheEntry == null ? 0 : iconCacheEntry.timestamp;
                        final Drawable drawable = SicsDrawableFactory.getDrawable(context, path);
                        iconCache.put(path, new VersionedDrawable(version, drawable));
                    } catch (Exception e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Couldn't load drawable for: " + RuntimeUtils.obscure(item.pathToIcon), e);
                        }
                        // On failure the old entry, if any, stays in place and no binder post is
                        // made.
                        continue;
                    }
                    // Posts the path only after the new drawable is in the map, so the binder
                    // finds it through CacheAccess.
                    pendingLoads.post(path);
                }
                // Prunes entries whose path is not among the current first items. The
                // ConcurrentHashMap iterator allows remove while other threads read.
                for (Iterator<Map.Entry<String, VersionedDrawable>> it = iconCache.entrySet().iterator(); it.hasNext();) {
                    if (!paths.contains(it.next().getKey())) {
                        it.remove();
                    }
                }
                // Listeners are notified after every refresh, even when nothing changed.
                for (final CacheListener listener : listeners) {
                    com.amazon.firelauncher.utils.Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCacheUpdated();
                        }
                    });
                }
            }

            @Override
            public String toString() {
                // Gives the executor task a readable name.
                return "refreshIconCache";
            }
        });
    }

    @Override
    public void loadThumbnail(final String path, long version, final ImageLoader.DrawableAcceptor acceptor,
            final int targetWidth, final int targetHeight, final int maxWidth, final int maxHeight,
            final String placeholderId) {
        if (path == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "path is null");
            }
            return;
        }
        // Answers only from memory. A miss never loads a file on this thread.
        final VersionedDrawable d = iconCache.get(path);
        if (d == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "d is null for path: " + RuntimeUtils.obscure(path));
            }
            // No reason to wait, just toss out a loading rect.
            placeholderDelegate.setLoadingPlaceholder(acceptor, targetWidth, targetHeight, placeholderId);
        }

        // Trace: with a requested version of 0 and a cached version of 0, nothing is posted and
        // the drawable is set. With no entry, the placeholder is shown and the acceptor waits on
        // the binder.
        if (d == null || d.version < version) {
            if (d == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "d is null for path past version: " + RuntimeUtils.obscure(path));
                }
            } else if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "bad version: " + RuntimeUtils.obscure(path));
            }
            pendingLoads.post(path, acceptor);
        }
        if (d != null) {
            // A stale drawable is still shown while the newer one is pending.
            acceptor.setDrawable(d.drawable);
        }
    }

    @Override
    public void loadThumbnail(String path, ImageLoader.DrawableAcceptor acceptor, int targetWidth,
            int targetHeight, int maxWidth, int maxHeight, final String placeholderId) {
        // Apps don't update versions, so just use 0 to indicate that item's existence means it's fully loaded.
        loadThumbnail(path, 0, acceptor, targetWidth, targetHeight, maxWidth, maxHeight, placeholderId);
    }

    @Override
    public void loadBackground(String path, final String placeholderId, ImageLoader.DrawableAcceptor acceptor) {
        // Always throws. Callers must use loadThumbnail only.
        throw new UnsupportedOperationException("App icons don't have associated backgrounds");
    }

    @Override
    public void setPlaceholderDelegate(ImageLoader.PlaceholderDelegate placeholderDelegate) {
        this.placeholderDelegate = placeholderDelegate;
    }

    @Override
    public ImageLoader.PlaceholderDelegate getPlaceholderDelegate() {
        return placeholderDelegate;
    }

    /**
     * Returns null when the path is not cached. The version is ignored.
     */
    public Drawable getCachedIcon(String path) {
        VersionedDrawable d = iconCache.get(path);
        return d == null ? null : d.drawable;
    }

    public void addListener(CacheListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CacheListener listener) {
        listeners.remove(listener);
    }

    /**
     * The refresh invokes this on the main thread.
     */
    public static interface CacheListener {
        void onCacheUpdated();
    }

    private static class VersionedDrawable {
        /**
         * Holds the disk-cache timestamp, or 0 when no disk entry existed.
         */
        private final long version;
        private final Drawable drawable;

        public VersionedDrawable(long version, Drawable drawable) {
            this.version = version;
            this.drawable = drawable;
        }
    }

    /**
     * Gives PendingImageBinder read-only access to iconCache and returns null for paths that are
     * not cached.
     */
    private final class CacheAccess implements PendingImageBinder.ImageProvider {
        @Override
        public Drawable getDrawable(String pathToImage) {
            VersionedDrawable d = iconCache.get(pathToImage);
            return d == null ? null : d.drawable;
        }
    }
}
