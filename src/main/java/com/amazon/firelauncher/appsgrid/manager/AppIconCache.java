package com.amazon.firelauncher.appsgrid.manager;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.util.ArraySet;
import android.util.Log;
import android.util.Pair;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.AppIconUtils;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A cache for ensuring that app icons are Bitmapped and saved to disk only when they need to be.
 */
public class AppIconCache {

    /**
     * Log tag shared by every message from this class.
     */
    private static final String TAG = FireLog.getTag(AppIconCache.class);

    /**
     * Keys of different types never match, because each equals() checks its own class, so apps,
     * folders and shortcuts cannot overwrite one another. put, get and evict lock on this map; the
     * load passes below do not.
     */
    private final Map<Key, Entry> cache = new HashMap<>();
    /**
     * Holds the first badge saved for each shortcut. It is never cleared or replaced by this
     * class.
     */
    private final Map<Key, Drawable> badgeCache = new HashMap<>();

    private final AppIconUtils iconUtils;

    /**
     * Not final because tearDown nulls it. After that, load passes still update entries but hand
     * nothing to an updater.
     */
    private IconUpdater updater;

    public AppIconCache(final AppIconUtils iconUtils, final AppIconCache.IconUpdater updater) {
        this.iconUtils = Objects.requireNonNull(iconUtils);
        this.updater = updater;
    }

    /**
     * Puts the given {@link GridItem} into the cache with the current time
     * as the timestamp, and saves whether or not the icon has been cached.
     *
     * @param item the item to put into the cache
     * @param cached whether or not the icon has been cached
     */
    public void put(final GridItem item, final boolean cached) {
        put(item, System.currentTimeMillis(), cached);
    }

    /**
     * Puts the given {@link GridItem} into the cache with the specified timestamp,
     * representing the timestamp for that item's latest icon, and saves whether or
     * not said icon has been cached.
     *
     * @param item the item to put into the cache
     * @param timestamp the timestamp of the latest icon for the given item
     * @param cached whether or not the icon has been cached
     */
    public void put(final GridItem item, final long timestamp, final boolean cached) {
        // For a GridItem that is not an App, Folder or shortcut, the key is null. HashMap accepts
        // a null key, so all such items share one entry.
        final Key key = getKey(item);
        final Entry entry = new Entry(timestamp, cached, iconUtils.getFullPath(item.pathToIcon));
        synchronized (cache) {
            cache.put(key, entry);
        }
    }

    /**
     * Gets the corresponding {@link Entry} for the given {@link GridItem} from the cache.
     *
     * @param item the item for which the entry is to be fetched
     * @return an entry representing the given item, if it exists.
     */
    public Entry get(final GridItem item) {
        // A null item, or one of another type, returns null without touching the map.
        final Key key = getKey(item);
        if (key == null) {
            return null;
        }

        synchronized (cache) {
            return cache.get(key);
        }
    }

    /**
     * Removes the corresponding {@link Entry} for the given {@link GridItem} from the cache.
     *
     * @param item the item for which the entry is to be removed
     */
    public void evict(final GridItem item) {
        final Key key = getKey(item);
        if (key == null) {
            return;
        }

        synchronized (cache) {
            cache.remove(key);
        }
    }

    /**
     * Maps each supported GridItem subtype to its key. Any other subtype gives null, as does a
     * null item.
     */
    private static Key getKey(final GridItem item) {
        if (item == null) {
            return null;
        }

        if (item instanceof App) {
            return AppKey.fromApp((App) item);
        } else if (item instanceof Folder) {
            return FolderKey.fromFolder((Folder) item);
        } else if (item instanceof LauncherShortcutInfo) {
            return ShortcutKey.fromShortcut((LauncherShortcutInfo) item);
        }

        return null;
    }

    /**
     * Saves badge for shortcuts which was loaded on each refresh
     *
     * @param item shortcut of badge icon
     * @param drawable badge drawable image
     */
    public void saveBadgeDrawable(final LauncherShortcutInfo item, final Drawable drawable) {
        final ShortcutKey key = ShortcutKey.fromShortcut(item);
        // The first drawable saved wins. A later call for the same shortcut keeps the old badge.
        if (!badgeCache.containsKey(key)) {
            badgeCache.put(key, drawable);
        }
    }

    /**
     * Returns the saved badge for the given shortcut.
     *
     * @param item shortcut of badge icon
     * @return badge drawable image
     */
    public Drawable getBadgeDrawable(final LauncherShortcutInfo item) {
        final ShortcutKey key = ShortcutKey.fromShortcut(item);
        return badgeCache.get(key);
    }

    /**
     * Puts all given apps into the cache, marking each as cached if its icon exists on disk
     * based on {@link AppIconUtils#iconExists(String)}.
     *
     * @param apps a list of the apps whose icons should be loaded
     */
    public void populate(Collection<App> apps) {
        // Entries take the package update time, so a later loadAppIcons skips apps whose package
        // has not changed since.
        if (apps == null) {
            return;
        }

        for (final App app : apps) {
            cache.put(AppKey.fromApp(app), new Entry(app.packageLastUpdateTime,
                    iconUtils.iconExists(app.pathToIcon), iconUtils.getFullPath(app.pathToIcon)));
        }
    }

    /**
     * Checks which app and shortcut icons need to be converted and saved, and hands
     * them to the {@link IconUpdater}.
     *
     * @param apps a list of the apps whose icons should be loaded and saved
     * @param shortcutInfos a list of the shortcuts whose icons should be loaded and saved
     */
    public void loadIcons(final Collection<Pair<App, ActivityInfo>> apps, final Collection<LauncherShortcutInfo> shortcutInfos) {
        // Both lists are checked before the single hand-off, so the updater gets apps and
        // shortcuts in one call.
        final Map<App, ActivityInfo> appsToProcess = loadAppIcons(apps);
        final Collection<LauncherShortcutInfo> shortcutInfoToProcess = loadShortcutIcons(shortcutInfos);
        // The updater is called only when at least one of the two collections has work in it.
        if (!appsToProcess.isEmpty() || !shortcutInfoToProcess.isEmpty()) {
            saveIconsToDisk(appsToProcess, shortcutInfoToProcess);
        }
    }

    /**
     * For each {@link App} in the given list, checks if an icon needs to be saved to disk and
     * returns any that necessitate action.
     *
     * @param allApps a list of the apps whose icons should be loaded and saved
     * @return a map from each app that must be processed to the {@link ActivityInfo} needed to render its icon
     */
    private Map<App, ActivityInfo> loadAppIcons(final Collection<Pair<App, ActivityInfo>> allApps) {
        // A null or empty input yields an immutable empty map, which the updater may receive.
        if (allApps == null || allApps.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "There were no apps to load icons for.");
            }
            return Collections.emptyMap();
        }

        final Map<App, ActivityInfo> result = new HashMap<>(allApps.size());

        int newApps = 0;
        int updatedApps = 0;
        int unavailable = 0;
        int newlyUncached = 0;
        for (final Pair<App, ActivityInfo> pair : allApps) {
            // Null pairs are skipped and are not counted in any tally.
            if (pair == null) {
                continue;
            }

            final App app = pair.first;
            final ActivityInfo aInfo = pair.second;
            // Without an ActivityInfo the icon cannot be rendered. The app is counted as
            // unavailable and its cache entry is left untouched.
            if (aInfo == null) {
                unavailable += 1;
                continue;
            }
            final AppKey key = AppKey.fromApp(app);
            // Rendering is skipped only when the entry is known, is not older than the package,
            // and has no pending retry write. Example: an entry stamped 1000 for a package updated
            // at 1200 is rendered again and counted as updated.
            if (cache.keySet().contains(key) && cache.get(key).timestamp >= app.packageLastUpdateTime && !iconUtils.needsRetryWrite(app.pathToIcon)) {
                // Entries already marked cached need nothing further.
                if (!cache.get(key).cached) {
                    // The icon was not cached yet; check whether it exists on disk now
                    final long timestamp = cache.get(key).timestamp;
                    // The old timestamp is kept so the freshness check keeps comparing against the
                    // time rendering began.
                    if (iconUtils.iconExists(app.pathToIcon)) {
                        // The icon is now cached
                        cache.put(key, new Entry(timestamp, true, iconUtils.getFullPath(app.pathToIcon)));
                    } else {
                        newlyUncached += 1;
                        cache.put(key, new Entry(timestamp, false, iconUtils.getFullPath(app.pathToIcon)));
                        result.put(app, aInfo);
                    }
                }
            } else {
                // The counters below feed only the log line.
                if (!cache.keySet().contains(key)) {
                    newApps += 1;
                } else {
                    updatedApps += 1;
                }
                // A new or updated entry starts uncached. A later pass flips it to cached once the
                // icon file exists.
                cache.put(key, new Entry(app.packageLastUpdateTime, false, iconUtils.getFullPath(app.pathToIcon)));
                result.put(app, aInfo);
            }
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "loadAppIcons: total=" + allApps.size() + ", new=" + newApps +
                    ", updated=" + updatedApps + ", unavailable=" + unavailable + ", uncached=" + newlyUncached);
        }
        return result;
    }

    /**
     * For each {@link GridItem} in the given list, checks if an icon exists or is nonexistent
     * and adds the GridItem into a list, which gets cached (if need be). Any GridItem in
     * the list also needs to have their icons rendered from a Drawable into a PNG file.
     *
     * @param shortcutInfos a list of the shortcuts whose icons should be loaded and saved
     * @return a collection of each shortcut that must be processed to be cached and/or rendered
     */
    private Collection<LauncherShortcutInfo> loadShortcutIcons(final Collection<LauncherShortcutInfo> shortcutInfos) {
        if (shortcutInfos == null || shortcutInfos.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "There were no shortcuts to load icons for.");
            }
            return Collections.emptyList();
        }

        // An ArraySet keeps a shortcut listed twice only once.
        final Collection<LauncherShortcutInfo> result = new ArraySet<>(shortcutInfos.size());

        int newShortcuts = 0;
        int updatedShortcuts = 0;
        int unavailable = 0;
        int newlyUncached = 0;
        for (final LauncherShortcutInfo item : shortcutInfos) {
            final ShortcutKey key = ShortcutKey.fromShortcut(item);
            // Shortcuts have no update time. A known shortcut is rendered again only when a retry
            // write is pending or its icon was not found on disk.
            if (cache.keySet().contains(key) && !iconUtils.needsRetryWrite(item.getPathToIcon())) {
                if (!cache.get(key).cached) {
                    // Add failed items to be processed
                    final long timestamp = cache.get(key).timestamp;
                    if (iconUtils.iconExists(item.getPathToIcon())) {
                        cache.put(key, new Entry(timestamp, true, iconUtils.getFullPath(item.getPathToIcon())));
                    } else {
                        newlyUncached += 1;
                        cache.put(key, new Entry(timestamp, false, iconUtils.getFullPath(item.getPathToIcon())));
                        result.add(item);
                    }
                }
            } else {
                if (!cache.keySet().contains(key)) {
                    newShortcuts += 1;
                } else {
                    updatedShortcuts += 1;
                }
                //Adding items to render icons
                cache.put(key, new Entry(false, iconUtils.getFullPath(item.getPathToIcon())));
                result.add(item);
            }
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "loadShortcutIcons: total=" + shortcutInfos.size() + ", new=" + newShortcuts +
                    ", updated=" + updatedShortcuts + ", unavailable=" + unavailable + ", uncached=" + newlyUncached);
        }
        return result;
    }

    /**
     * Hands the given apps and shortcuts to the {@link IconUpdater} to render and save their icons.
     *
     * @param appsToProcess a list of apps to process the icons for saving in the cache
     * @param shortcutsToRender a list of shortcuts to key to cache
     */
    private void saveIconsToDisk(final Map<App, ActivityInfo> appsToProcess, final Collection<LauncherShortcutInfo> shortcutsToRender) {
        // A local copy is taken so a tearDown between the check and the call cannot null the
        // reference in use.
        final IconUpdater updater = this.updater;
        if (updater != null) {
            updater.update(appsToProcess, shortcutsToRender);
        }
    }

    /**
     * Drops the updater. Later load passes still update entries but no longer hand anything on.
     */
    public void tearDown() {
        updater = null;
    }

    /**
     * An entry in the cache
     */
    public static class Entry {
        /**
         * The timestamp of the app when caching was initiated
         */
        public final long timestamp;

        /**
         * Whether or not the icon has been successfully saved to disk
         */
        public final boolean cached;

        /**
         * The path to the icon in the app cache
         */
        public final String iconPath;

        public Entry(final long timestamp, final boolean cached, final String iconPath) {
            this.timestamp = timestamp;
            this.cached = cached;
            this.iconPath = iconPath;
        }

        /**
         * Stamps the entry with the current time.
         */
        public Entry(final boolean cached, final String iconPath) {
            this(System.currentTimeMillis(), cached, iconPath);
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "timestamp=" + timestamp +
                    ", cached=" + cached +
                    ", iconPath='" + iconPath + '\'' +
                    '}';
        }
    }

    /**
     * A key in the cache
     */
    static interface Key {
    }

    /**
     * A replacement for {@link App}.
     */
    public static class AppKey implements Key {
        public final String packageName;
        public final String activityName;

        /**
         * Creates an {@link App#packageName} and {@link App#activityName}
         * tuple that identifies an {@link App} object.
         */
        public AppKey(final String packageName, final String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }

        public static AppKey fromApp(final App a) {
            Objects.requireNonNull(a);
            return new AppKey(a.packageName, a.activityName);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AppKey)) {
                return false;
            }
            final AppKey other = (AppKey) o;
            // This is null-tolerant. Two keys with null fields in the same places are equal.
            return (other.activityName != null ? other.activityName.equals(this.activityName) : this.activityName == null) &&
                    (other.packageName != null ? other.packageName.equals(this.packageName) : this.packageName == null);
        }

        @Override
        public int hashCode() {
            // This uses the same fields as equals(). A null field contributes 0.
            return (activityName != null ? activityName.hashCode() : 0) * 31 + (packageName != null ? packageName.hashCode() : 0);
        }
    }

    /**
     * A replacement for {@link Folder}.
     */
    public static class FolderKey implements Key {
        /**
         * A folder is identified only by its uniqueId.
         */
        private final long folderUid;

        private FolderKey(final Folder f) {
            folderUid = f.uniqueId.longValue();
        }

        public static FolderKey fromFolder(final Folder f) {
            Objects.requireNonNull(f);
            return new FolderKey(f);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof FolderKey)) {
                return false;
            }

            final FolderKey folderKey = (FolderKey) o;

            return folderUid == folderKey.folderUid;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int the same way Long.hashCode does.
            return (int) (folderUid ^ (folderUid >>> 32));
        }
    }

    /**
     * A replacement for {@link LauncherShortcutInfo}.
     */
    public static class ShortcutKey implements Key {
        private final String shortcutId;
        private final String packageName;

        private ShortcutKey(final LauncherShortcutInfo ls) {
            shortcutId = ls.getUniqueId();
            packageName = ls.getPackageName();
        }

        public static ShortcutKey fromShortcut(final LauncherShortcutInfo ls) {
            Objects.requireNonNull(ls);
            return new ShortcutKey(ls);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ShortcutKey)) {
                return false;
            }

            final ShortcutKey that = (ShortcutKey) o;

            // The key uses the shortcut id plus the package, so the same id in two packages gives
            // two distinct keys.
            if (shortcutId != null ? !shortcutId.equals(that.shortcutId) : that.shortcutId != null) {
                return false;
            }
            return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;
        }

        @Override
        public int hashCode() {
            int result = packageName != null ? packageName.hashCode() : 0;
            result = 31 * result + (shortcutId != null ? shortcutId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Callback that converts icons to Bitmaps and saves them to disk.
     */
    public interface IconUpdater {
        /**
         * Called from loadIcons, on the same thread, only when at least one collection is
         * non-empty. The other may be an immutable empty collection.
         */
        void update(Map<App, ActivityInfo> appsToProcess, Collection<LauncherShortcutInfo> shortcutsToRender);
    }

}
