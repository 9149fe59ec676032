package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SystemProperties;
import com.amazon.firelauncher.BackupAgent;
import com.amazon.firelauncher.appsgrid.CollectionUtils;
import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.db.AppMetadata;
import com.amazon.firelauncher.appsgrid.db.FolderDao;
import com.amazon.firelauncher.appsgrid.db.FolderMetadata;
import com.amazon.firelauncher.appsgrid.db.ItemLinkDao;
import com.amazon.firelauncher.appsgrid.db.ItemLinkMetadata;
import com.amazon.firelauncher.appsgrid.db.ShortcutDao;
import com.amazon.firelauncher.appsgrid.db.ShortcutMetadata;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;
import com.amazon.firelauncher.appsgrid.db.orm.Optional;
import com.amazon.firelauncher.appsgrid.db.orm.TableMetadata;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.ItemLink;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manages the folders in the Apps Grid, including the contents of the grid (i.e., in the main
 * folder) and the database representation of the grid. Some database writes are performed
 * synchronously, others on an asynchronous worker.
 * <p>
 * With some exceptions, all the APIs relating to items in the Apps Grid are found in this class.
 * <p>
 * All operations that update the in-memory model must be guarded by a {@link ReadWriteLock}.
 */
public class FolderManager {
    private static final String TAG = FireLog.getTag(FolderManager.class);
    private final DbHelper dbHelper;
    /**
     * Serializes the database transactions started by the synchronous methods of this class. Being
     * a monitor it is reentrant, so initFromDb can hold it while populateGrid takes it again.
     */
    private final Object dbSync = new Object();
    /**
     * Guards the in-memory folder tree. The fair lock hands it to waiting threads in arrival
     * order, so a steady stream of readers cannot starve a writer. It is reentrant: a thread
     * holding the write lock may call getFolder, getGridApps or checkAndPrune, which take the read
     * or write lock again.
     */
    private final ReadWriteLock gridLock = new ReentrantReadWriteLock(true);
    private final DbOpenHelper dbOpenHelper;
    private final AppDao appDao;
    private final FolderDao folderDao;
    private final ShortcutDao shortcutDao;
    private final ItemLinkDao linkDao;
    private final ExecutorService asyncWorker;
    /**
     * The main folder is the root of the in-memory tree and uses database id -1. The code writes
     * every top-level link with container -1, so changing this id would orphan every top-level
     * link already stored.
     */
    private final Folder mainFolder = new Folder(-1L, "Apps Grid", "apps_grid.png",
            new Folder.FolderId(-1L));
    private final FolderUniqueIdMapper folderUniqueIdMapper = new FolderUniqueIdMapper();
    private AppManager.AppComparator systemAppComparator;
    private final Context context;
    private final MetricReporter metricReporter;
    private final String appVersion;

    public FolderManager(final DbOpenHelper dbOpenHelper, final ExecutorService asyncWorker,
            final AppManager.AppComparator systemAppComparator, final Context context) {
        this.dbOpenHelper = dbOpenHelper;
        this.asyncWorker = asyncWorker;
        this.systemAppComparator = systemAppComparator;
        // The application context is kept, so this long-lived manager does not hold on to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.metricReporter = MetricReporterProvider.getMetricReporter(context);
        this.appDao = new AppDao(this.dbOpenHelper);
        this.shortcutDao = new ShortcutDao(this.dbOpenHelper);
        this.folderDao = new FolderDao(this.dbOpenHelper);
        this.linkDao = new ItemLinkDao(this.dbOpenHelper);
        this.dbHelper = new DbHelper(this.dbOpenHelper, this.appDao, this.shortcutDao, this.linkDao);
        this.appVersion = RuntimeUtils.getAppVersionName(this.context);
    }

    /**
     * Initializes the folder structure by loading up the folders from the database.
     */
    public void initFromDb() {
        // The grid is cleared and reloaded under dbSync, so no transaction from this class
        // interleaves with the load.
        synchronized (dbSync) {
            clearGrid();
            Collection<App> apps = appDao.loadAll();
            Collection<LauncherShortcutInfo> lsis = shortcutDao.loadAll();
            populateGrid(App.buildDatabaseIdMap(apps),
                    LauncherShortcutInfo.buildDatabaseIdMap(lsis));
        }
    }

    DbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Removes all links and folders from the database, and then recreates the grid from the
     * in-memory apps and shortcuts, with the apps re-sorted.
     */
    void resetGrid() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "resetGrid");
        }
        final List<App> memApps;
        final List<LauncherShortcutInfo> memShortcuts;

        final Lock writeLock = gridLock.writeLock();
        writeLock.lock();
        try {
            // Copy the current in-memory list for reference
            memApps = new ArrayList<>(getGridApps());
            memShortcuts = new ArrayList<>(getGridShortcuts());

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Current memApps before sort: " + memApps);
            }
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Current memShortcuts before reset: " + memShortcuts);
            }

            // Re-sort the apps according to the current system app comparator
            Collections.sort(memApps, systemAppComparator);

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Clear main folder and re-add sorted apps: " + memApps);
            }
            // The grid is flattened: all sub-folders are discarded and the main folder becomes
            // every app in comparator order, followed by every shortcut.
            mainFolder.items.clear();
            mainFolder.items.addAll(memApps);
            mainFolder.items.addAll(memShortcuts);
        } finally {
            writeLock.unlock();
        }

        synchronized (dbSync) {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "beginTransaction:resetGrid");
            }
            GridItem obscurableItem = null;
            int itemPos = 0;
            // Links are deleted before folders, and the main folder row is saved again right away.
            // Every new link then has a container row to point at.
            try {
                // Kill and recreate a database with an empty main folder.
                linkDao.deleteAll(db);
                folderDao.deleteAll(db);
                folderDao.save(db, mainFolder);

                // The write order is apps, then shortcuts
                if (mainFolder.databaseId == null) {
                    throw new IllegalStateException(
                            "The main folder has a null database id when trying to reset grid");
                }
                for (final App memApp : memApps) {
                    obscurableItem = memApp;
                    if (memApp.databaseId == null) {
                        throw new IllegalStateException(String.format(
                                "The app %s has a null database id when trying to reset grid",
                                memApp.appId));
                    }
                    // Positions run on across both loops. With three apps and two shortcuts, the
                    // apps get 0 to 2 and the shortcuts 3 and 4, matching the in-memory order set
                    // above.
                    linkDao.save(db, new ItemLink(mainFolder.databaseId, 1,
                            memApp.databaseId, itemPos));
                    itemPos++;
                }

                for (final LauncherShortcutInfo memShortcut : memShortcuts) {
                    obscurableItem = memShortcut;
                    if (memShortcut.databaseId == null) {
                        throw new IllegalStateException(String.format(
                                "The shortcut %s has a null database id when trying to reset grid",
                                memShortcut.getId()));
                    }
                    linkDao.save(db, new ItemLink(mainFolder.databaseId,
                            3, memShortcut.databaseId, itemPos));
                    itemPos++;
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                logDiagnosticsForGridItemException("LAUNCHER-23622",
                        "resetGrid", obscurableItem, itemPos, ex);

                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Deleting db");
                }
                // After any failure the database file is deleted and the exception is rethrown.
                // The in-memory grid set above is left as it is.
                if (!dbOpenHelper.deleteDatabaseFile()) {
                    Log.wtf(TAG, "Error deleting database.");
                }

                throw ex;
            } finally {
                // endTransaction is only called while the database is still open, since the file
                // may have just been deleted in the catch block.
                if (db.isOpen()) {
                    db.endTransaction();
                }
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "endTransaction:resetGrid");
                }
            }

        }
    }

    protected void reportErrorMetric(final Exception ex,
            final String op) {
        // The status is the exception's simple class name. The app version is added as target only
        // when it is known.
        EventMetric metric = new EventMetric(MetricsComponent.APPSGRID.toString(), op).addStatus(ex.getClass().getSimpleName());
        if (appVersion != null) {
            metric.addTarget(appVersion);
        }

        try {
            metricReporter.record(metric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Create system folder containing given apps (srcApps) if present. The system folder will always be added at the position of
     * the first app inside the srcApps parameter.
     *
     * @param containerId the id of the container where srcApps are located.
     * @param srcApps a list of app that need to be added to systemFolder.
     * @param systemFolder the system folder that needs to be created. Must be non-null.
     * @return true if the system folder created else false.
     */
    public boolean makeSystemFolderInOneTransaction(final Folder.FolderId containerId,
                                                    final List<App> srcApps,
                                                    final Folder systemFolder) {
        // Nothing is created without at least one app, since the first app fixes where the folder
        // goes.
        if (srcApps == null || srcApps.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "srcApps is null or empty.");
            }
            return false;
        }
        // The first app fixes where the new folder goes, both in memory and in the database.
        final App appAtSamePos = srcApps.get(0);

        final Lock writeLock = gridLock.writeLock();

        final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        writeLock.lock();
        db.beginTransaction();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "beginTransaction:makeSystemFolderInOneTransaction");
        }

        try {
            Folder container = getFolder(containerId);
            // A container that cannot be found creates nothing. The transaction then ends without
            // being marked successful.
            if (container == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Trying to create folder for null containerId.");
                }
                return false;
            }

            Optional<ItemLink> appAtPosLinkOpt = linkDao.findByItemId(db, container.databaseId,
                    1, appAtSamePos.databaseId);

            // Without a stored link for the first app there is no position to copy, so the folder
            // is not created.
            if (!appAtPosLinkOpt.hasValue) {
                RuntimeUtils
                        .warnOrDie(TAG, "Expected to find app link " + appAtSamePos.databaseId);
                return false;
            }

            // The index is read before the folder is linked. The folder is appended at the end of
            // the main folder and then moved to the first app's stored position.
            int pos = container.items.indexOf(appAtSamePos);
            int systemFolderPos = addFolderToGrid(db, systemFolder);
            // Update the position.
            linkDao.moveItemInFolder(db, container.databaseId,
                    systemFolderPos, appAtPosLinkOpt.value.position);
            // Insert db entries for systemFolder items
            moveAppsToFolderInDatabase(db, container, srcApps, systemFolder);
            db.setTransactionSuccessful();

            // Memory is changed only after the transaction is marked successful. An exception
            // above leaves the in-memory grid untouched while the transaction rolls back in the
            // finally block.
            container.items.add(pos, systemFolder);
            moveAppsToFolderInMemory(container, srcApps, systemFolder);
        } catch (Exception ex) {
            RuntimeUtils.warnOrDie(TAG, "Fail to make system folder", ex);
            return false;
        } finally {
            writeLock.unlock();
            db.endTransaction();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "endTransaction:makeSystemFolderInOneTransaction");
            }
        }

        return true;
    }

    /**
     * Moves the apps in srcApp to the destFolder in the database.
     *
     * @param db the database to write to.
     * @param srcFolder the srcFolder where the apps belong to currently.
     * @param srcApps the apps to be moved.
     * @param destFolder the destFolder where srcApps are going to be moved to.
     *
     */
    private void moveAppsToFolderInDatabase(final SQLiteDatabase db, final Folder srcFolder,
                                            final List<App> srcApps, final Folder destFolder) {
        Objects.requireNonNull(srcFolder, "moveAppsToFolderInDatabase(): srcFolder is null.");
        Objects.requireNonNull(destFolder, "moveAppsToFolderInDatabase(): destFolder is null.");
        if (srcApps == null || srcApps.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "moveAppsToFolderInDatabase(): srcApps is null or empty.");
            }
            return;
        }

        for (App srcApp : srcApps) {
            if (srcApp.databaseId == null) {
                throw new IllegalStateException(String.format(
                        "The app %s has a null database id when trying to make system folder",
                        srcApp.appId));
            }
            long containerId = destFolder.databaseId;
            // Each app goes after the current last item of the destination, so the apps keep their
            // srcApps order. Example: if the highest position is 7, the next app gets 8.
            int pos = linkDao.maxPositionForContainer(db, containerId) + 1;
            linkDao.moveItemToFolder(db, srcFolder.databaseId, srcApp.getItemType(),
                    srcApp.databaseId, containerId, pos);

            // delete empty src folder from database.
            if (srcFolder.databaseId != -1L &&
                    linkDao.findByContainerId(srcFolder.databaseId).isEmpty()) {
                // first delete folder link.
                linkDao.findAndDelete(db,
                        -1L, 2,
                        srcFolder.databaseId);
                folderDao.delete(db, srcFolder.databaseId);

            }
        }
    }

    /**
     * Moves the apps in srcApp to the destFolder in memory.
     *
     * @param srcFolder the srcFolder where the apps belong to currently.
     * @param srcApps the apps to be moved.
     * @param destFolder the destFolder where srcApps are going to be moved to.
     */
    private void moveAppsToFolderInMemory(final Folder srcFolder,
                                          final List<App> srcApps, final Folder destFolder) {
        Objects.requireNonNull(srcFolder, "moveAppsToFolderInMemory(): srcFolder is null.");
        Objects.requireNonNull(destFolder, "moveAppsToFolderInMemory(): destFolder is null.");
        if (srcApps == null || srcApps.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "moveAppsToFolderInMemory(): srcApps is null or empty.");
            }
            return;
        }

        for (App srcApp : srcApps) {
            if (srcApp.databaseId == null) {
                throw new IllegalStateException(String.format(
                        "The app %s has a null database id when trying to make system folder",
                        srcApp.appId));
            }

            // An app not found in the source folder is not added to the destination. This keeps an
            // app from appearing in two places.
            if (srcFolder.items.remove(srcApp)) {
                destFolder.items.add(srcApp);

                // if the src folder is empty, we need to remove it from the main folder.
                if (srcFolder.uniqueId != mainFolder.uniqueId &&
                        srcFolder.items.isEmpty() && mainFolder.items.remove(srcFolder) &&
                        FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Remove " + srcFolder +" from main folder");
                }
            }
        }
    }

    /**
     * Add items to folderId associated with {@link Folder.FolderId}. Items found in other folders
     * are removed from those folders first, and folders left empty are pruned.
     * The apps and shortcuts will be added in the order they show up in the list and in that
     * order, as long as they are not already present inside the folder.
     *
     * @param apps a list of apps that need to be added to the folder
     * @param shortcuts a list of shortcuts that need to be added to the folder
     * @param folderId the folderId in which to add the apps and shortcuts.
     */
    public void addItemsToFolder(final List<App> apps, final List<LauncherShortcutInfo> shortcuts,
            final Folder.FolderId folderId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "addItemsToFolder apps: " + apps + ", shortcuts: " + shortcuts
                    + ", folderId: " + folderId);
        }

        // All the apps and shortcuts requested to be added.
        final List<GridItem> allItems = new ArrayList<>(apps);
        allItems.addAll(shortcuts);

        // The newly added grid items. Needs not contain (duplicate) items that were already in the
        // folder.
        Collection<GridItem> items = Collections.emptyList();
        // A collection of folders that may need to be removed or hidden.
        List<Folder> foldersToRemove = new LinkedList<>();
        final Lock writeLock = gridLock.writeLock();
        Folder folder;
        writeLock.lock();
        try {
            folder = getFolder(folderId);
            if (folder == null) {
                return;
            }

            // Each requested item is first taken out of every other folder that holds it, and
            // folders left empty are pruned. This keeps an item in only one folder.
            if (!allItems.isEmpty()) {
                for (GridItem item : allItems) {
                    Collection<Folder> foldersContainingItem = getFoldersContainingItem(item);
                    if (!foldersContainingItem.isEmpty()) {
                        for (Folder folderContainingItem : foldersContainingItem) {
                            if (!folderContainingItem.uniqueId.equals(folderId)) {
                                removeItemFromFolder(item, folderContainingItem.uniqueId);
                                Optional<Folder> maybeFolderToRemove = checkAndPrune(folderContainingItem.uniqueId);
                                if (maybeFolderToRemove.hasValue) {
                                    foldersToRemove.add(maybeFolderToRemove.value);
                                }
                            }
                        }
                    }
                }

                // Compare with the existing folder. We only store items that were not already in the
                // folder.
                items = new LinkedList<>(allItems);
                // Only items not already in the target folder are appended, compared by equals.
                // Re-adding an existing item leaves its position unchanged.
                items.removeAll(folder.getApps());
                items.removeAll(folder.getShortcuts());

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Added " + items + " to folder: " + folder);
                }
                folder.items.addAll(items);
            }
        } finally {
            writeLock.unlock();
        }

        synchronized (dbSync) {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "beginTransaction:addItemsToFolder");
            }

            final long containerId = folder.databaseId;
            boolean committed = false;
            try {
                // Remove or hide the pruned folders first.
                removeOrHideFoldersFromDatabaseInTransaction(db, foldersToRemove);

                for (GridItem item : items) {
                    // id of an already existing database row, set only after a constraint conflict
                    Long itemId = null;
                    // id of a newly inserted database row
                    Long savedItemId = null;
                    // The id is cleared so the save below inserts a new row. On a constraint
                    // conflict the id of the existing row with the same identity is used instead,
                    // and an item that can be neither inserted nor found gets no link.
                    item.databaseId = null;
                    if (item instanceof App) {
                        final App app = (App) item;
                        try {
                            savedItemId = appDao.save(db, app);
                        } catch (SQLiteConstraintException ex) {
                            if (FireLog.isLoggable(TAG, Log.WARN)) {
                                FireLog.w(TAG, "Constraint exception while inserting app: "
                                        + app.getSimpleToString(), ex);
                            }
                            final Optional<App> maybeExistingApp =
                                    appDao.findByPackageAndActivityName(db, app.packageName,
                                            app.activityName);
                            if (maybeExistingApp.hasValue) {
                                // Reuse the existing database row for this app.
                                itemId = maybeExistingApp.value.databaseId;
                                app.databaseId = itemId;
                            } else {
                                // The app could neither be inserted nor found, so skip it.
                                continue;
                            }
                        }
                    } else if (item instanceof LauncherShortcutInfo) {
                        final LauncherShortcutInfo shortcut = (LauncherShortcutInfo) item;
                        try {
                            savedItemId = shortcutDao.save(db, shortcut);
                        } catch (SQLiteConstraintException ex) {
                            if (FireLog.isLoggable(TAG, Log.WARN)) {
                                FireLog.w(TAG,
                                        "Constraint exception while inserting shortcut: " +
                                                shortcut.getSimpleToString(), ex);
                            }
                            final Optional<LauncherShortcutInfo> maybeExistingShortcut =
                                    shortcutDao.findByShortcutId(db,
                                            (LauncherShortcutInfo.ShortcutId) shortcut.getId());
                            if (maybeExistingShortcut.hasValue) {
                                // Reuse the existing database row for this shortcut.
                                itemId = maybeExistingShortcut.value.databaseId;
                                shortcut.databaseId = itemId;
                            } else {
                                // The shortcut could neither be inserted nor found, so skip it.
                                continue;
                            }
                        }
                    }

                    // Each item is linked after the current last position of the folder, so items
                    // keep the order of the request.
                    int pos = linkDao.maxPositionForContainer(db, containerId) + 1;
                    ItemLink itemLink;

                    if (itemId != null) {
                        // if there is already an entry for this item in another folder, remove it.
                        final Optional<ItemLink> currentItemLink;
                        if (item instanceof App) {
                            currentItemLink = linkDao.findOptionalByAppId(db, itemId);
                        } else {
                            currentItemLink = linkDao.findOptionalByShortcutId(db, itemId);
                        }

                        // A reused row may still be linked in another folder. That link is removed
                        // first, so the item ends up in only one container.
                        if (currentItemLink.hasValue &&
                                currentItemLink.value.containerId != folder.databaseId) {
                            linkDao.deleteAndUpdatePositions(db, currentItemLink.value);
                        }

                        itemLink = new ItemLink(containerId, item.getItemType(),
                                itemId, pos);
                    } else {
                        itemLink = new ItemLink(containerId, item.getItemType(),
                                savedItemId, pos);
                    }

                    try {
                        linkDao.save(db, itemLink);
                    } catch (SQLiteConstraintException ex) {
                        if (FireLog.isLoggable(TAG, Log.WARN)) {
                            FireLog.w(TAG, "Constraint exception while inserting link: " + itemLink, ex);
                        }
                        // Delete any existing link for this item, then insert the link at the end
                        // of the folder.
                        final Optional<ItemLink> conflictingLink =
                                item instanceof App
                                        ? linkDao.findOptionalByAppId(db, item.databaseId)
                                        : linkDao.findOptionalByShortcutId(db, item.databaseId);
                        if (conflictingLink.hasValue) {
                            if (FireLog.isLoggable(TAG, Log.WARN)) {
                                FireLog.w(TAG, "Found and deleting existing link: " + conflictingLink.value);
                            }
                            linkDao.deleteAndUpdatePositions(db, conflictingLink.value);
                        }

                        itemLink.position = linkDao.maxPositionForContainer(db, containerId) + 1;
                        linkDao.saveWithIgnoreOnConflict(db, itemLink);
                    }
                }
                db.setTransactionSuccessful();
                committed = true;
            } catch (SQLiteException ex) {
                RuntimeUtils.warnOrDie(TAG, "Could not add items to folder", ex);
            } finally {
                db.endTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "endTransaction:addItemsToFolder");
                }
                if (!committed) {
                    // The items added in memory above are taken out again, as their links were
                    // not stored.
                    writeLock.lock();
                    try {
                        folder.items.removeAll(items);
                    } finally {
                        writeLock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Marks the supplied collection of apps and shortcuts as hidden, if present, from the database.
     * <p>
     * Additionally, updates any folder direct containers of the hidden items.
     *
     * @return a Collection of Folders whose underlying list of items have been touched, because
     * either the removed apps were inside them directly, or they are the direct container of a folder
     * which was marked hidden.
     */
    Collection<Folder> hideAppsAndShortcuts(Collection<App> apps,
            Collection<LauncherShortcutInfo> shortcuts) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "hideAppsAndShortcuts: Apps: " + App.buildAppIdMap(apps).keySet()
                    + " Shortcuts: "
                    + LauncherShortcutInfo.buildShortcutIdMap(shortcuts).keySet());
        }

        // Null lists are treated as empty. Only the log line above runs before this.
        if (apps == null) {
            apps = Collections.emptyList();
        }
        if (shortcuts == null) {
            shortcuts = Collections.emptyList();
        }

        final Lock writeLock = gridLock.writeLock();
        final Collection<Folder> containersWithRemovedItems;
        final Collection<Folder> containersSuitableForRemoval = new LinkedHashSet<>();

        writeLock.lock();
        try {
            containersWithRemovedItems = removeItemsFromMemory(apps, shortcuts);

            // Folders that should be cleaned up iff the apps/shortcuts above were the only items
            // in said folders.
            for (Folder folder : containersWithRemovedItems) {
                // A folder counts for hiding only if the removed items were all it held.
                if (folder.items.isEmpty()) {
                    containersSuitableForRemoval.add(folder);
                }
            }
            containersWithRemovedItems.addAll(hideFolders(containersSuitableForRemoval));
        } finally {
            writeLock.unlock();
        }

        synchronized (dbSync) {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "beginTransaction:hideAppsAndShortcuts");
                }
                hideAppLinks(db, apps);
                hideShortcutLinks(db, shortcuts);
                // These are the links whose item is an emptied folder, so the folder disappears
                // from its container but its row stays.
                hideFolderLinks(db, containersSuitableForRemoval);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "endTransaction:hideAppsAndShortcuts");
                }
            }
        }
        return containersWithRemovedItems;
    }

    private void hideAppLinks(final SQLiteDatabase db, final Collection<App> apps) {
        for (final App app : apps) {
            final Collection<ItemLink> appLinks = linkDao.findByAppId(db, app.databaseId);
            hideLinks(db, appLinks);
        }
    }

    private void hideShortcutLinks(final SQLiteDatabase db,
            final Collection<LauncherShortcutInfo> shortcuts) {
        for (final LauncherShortcutInfo shortcutInfo : shortcuts) {
            final Collection<ItemLink> shortcutLinks =
                    linkDao.findByShortcutId(db, shortcutInfo.databaseId);
            hideLinks(db, shortcutLinks);
        }
    }

    private void hideFolderLinks(final SQLiteDatabase db, final Collection<Folder> hiddenFolders) {
        for (final Folder folder : hiddenFolders) {
            final Collection<ItemLink> folderLinks = linkDao.findByFolderId(db, folder.databaseId);
            hideLinks(db, folderLinks);
        }
    }

    private void hideLinks(final SQLiteDatabase db, final Collection<ItemLink> links) {
        for (ItemLink link : links) {
            // A link already hidden is reported and not rewritten.
            if (!link.isHidden) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "hiding link from " + link.containerId + " to " + link.itemId +
                            " @ " + link.position);
                }
                link.isHidden = true;
                linkDao.update(db, link);
            } else {
                RuntimeUtils.warnOrDie(TAG, "did not expect link " + link + " to be hidden");
            }
        }
    }

    /**
     * Removes the collection of supplied folders, as well as their empty child folders, from the
     * in-memory structure, but does NOT touch their database entries.
     *
     * @param containersSuitableForRemoval the Folders which may be removed
     * @return the set of containers from which folders were removed.
     */
    private Set<Folder> hideFolders(final Collection<Folder> containersSuitableForRemoval) {
        final Set<Folder.FolderId> folderIdsSuitableForRemoval =
                new HashSet<>(CollectionUtils.map(containersSuitableForRemoval, folderUniqueIdMapper));
        return hideSubFolders(mainFolder, folderIdsSuitableForRemoval);
    }

    /**
     * Recursively removes the empty sub-folders of the container whose ids are in
     * {@code folderIdsSuitableForRemoval}.
     *
     * @param container             the container
     * @param folderIdsSuitableForRemoval sub-folders of that container that could be hidden
     * @return the containers, at any depth, from which folders were removed.
     */
    private Set<Folder> hideSubFolders(
            final Folder container, final Collection<Folder.FolderId> folderIdsSuitableForRemoval) {
        final Set<Folder> changedContainers = new LinkedHashSet<>();
        final List<GridItem> toRemoveFromContainer = new ArrayList<>(container.items.size());
        for (GridItem item : container.items) {
            if (item instanceof Folder) {
                final Folder folder = (Folder) item;
                // Only candidate folders are descended into. A candidate is removed from its
                // container only if it is empty after its own candidates were removed.
                if (folderIdsSuitableForRemoval.contains(folder.uniqueId)) {
                    changedContainers.addAll(hideSubFolders(folder, folderIdsSuitableForRemoval));
                    if (folder.items.isEmpty()) {
                        toRemoveFromContainer.add(item);
                        changedContainers.add(container);
                    }
                }
            }
        }
        container.items.removeAll(toRemoveFromContainer);
        return changedContainers;
    }

    /**
     * Displays any GridItems that are hidden from the provided lists of apps and shortcuts. In
     * particular,
     * <p><ul>
     * <li> for each app in the list, the row will be unhidden
     * <li> if the app does not exist in the db, nothing will be done
     * <li> if the app exists in the db, all rows pertaining to the app id will be updated with
     * values from the app object
     * </ul></p>
     * <p>
     * Shortcuts are even more straightforward, such that for all visible shortcuts in the App db,
     * the corresponding row in the db will be unhidden or do nothing if the shortcut does not
     * exist in the db.
     *
     * @param apps apps to show if present in the db and hidden
     * @param shortcuts shortcuts to show if present in db and hidden
     * @return all items which were manually hidden and changed to visible
     */
    Collection<GridItem> showAnyHiddenGridItems(
            Collection<App> apps, Collection<LauncherShortcutInfo> shortcuts) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "showAnyHiddenGridItems: Apps: " + App.buildAppIdMap(apps).keySet()
                    + " Shortcuts: "
                    + LauncherShortcutInfo.buildShortcutIdMap(shortcuts).keySet());
        }

        if (apps == null) {
            apps = Collections.emptyList();
        }
        if (shortcuts == null) {
            shortcuts = Collections.emptyList();
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "showing " + apps.size() + " apps if hidden and " +
                    shortcuts.size() + " shortcuts if hidden");
        }

        final Lock writeLock = gridLock.writeLock();

        final Collection<GridItem> changedItems = new LinkedHashSet<>();
        final Set<Folder.FolderId> foldersToReloadIds = new LinkedHashSet<>();
        synchronized (dbSync) {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "beginTransaction:showAnyHiddenGridItems");
                }
                for (App app : apps) {
                    final Set<Folder> changedFolders = showAndUpdateAppIfHidden(db, app);
                    if (!changedFolders.isEmpty()) {
                        // app db item was changed.
                        changedItems.add(app);
                        changedItems.addAll(changedFolders);
                        foldersToReloadIds.addAll(
                                CollectionUtils.map(changedFolders, folderUniqueIdMapper));
                    }
                }
                for (LauncherShortcutInfo shortcut : shortcuts) {
                    final Set<Folder> changedFolders = showAndUpdateShortcutIfHidden(db, shortcut);
                    if (!changedFolders.isEmpty()) {
                        // shortcut db item was changed.
                        changedItems.add(shortcut);
                        changedItems.addAll(changedFolders);
                        foldersToReloadIds.addAll(
                                CollectionUtils.map(changedFolders, folderUniqueIdMapper));
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "endTransaction:showAnyHiddenGridItems");
                }
            }

            // The reload runs while dbSync is still held. No other transaction from this class can
            // change the rows between the show updates above and the reload.
            writeLock.lock();
            try {
                // Folders named in foldersToReloadIds get their whole item list rebuilt from the
                // database. This is how items just unhidden become visible in memory.
                changedItems.addAll(reloadFolderItems(db, foldersToReloadIds));
            } finally {
                writeLock.unlock();
            }

        }
        return changedItems;
    }

    /**
     * Goes through all visible folders, and begins by reloading items from the provided list. For
     * each reloaded folder, it will also queue up the same check for each subfolder.
     *
     * @param foldersToReload a mutable list of folders to reload first.
     * @return a set of all folders which were reloaded entirely, including folders from
     * {@code foldersToReload}
     */
    private Set<Folder> reloadFolderItems(final SQLiteDatabase db,
            /* modifiable */ final Set<Folder.FolderId> foldersToReload) {
        if (foldersToReload.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                // With nothing to reload, nothing is walked and an empty set is returned.
                FireLog.i(TAG, "No folders to reload");
            }
            return Collections.emptySet();
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "reloading main folder");
        }
        return reloadFolderItems(db, mainFolder, foldersToReload);
    }

    private Set<Folder> reloadFolderItems(final SQLiteDatabase db, final Folder folder,
            final Set<Folder.FolderId> foldersToReload) {
        final Set<Folder> reloadedFolders = new LinkedHashSet<>();

        // A reloaded folder's sub-folders are added to the mutable set before recursing, so the
        // whole subtree below a reloaded folder is rebuilt as well. The loop walks the freshly
        // loaded items, so the sub-folders visited are the ones now in the list.
        final boolean reloadThisFolder = foldersToReload.contains(folder.uniqueId);
        if (reloadThisFolder) {
            final List<GridItem> dbItems = dbHelper.loadFolderItemsSortedByPosition(db, folder);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "reloading folder " + folder + " with db items: " + dbItems);
            }
            folder.items.clear();
            folder.items.addAll(dbItems);
            reloadedFolders.add(folder);
        }
        for (GridItem item : folder.items) {
            if (item instanceof Folder) {
                Folder subFolder = (Folder) item;
                if (reloadThisFolder) {
                    foldersToReload.add(subFolder.uniqueId);
                }
                reloadedFolders.addAll(reloadFolderItems(db, subFolder, foldersToReload));
            }
        }

        return reloadedFolders;
    }

    /**
     * Finds the app via the database entry for the supplied app, which does NOT need to have a
     * database id stored.
     * <p>If the row is not found, this method silently ignores the request.
     * <p>If the row is found and is marked as hidden, it will update the row to be visible.
     *
     * @param db the database for updating if the row is found.
     * @param app the instance to find, where the package/activity name is used to do the lookup
     * @return the list of folders that was changed as a result of updating this row
     */
    private Set<Folder> showAndUpdateAppIfHidden(final SQLiteDatabase db, final App app) {
        final Optional<App> maybeExistingApp =
                appDao.findByPackageAndActivityName(db, app.packageName, app.activityName);
        if (!maybeExistingApp.hasValue) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "app " + app.appId + " not in the db");
            }
            return Collections.emptySet();
        }

        final App existingApp = maybeExistingApp.value;

        final Set<Folder> changedFolders = new LinkedHashSet<>();
        boolean appChanged = false;

        // As for shortcuts, links come from the stored row's id. Each shown link also shows its
        // container chain.
        final Collection<ItemLink> existingLinks = linkDao.findByAppId(existingApp.databaseId);
        for (final ItemLink link : existingLinks) {
            if (link.isHidden) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "showing hidden app " + link.itemId + " in " + link.containerId +
                            " @ " + link.position);
                }
                appChanged = true;
                link.isHidden = false;
                linkDao.update(db, link);
                changedFolders.addAll(showFolderIfHidden(db, link.containerId));
            }
        }

        // sync with the db instance so as to retain and send back the database id
        app.databaseId = existingApp.databaseId;
        // since app passed in is not necessarily same instance as the one in db
        if (appChanged) {
            appDao.update(db, app);
        }
        return changedFolders;
    }

    /**
     * Finds the shortcut via the database entry for the supplied shortcut, which does NOT need to have a
     * database id stored.
     * <p>If the row is not found, this method silently ignores the request.
     * <p>If the row is found and is marked as hidden, it will update the row to be visible.
     *
     * @param db the database for updating if the row is found.
     * @param shortcut the instance to find, where the shortcut id is used to perform the lookup
     * @return the list of folders that were modified in updating the row
     */
    private Set<Folder> showAndUpdateShortcutIfHidden(
            final SQLiteDatabase db,
            final LauncherShortcutInfo shortcut) {
        final Optional<LauncherShortcutInfo> maybeExistingShortcut =
                shortcutDao.findByShortcutId(db, (LauncherShortcutInfo.ShortcutId) shortcut.getId());
        if (!maybeExistingShortcut.hasValue) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Shortcut " + shortcut.getId() + " not in the db");
            }
            return Collections.emptySet();
        }

        final LauncherShortcutInfo existingShortcut = maybeExistingShortcut.value;

        final Set<Folder> changedFolders = new LinkedHashSet<>();
        boolean shortcutChanged = false;

        // Links are looked up by the stored row's id, not the caller's, which may have none yet.
        final Collection<ItemLink> existingLinks =
                linkDao.findByShortcutId(existingShortcut.databaseId);
        for (final ItemLink link : existingLinks) {
            if (link.isHidden) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "showing hidden shortcut " + link.itemId + " in " + link.containerId +
                            " @ " + link.position);
                }
                shortcutChanged = true;
                link.isHidden = false;
                linkDao.update(db, link);
                changedFolders.addAll(showFolderIfHidden(db, link.containerId));
            }
        }

        // sync with the db instance so as to retain and send back the database id
        shortcut.databaseId = existingShortcut.databaseId;
        // since shortcut info passed in is not necessarily same instance as the one in db
        if (shortcutChanged) {
            shortcutDao.update(db, shortcut);
        }
        return changedFolders;
    }

    /**
     * Displays this folder if it exists in the db and is hidden, recursing through the
     * containers of any hidden link to this folder.
     *
     * @param db the database reference
     * @param folderId the folder to show
     * @return the set of folders whose rows were updated
     */
    private Set<Folder> showFolderIfHidden(final SQLiteDatabase db, final long folderId) {
        final Optional<Folder> maybeFolder = folderDao.findById(db, folderId);
        if (!maybeFolder.hasValue) {
            // Every container of a hidden link must still have a folder row. That is why
            // removeOrHideFoldersFromDatabaseInTransaction hides, rather than deletes, a folder
            // that still holds hidden items.
            RuntimeUtils.warnOrDie(TAG, "Expected folder " + folderId + " to be in the DB");
            return Collections.emptySet();
        }

        final Folder folder = maybeFolder.value;

        final Set<Folder> changedFolders = new LinkedHashSet<>();
        changedFolders.add(folder);
        // links to this folder from its containers
        final Collection<ItemLink> plinks = linkDao.findByFolderId(db, folderId);
        if (plinks.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "folder " + folderId + " has no parents");
            }
        } else {
            for (final ItemLink plink : plinks) {
                if (plink.isHidden) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "showing hidden folder " + plink.itemId + " in " +
                                plink.containerId + " @ " + plink.position);
                    }
                    plink.isHidden = false;
                    linkDao.update(db, plink);
                    changedFolders.addAll(showFolderIfHidden(db, plink.containerId));
                }
            }
        }

        return changedFolders;
    }

    /**
     * Adds app and shortcut items to the main folder of the grid. Items found in other folders
     * are removed from those folders first.
     * The apps and shortcuts will be added in the order they show up in the list and in that order.
     *
     * @param apps a list of apps that need to be added to the folder
     * @param shortcuts a list of shortcuts that need to be added to the folder
     */
    public void addItemsToGrid(final List<App> apps, final List<LauncherShortcutInfo> shortcuts) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "addItemsToGrid: " + apps + shortcuts);
        }
        // Same rules as addItemsToFolder, with the main folder as the target.
        addItemsToFolder(apps, shortcuts, mainFolder.uniqueId);
    }

    /**
     * Inserts a set of new apps into the grid. The operation will ignore any request to
     * insert an app that already exists in the folder hierarchy.
     *
     * @param apps the app list that needs to be inserted.
     */
    void insertApps(final Collection<App> apps) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "insertApps: " + apps);
        }
        if (apps == null || apps.isEmpty()) {
            return;
        }

        final Lock writeLock = gridLock.writeLock();

        writeLock.lock();
        final SparseArray<App> posToAppDbMap;
        try {
            posToAppDbMap = new SparseArray<>();

            for (App app : apps) {
                // An app already anywhere in the tree is reported and left where it is. It is not
                // moved to its sorted slot.
                if (mainFolder.items.contains(app) || !getFoldersContainingItem(app).isEmpty()) {
                    RuntimeUtils.warnOrDie(TAG, "App " + app.getSimpleToString() + " already exists in memory");
                } else {
                    // The app is placed by the system comparator, not appended, so the main folder
                    // stays sorted for apps.
                    final int pos = getAppPos(app, mainFolder.items);
                    mainFolder.items.add(pos, app);
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Added " + app + " to main folder");
                    }
                }
            }

            // store the index in the in-memory structure with the apps in the database structure
            for (App app : apps) {
                // SparseArray iterates keys in ascending order. The database loop below therefore
                // inserts links lowest position first, each at the index the app holds in memory
                // after all insertions.
                posToAppDbMap.put(mainFolder.items.indexOf(app), app);
            }
        } finally {
            writeLock.unlock();
        }

        // Store each app in the database, linked to the main folder at its in-memory position.
        synchronized (dbSync) {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "beginTransaction:insertApps");
            }

            int currentItemPos = -1;
            App currentItem = null;
            try {
                for (int i = 0; i < posToAppDbMap.size(); i++) {
                    final int appDbPos = posToAppDbMap.keyAt(i);
                    final App app = posToAppDbMap.valueAt(i);
                    // A copy is taken before databaseId is cleared, so the diagnostics on failure
                    // show the app as it arrived.
                    currentItem = new App(app);
                    currentItemPos = appDbPos;

                    // The id is cleared so it comes only from this database. An existing row for
                    // the same package and activity is updated and reused; otherwise a new row is
                    // saved.
                    app.databaseId = null;
                    Optional<App> maybeApp =
                            appDao.findByPackageAndActivityName(db, app.packageName, app.activityName);
                    long appDbId;

                    if (!maybeApp.hasValue) {
                        appDbId = appDao.save(db, app);
                    } else {
                        Log.wtf(TAG, "App " + maybeApp.value.getSimpleToString() + " already exists in the DB");
                        app.databaseId = maybeApp.value.databaseId;
                        appDao.update(db, app);
                        appDbId = app.databaseId;
                    }

                    final Optional<ItemLink> maybeLink = linkDao.findOptionalByAppId(db, appDbId);
                    // New links always go into the main folder, at the app's index in memory.
                    final ItemLink link =
                            new ItemLink(-1L, 1,
                                    appDbId, appDbPos);
                    // An app that already has a link keeps it, so a repeated insert never creates
                    // a second link for the same app.
                    if (maybeLink.hasValue) {
                        FireLog.w(TAG, "ItemLink " + maybeLink.value + " already exists in the DB");
                    } else {
                        linkDao.insertAndUpdatePositions(db, link);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                logDiagnosticsForGridItemException("LAUNCHER-18073",
                        "insertApps", currentItem, currentItemPos, ex);
                throw ex;
            } finally {
                db.endTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "endTransaction:insertApps");
                }
            }
        }
    }

    /**
     * Sets the title of the folder associated with {@code folderId} both in-memory and in the
     * database.
     *
     * @param folderId {@link Folder.FolderId} of the folder to rename
     * @param title the new name of the folder
     */
    void setFolderTitle(final Folder.FolderId folderId, final String title) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "setFolderTitle folderId: " + folderId + ", title: '" + title + "'");
        }
        final Folder folder = getFolder(folderId);
        if (folder == null) {
            return;
        }

        folder.label = title;

        // The copy is queued so the worker writes the title as set now, even if the folder changes
        // before the task runs.
        final Folder toSave = new Folder(folder);
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs later on the worker, writing the copy taken above.
                folderDao.update(toSave);
            }
        });
    }

    private void removeOrHideFolderOnly(final Folder.FolderId folderId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "removeOrHideFolderOnly: " + folderId);
        }
        if (folderId == null) {
            return;
        }
        final Lock writeLock = gridLock.writeLock();
        writeLock.lock();
        try {
            final Folder folder = getFolder(folderId);
            if (folder == null) {
                return;
            }

            // Only the main folder's list is touched. The database rows are handled separately by
            // the caller.
            if (mainFolder.items.remove(folder) && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Remove " + folder + " from main folder");
            }
        } finally {
            writeLock.unlock();
        }
    }

    void removeOrHideFoldersFromDatabaseAsync(final List<Folder> folders) {
        // The list is read later on the worker thread, so callers must not change it after this
        // call.
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                removeOrHideFoldersFromDatabase(folders);
            }
        });
    }

    private void removeOrHideFoldersFromDatabase(final List<Folder> folders) {
        synchronized (dbSync) {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "beginTransaction:removeFolderOnly");
            }

            try {
                removeOrHideFoldersFromDatabaseInTransaction(db, folders);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "endTransaction:removeFolderOnly");
                }
            }
        }
    }

    private void removeOrHideFoldersFromDatabaseInTransaction(final SQLiteDatabase db,
            final List<Folder> folders) {
        for (final Folder folder : folders) {
            // Hide the folder if it still holds hidden items, otherwise delete it
            boolean hiddenItems = false;
            // Every link still in a pruned folder should already be hidden. A visible app or
            // shortcut, or any other item type, is reported rather than acted on.
            Collection<ItemLink> itemLinks = linkDao.findByContainerId(folder.databaseId);
            for (final ItemLink item : itemLinks) {
                switch (item.itemType) {
                    case 1:
                        if (!item.isHidden) {
                            RuntimeUtils.warnOrDie(TAG, "Found unhidden app in folder: " + item);
                        } else {
                            hiddenItems = true;
                        }
                        break;
                    case 3:
                        if (!item.isHidden) {
                            RuntimeUtils.warnOrDie(TAG, "Found unhidden shortcut in folder: " + item);
                        } else {
                            hiddenItems = true;
                        }
                        break;
                    default:
                        RuntimeUtils.warnOrDie(TAG,
                                "Folder cannot contain non-app/shortcut type: " + item);
                        break;
                }
            }

            // A folder holding any hidden item is only hidden, not deleted. Its row must survive
            // so showFolderIfHidden can unhide its link when one of those items is shown again. A
            // folder with no links, or only unexpected ones, is deleted.
            if (hiddenItems) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Hide folder: " + folder.uniqueId);
                }
                final Optional<ItemLink> folderLink = linkDao
                        .findByItemId(db, -1L,
                                2, folder.databaseId);
                if (folderLink.hasValue) {
                    folderLink.value.isHidden = true;
                    // Only the folder's own link in the main folder is hidden; its row and the
                    // hidden item links are kept.
                    int linksUpdated = linkDao.update(folderLink.value);
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Number of links updated : " + linksUpdated);
                    }
                } else {
                    RuntimeUtils.warnOrDie(TAG, "Cannot find the folder link");
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Remove folder from the db: " + folder.uniqueId);
                }
                // first delete folder link.
                linkDao.findAndDelete(db, -1L,
                        2, folder.databaseId);
                int numFolderRowsRemoved = folderDao.delete(db, folder.databaseId);
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Number of folders deleted : " + numFolderRowsRemoved);
                }
            }
        }
    }

    /**
     * Makes a new folder that contains the two items, placed in the container at the position
     * where the first item was located.
     * <p>
     * The database update is performed asynchronously against the main folder.
     *
     * @param containerId the id of the folder containing both firstItem and secondItem.
     * @param firstItem the item whose position the new folder takes
     * @param secondItem the other item to put into the new folder
     * @param newFolder the newly added folder reference to move both items to
     */
    void makeFolder(final Folder.FolderId containerId, final GridItem firstItem,
            final GridItem secondItem, final Folder newFolder) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "makeFolder containerId: " + containerId +
                    ", firstItem: " + RuntimeUtils.obscure(firstItem) +
                    ", secondItem: " + RuntimeUtils.obscure(secondItem) +
                    ", newFolder: " + newFolder);
        }

        final Lock writeLock = gridLock.writeLock();

        writeLock.lock();
        try {
            final Folder container = getFolder(containerId);
            if (container == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Trying to create folder for null conainerId.");
                }
                return;
            }

            // firstItem must be in the container, or add(-1, ...) throws. Example with [A, B, C],
            // first B and second C: the folder goes in at 1, giving [A, F, B, C], then [A, F].
            // With [C, A, B] and first B, the result is [A, F], so the folder lands one slot left
            // of where B was.
            int i = container.items.indexOf(firstItem);
            newFolder.items.add(firstItem);
            newFolder.items.add(secondItem);
            container.items.add(i, newFolder);
            container.items.remove(firstItem);
            container.items.remove(secondItem);
        } finally {
            writeLock.unlock();
        }

        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
                db.beginTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "beginTransaction:makeFolder");
                }

                try {
                    final Optional<ItemLink> firstItemLinkOpt = linkDao.findByItemId(
                            -1L, firstItem.getItemType(),
                            firstItem.databaseId);
                    if (!firstItemLinkOpt.hasValue) {
                        RuntimeUtils.warnOrDie(TAG,
                                "Expected to find grid item link " + firstItem.databaseId);
                        // Without the first item's link nothing is written, and the transaction
                        // ends without being marked successful.
                        return;
                    }

                    // Add the folder to grid at the position of the first item
                    int systemFolderPos = addFolderToGrid(db, newFolder);
                    int itemPos = firstItemLinkOpt.value.position;
                    // The folder is first appended to the main folder, then moved to the first
                    // item's stored position. The items take positions 0 and 1 inside the new
                    // folder.
                    linkDao.moveItemInFolder(db, -1L,
                            systemFolderPos, itemPos);

                    // Move both items into the new folder
                    linkDao.moveItemToFolder(db, -1L,
                            firstItem.getItemType(), firstItem.databaseId, newFolder.databaseId, 0);
                    linkDao.moveItemToFolderIgnoreConflict(db, -1L,
                            secondItem.getItemType(), secondItem.databaseId, newFolder.databaseId,
                            1);

                    // The checks run after the moves and only report. The transaction is still
                    // marked successful afterwards.
                    if (firstItem.databaseId == null || secondItem.databaseId == null) {
                        RuntimeUtils.warnOrDie(TAG, "App id is null. First Item:" +
                                firstItem.databaseId + " Second Item:" + secondItem.databaseId);

                    }
                    if (firstItem.databaseId != null && firstItem.databaseId.equals(secondItem.databaseId)) {
                        RuntimeUtils.warnOrDie(TAG,
                                "App ids are not allowed to be the same. ID:" + firstItem.databaseId);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "endTransaction:makeFolder");
                    }
                }
            }
        });
    }

    /**
     * Moves GridItem(s) into a destination folder, and updates the database to reflect this move.
     *
     * @param item to move
     * @param srcId source folder to look in (if the item is in here, it will be removed)
     * @param destId destination folder to add it to
     * @see #checkAndPrune(Folder.FolderId)
     */
    void moveToFolder(final GridItem item, final Folder.FolderId srcId, final Folder.FolderId destId) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG,
                    "moveToFolder item: " + item + ", srcId: " + srcId + ", destId: " + destId);
        }

        // Moving an item within the same folder, or from an unknown source, does nothing.
        if (srcId == null || srcId.equals(destId)) {
            return;
        }

        final Folder srcFolder;
        final Folder destFolder;
        final boolean wasInDestFolder;

        final Lock writeLock = gridLock.writeLock();
        writeLock.lock();
        try {
            srcFolder = getFolder(srcId);
            if (srcFolder == null) {
                return;
            }
            destFolder = getFolder(destId);
            if (destFolder == null) {
                // A missing destination leaves both folders unchanged, because the source is only
                // edited after both lookups succeed.
                return;
            }

            wasInDestFolder = destFolder.items.contains(item);
            srcFolder.items.remove(item);
            if (!wasInDestFolder) {
                destFolder.items.add(item);
            }
        } finally {
            writeLock.unlock();
        }

        // Ids are captured now, so the worker acts on the folders and item as they were when the
        // move was made in memory.
        final Long sourceFolderId = srcFolder.databaseId;
        final Long destFolderId = destFolder.databaseId;
        final Long itemId = item.databaseId;
        final int itemType = item.getItemType();
        // Created on the calling thread, so a later conflict report carries the stack of the
        // caller that asked for the move, not the worker's.
        final Exception debugException = new Exception();
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
                db.beginTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "beginTransaction:moveToFolder");
                }
                try {

                boolean appExists = true;
                boolean destFolderExists = true;

                // The item is looked up by id in the app or shortcut table, by its type, and the
                // move runs only if that row exists.
                final Optional<? extends GridItem> maybeExistingApp = itemType == 3
                        ? shortcutDao.findById(db, itemId) : appDao.findById(db, itemId);
                if (!maybeExistingApp.hasValue) {
                    FireLog.w(TAG, "Trying to remove already deleted app. Skipping operation.");
                    appExists = false;
                }

                final Optional<Folder> maybeExistingDestFolder = folderDao.findById(db, destFolderId);
                // If the destination row is gone, the item's link is moved to the end of the main
                // folder instead, and the normal move below is skipped.
                if (!maybeExistingDestFolder.hasValue) {
                    FireLog.w(TAG, "Trying to move app to already deleted folder. Will add app to main folder instead.");
                    // Add to the main folder when we try to add to a deleted folder
                    linkDao.moveItemToEndOfFolder(db, sourceFolderId, itemType, itemId,
                            mainFolder.databaseId);
                    destFolderExists = false;
                }

                    if (appExists && destFolderExists) {
                        boolean successfullyMoved;
                        // An item already in the destination only loses its source link, so no
                        // duplicate link is created.
                        if (wasInDestFolder) {
                            successfullyMoved = true;
                            linkDao.findAndDelete(db, sourceFolderId, itemType, itemId);
                        } else {
                            long retValue = linkDao.moveItemToEndOfFolderIgnoreConflict(db,
                                    sourceFolderId, itemType, itemId, destFolderId);
                            // A return of -1 means the conflicting move was ignored, which is
                            // reported below.
                            successfullyMoved = retValue != -1;
                        }
                        if (!successfullyMoved) {
                            String msg = String.format(
                                    "LAUNCHER-13226: Conflict encountered for app %s with id=%s while moving to folder %s",
                                    RuntimeUtils.obscure(maybeExistingApp.value), itemId, destFolderId);
                            RuntimeUtils.warnOrDie(TAG, msg, debugException);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "endTransaction:moveToFolder");
                    }
                }
            }
        });
    }

    void moveItem(final Folder.FolderId folderId, final int startPosition, final int endPosition) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "moveItem folderId: " + folderId + ", startPosition: " + startPosition +
                    ", endPosition: " + endPosition);
        }

        // Negative positions and moves onto the same index are ignored.
        if (folderId == null || startPosition == endPosition || startPosition < 0 || endPosition < 0) {
            return;
        }

        final long containerId;
        final int startItemType;
        final long startItemId;
        final int endItemType;
        final long endItemId;

        final Lock writeLock = gridLock.writeLock();
        writeLock.lock();
        try {
            final Folder folder = getFolder(folderId);
            if (folder == null) {
                return;
            }

            // The end index is clamped to the last item. Example: with 5 items, an endPosition of
            // 9 becomes 4. A startPosition at or past the size still throws from remove.
            final int safeEndPosition = Math.min(endPosition, folder.items.size() - 1);
            // The item at the target slot is captured before the move, so the worker can find both
            // links by item id and use their stored positions rather than memory indexes.
            final GridItem endItem = folder.items.get(safeEndPosition);
            final GridItem startItem = folder.items.remove(startPosition);
            folder.items.add(safeEndPosition, startItem);

            containerId = folder.databaseId;
            startItemType = startItem.getItemType();
            startItemId = startItem.databaseId;
            endItemType = endItem.getItemType();
            endItemId = endItem.databaseId;
        } finally {
            writeLock.unlock();
        }

        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                final Optional<ItemLink> startItemLinkOpt = linkDao.findByItemId(containerId,
                        startItemType, startItemId);
                // If either link is missing, nothing is moved in the database, though memory is
                // already updated.
                if (!startItemLinkOpt.hasValue) {
                    String type = ItemLink.getGridItemType((startItemType));
                    RuntimeUtils.warnOrDie(TAG, "Expected to find " + type + " link for " + startItemId);
                    return;
                }

                final Optional<ItemLink> endItemLinkOpt = linkDao.findByItemId(containerId,
                        endItemType, endItemId);
                if (!endItemLinkOpt.hasValue) {
                    String type = ItemLink.getGridItemType((endItemType));
                    RuntimeUtils.warnOrDie(TAG, "Expected to find " + type + " link for " + endItemId);
                    return;
                }

                linkDao.moveItemInFolder(containerId, startItemLinkOpt.value.position,
                        endItemLinkOpt.value.position);
            }
        });
    }

    /**
     * WARNING: You must know what you're doing before you use this method. If you use this method,
     * you *will* be responsible for any consistency problems that result from you manipulating
     * the Apps Grid.
     *
     * Returns a set of apps from the apps grid.
     *
     * @return {@code Collection<App>} a set of apps that are represented anywhere within
     * the folder structure.
     */
    public Collection<App> getGridApps() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "getGridApps");
        }
        final Lock readLock = gridLock.readLock();
        readLock.lock();
        try {
            Collection<App> gridApps = iterateFolder(
                    mainFolder, new Matcher() {
                        @Override
                        public boolean matches(final GridItem t) {
                            return t instanceof App;
                        }
                    }
            );
            // A new set is returned, so callers may change it freely; removeItemsFromGrid relies
            // on this for retainAll. Equal apps in different folders collapse to one entry.
            return new HashSet<>(gridApps);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * WARNING: You must know what you're doing before you use this method. If you use this method,
     * you *will* be responsible for any consistency problems that result from you manipulating
     * the Apps Grid.
     *
     * Returns a set of shortcuts from the apps grid.
     *
     * @return {@code Collection<LauncherShortcutInfo>} a set of shortcuts that are represented
     * anywhere within the folder structure.
     */
    public Collection<LauncherShortcutInfo> getGridShortcuts() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "getGridShortcuts");
        }
        final Lock readLock = gridLock.readLock();
        readLock.lock();
        try {
            Collection<LauncherShortcutInfo> gridShortcuts = iterateFolder(
                    mainFolder, new Matcher() {
                        @Override
                        public boolean matches(final GridItem t) {
                            return t instanceof LauncherShortcutInfo;
                        }
                    }
            );
            // A fresh set, as in getGridApps, so callers may modify it.
            return new HashSet<>(gridShortcuts);
        } finally {
            readLock.unlock();
        }
    }

    Collection<App> getGridApps(final String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return Collections.emptyList();
        }

        final Lock readLock = gridLock.readLock();
        readLock.lock();
        try {
            // getGridApps takes the read lock again. That is allowed because the lock is
            // reentrant.
            return CollectionUtils.filter(getGridApps(), new CollectionUtils.Predicate<App>() {
                @Override
                public boolean p(final App app) {
                    return app.packageName.equals(packageName);
                }
            });
        } finally {
            readLock.unlock();
        }
    }

    Collection<LauncherShortcutInfo> getGridShortcuts(final String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return Collections.emptyList();
        }

        final Lock readLock = gridLock.readLock();
        readLock.lock();
        try {
            return CollectionUtils
                    .filter(getGridShortcuts(), new CollectionUtils.Predicate<LauncherShortcutInfo>() {
                        @Override
                        public boolean p(final LauncherShortcutInfo shortcutInfo) {
                            return shortcutInfo.getPackageName().equals(packageName);
                        }
                    });
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Clears the main folder only.
     */
    void clearGrid() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "clearGrid");
        }
        final Lock writeLock = gridLock.writeLock();
        writeLock.lock();
        try {
            mainFolder.items.clear();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes a folder from the in-memory main folder if the folder is empty.
     * <p>
     * The main folder is never pruned.
     *
     * @param folderId The folderId of the folder to be checked.
     * @return Any folder that was pruned.
     *
     */
    Optional<Folder> checkAndPrune(final Folder.FolderId folderId) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "checkAndPrune folderId: " + folderId);
        }
        // The main folder is never pruned, and a null id prunes nothing.
        if (folderId == null || mainFolder.uniqueId.equals(folderId)) {
            return Optional.empty();
        }

        final Lock writeLock = gridLock.writeLock();
        writeLock.lock();
        try {
            final Folder folder = getFolder(folderId);
            if (folder == null) {
                return Optional.empty();
            }

            // Only an empty folder is pruned, and only from the main folder's item list. The
            // folder is returned so the caller can remove or hide its database rows.
            if (folder.items.isEmpty()) {
                removeOrHideFolderOnly(folder.uniqueId);
                return Optional.of(folder);
            }
            return Optional.empty();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Gets the folders that contain the provided grid item, or none if no such folders exist.
     *
     * @param folderableApp The app to find in the folder structure.
     * @return Collection of folders which may be empty (if no folders exist which contain the
     * item).
     *
     * @see #getFoldersContainingItems(Collection)
     */
    public Collection<Folder> getFoldersContainingItem(final GridItem folderableApp) {
        if (folderableApp == null) {
            return new ArrayList<>();
        }
        return getFoldersContainingItems(Collections.singletonList(folderableApp));
    }

    /**
     * Gets the folders that contain any of the given folderableApps.
     *
     * @param folderableApps list of apps to search in all folders.
     * @return Collection of folders which may be empty (if no folders exist which contain any of
     * the apps).
     */
    Collection<Folder> getFoldersContainingItems(final Collection<GridItem> folderableApps) {
        if (folderableApps == null || folderableApps.isEmpty()) {
            return new ArrayList<>();
        }

        // These ids are collected for the debug log only. The search below compares the items
        // themselves.
        List<String> items = new ArrayList<>();
        for (GridItem app : folderableApps) {
            if (app instanceof App || app instanceof LauncherShortcutInfo) {
                items.add(app.getId().toString());
            }
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "getFoldersContainingItems items: " + items);
        }
        final Collection<Folder> foldersWithItem = new ArrayList<>();
        final Lock readLock = gridLock.readLock();
        readLock.lock();
        try {
            // The main folder is added by hand because the sub-folder list does not include it.
            Collection<Folder> folders = mainFolder.getSubFolders();
            // Since subfolders does not account for main folder itself, we manually add it
            folders.add(mainFolder);

            for (GridItem folderItem : folders) {
                if (folderItem instanceof Folder) {
                    Folder folder = (Folder) folderItem;
                    for (GridItem folderItemApp : folder.getItems()) {
                        if (folderItemApp instanceof App
                                || folderItemApp instanceof LauncherShortcutInfo ) {
                            if (folderableApps.contains(folderItemApp)) {
                                // A folder is added once for each matching item it holds, so the
                                // result can list the same folder more than once.
                                foldersWithItem.add(folder);
                            }
                        }
                    }
                }
            }
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "getFoldersContainingItems found folders: " + foldersWithItem);
            }
        } finally {
            readLock.unlock();
        }
        return foldersWithItem;
    }

    Folder getFolder(final Folder.FolderId folderId) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "getFolder folderId: " + folderId);
        }
        // The main folder is matched before the null check and without taking the lock.
        if (mainFolder.uniqueId.equals(folderId)) {
            return mainFolder;
        }

        if (folderId == null) {
            return null;
        }

        final Lock readLock = gridLock.readLock();
        readLock.lock();
        try {
            // Only the main folder and the folders directly inside it are searched. A folder
            // nested deeper returns null.
            for (GridItem folderItem : mainFolder.items) {
                if (folderItem instanceof Folder) {
                    Folder folder = (Folder) folderItem;
                    if (folder.uniqueId.equals(folderId)) {
                        return folder;
                    }
                }
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Remove an item from a folder, in memory and then asynchronously in the database.
     * <p>
     * Nothing happens if the folder cannot be found or does not contain the item.
     *
     * @param item The item to be removed
     * @param folderId The folderId to remove the item from
     */
    void removeItemFromFolder(final GridItem item, final Folder.FolderId folderId) {
        if (item == null || folderId == null) {
            return;
        }

        final Folder folder;
        boolean isRemoved = false;
        final Lock writeLock = gridLock.writeLock();
        writeLock.lock();
        try {
            folder = getFolder(folderId);
            if (folder == null) {
                return;
            }
            isRemoved = folder.items.remove(item);
            if (isRemoved && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Remove " + item + " from folder: " + folder);
            }
        } finally {
            writeLock.unlock();
        }
        final Long folderDbId = folder.databaseId;
        final Long itemDbId = item.databaseId;
        final int itemType = item.getItemType();
        // The worker is only given a task when the item was actually removed from memory.
        if (!isRemoved) {
            return;
        }
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The helper is taken from the link DAO so a database error can be passed to it
                // for a rebuild.
                RebuildingDatabaseOpenHelper db = linkDao.getDbOpenHelper();
                try {
                    final SQLiteDatabase wdb = db.getWritableDatabase();
                    wdb.beginTransaction();
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "beginTransaction:removeItemFromFolder");
                    }
                    try {
                        linkDao.findAndDelete(wdb, folderDbId, itemType, itemDbId);
                        wdb.setTransactionSuccessful();
                    } finally {
                        wdb.endTransaction();
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "endTransaction:removeItemFromFolder");
                        }
                    }
                } catch (SQLiteException ex) {
                    // A database error is passed to the rebuilding helper before being reported,
                    // so it can decide whether the database must be rebuilt.
                    db.handleDbRebuildWorthyException(ex);
                    RuntimeUtils.warnOrDie(TAG,
                            "Could not remove item " + itemDbId + " from folder " + folder.databaseId, ex);
                }
            }
        });
    }

    /**
     * Removes a list of apps from the grid. The operation will noop if the list provided is empty
     * or is null.
     *
     * @param appsToRemove apps to remove.
     * @param fullyUninstalledApps apps to remove.
     * @param shortcutsToRemove shortcuts to remove.
     * @return containers that had items from {@code apps} or {@code shortcuts}
     */
    Collection<Folder> removeItemsFromGrid(Collection<App> appsToRemove,
            final Collection<App> fullyUninstalledApps,
            Collection<LauncherShortcutInfo> shortcutsToRemove) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "removeAppsFromGrid: " + appsToRemove + ", fullyUninstalledApps: " +
                fullyUninstalledApps + ", removeShortcutsFromGrid: " + shortcutsToRemove);
        }
        if (appsToRemove == null) {
            appsToRemove = Collections.emptyList();
        }
        if (shortcutsToRemove == null) {
            shortcutsToRemove = Collections.emptyList();
        }
        // Nothing is removed and nothing is pruned when both lists are empty.
        if (appsToRemove.isEmpty() && shortcutsToRemove.isEmpty()) {
            return Collections.emptyList();
        }
        final Lock writeLock = gridLock.writeLock();
        final Collection<Folder> containersWithRemovedItems;
        final Collection<App> dbBackedApps;
        final Collection<LauncherShortcutInfo> dbBackedShortcuts;
        writeLock.lock();
        try {
            // Only items that are really in the grid are removed, while fully uninstalled apps are
            // added without that filter. fullyUninstalledApps must not be null, since addAll
            // throws on null.
            dbBackedApps = getGridApps();
            dbBackedApps.retainAll(appsToRemove);
            dbBackedApps.addAll(fullyUninstalledApps);

            dbBackedShortcuts = getGridShortcuts();
            dbBackedShortcuts.retainAll(shortcutsToRemove);

            containersWithRemovedItems = removeItemsFromMemory(dbBackedApps, dbBackedShortcuts);

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "dbBackedApps: " + dbBackedApps + ", dbBackedShortcuts: " + dbBackedShortcuts);
            }

        } finally {
            writeLock.unlock();
        }

        // The database removal and the pruning both run after the grid write lock is released.
        dbHelper.removeItems(dbBackedApps, dbBackedShortcuts);

        pruneFolders(CollectionUtils.map(containersWithRemovedItems, folderUniqueIdMapper));
        return containersWithRemovedItems;
    }

    /**
     * Replaces copies of apps and shortcuts contained within all in-memory folders and
     * the database, with the items referenced in the provided collections.
     * <p>
     * Either parameter may be null.
     * <p>
     * The {@code updatedShortcuts} are only applied to {@link LauncherShortcutInfo}
     * instances within the model if they exist already. Otherwise, a shortcut is ignored. For
     * example, a grid contains shortcut#1, and the incoming updates from updatedShortcuts includes
     * shortcut#1 and a second shortcut#2. Shortcut#2 will not be added into the model, but
     * shortcut#1 will be updated with its values contained in the collection.
     * <p>
     * The {@code updatedApps} are used to replace {@link App} instances with the
     * same application component name. This is never used to add newly installed apps, only for
     * updating existing ones.
     *
     * @param updatedApps list of apps to update
     * @param updatedShortcuts list of shortcuts to update
     * @param activityRenameMap a (possibly null) map of old-to-new activity names for the same
     *                          package name that should be reflected in folder hierarchy.
     */
    void updateGridItems(final List<App> updatedApps,
                         final List<LauncherShortcutInfo> updatedShortcuts,
                         final Map<App.AppId, App.AppId> activityRenameMap) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updateGridItems: apps" + updatedApps + " shortcuts: " + updatedShortcuts);
        }

        final Lock writeLock = gridLock.writeLock();
        final Queue<Folder> q = new LinkedList<>();
        q.add(mainFolder);
        final Map<App, App> appReferenceMap = new LinkedHashMap<>();
        final Map<LauncherShortcutInfo, LauncherShortcutInfo> shortcutReferenceMap = new LinkedHashMap<>();

        // Find all the apps that need to be replaced, and store them in a map of apps that should
        // be references to the ones we need to store in the database.
        writeLock.lock();
        try {
            while (!q.isEmpty()) {
                // Breadth-first walk of the whole tree. Replacing with set keeps each item at its
                // index, so positions do not change.
                final Folder currentFolder = q.poll();
                for (int i = 0; i < currentFolder.items.size(); i++) {
                    final GridItem item = currentFolder.items.get(i);
                    if (item instanceof Folder) {
                        q.add((Folder) item);
                    } else {
                        if (item instanceof LauncherShortcutInfo) {
                            final LauncherShortcutInfo currentShortcut = (LauncherShortcutInfo) item;

                            // Look for the specific instance that we want to find
                            if (updatedShortcuts != null) {
                                // indexOf compares by equals, so any updated shortcut equal to the
                                // grid's one replaces it.
                                final int shortcutPos = updatedShortcuts.indexOf(currentShortcut);
                                if (shortcutPos >= 0) {
                                    final LauncherShortcutInfo updatedShortcut = updatedShortcuts.get(shortcutPos);
                                    currentFolder.items.set(i, updatedShortcut);
                                    shortcutReferenceMap.put(currentShortcut, updatedShortcut);
                                }
                            }
                        } else { // item instanceof App
                            final App currentApp = (App) item;
                            final App.AppId currentAppId =
                                    new App.AppId(currentApp.packageName, currentApp.activityName);
                            final App appToFind;
                            // A renamed activity is looked up by its new id, so the app under the
                            // old component name is replaced by the updated one.
                            if (activityRenameMap != null && activityRenameMap.containsKey(currentAppId)) {
                                final App.AppId newAppId = activityRenameMap.get(currentAppId);
                                appToFind = new App(newAppId.packageName, newAppId.activityName);
                            } else {
                                appToFind = currentApp;
                            }
                            // Look for the specific instance that we want to find
                            if (updatedApps != null) {
                                // Same equals lookup as for shortcuts, using the renamed id when
                                // one applies.
                                final int appPos = updatedApps.indexOf(appToFind);
                                if (appPos >= 0) {
                                    final App updatedApp = updatedApps.get(appPos);
                                    // store it so we can write it in synchronized block later
                                    appReferenceMap.put(currentApp, updatedApp);
                                    currentFolder.items.set(i, updatedApp);
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }

        // Update the database rows of the replaced apps, using their old references to find them.
        synchronized (dbSync) {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Rows are updated in the order the apps were met during the walk.
                for (Map.Entry<App, App> entry : appReferenceMap.entrySet()) {
                    updateAppInTransaction(db, entry.getKey(), entry.getValue());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // shortcuts are updated in a separate transaction
        synchronized (dbSync) {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Map.Entry<LauncherShortcutInfo, LauncherShortcutInfo> entry :
                        shortcutReferenceMap.entrySet()) {
                    updateShortcutInTransaction(db, entry.getKey(), entry.getValue());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void updateAppInTransaction(final SQLiteDatabase db, final App oldApp, final App newApp) {
        // The new app takes the old row's id so the update rewrites that row. On a constraint
        // conflict it adopts the id of an existing row with the same package and activity instead.
        newApp.databaseId = oldApp.databaseId;
        final App appDbValue = new App(newApp);
        try {
            appDao.update(db, appDbValue);
        } catch (SQLiteConstraintException ex) {
            RuntimeUtils.warnOrDie(TAG, "Could not update app " + appDbValue, ex);
            // let's see if it exists in the database already.
            final Optional<App> maybeApp =
                    appDao.findByPackageAndActivityName(appDbValue.packageName,
                            appDbValue.activityName);
            if (maybeApp.hasValue) {
                newApp.databaseId = maybeApp.value.databaseId;
            }
        }
    }

    private void updateShortcutInTransaction(final SQLiteDatabase db, final LauncherShortcutInfo oldShortcut,
                    final LauncherShortcutInfo newShortcut) {
        // Same as for apps: the old id is reused, and on a conflict the id of the existing row
        // with this shortcut id is taken.
        newShortcut.databaseId = oldShortcut.databaseId;
        final LauncherShortcutInfo shortcutInfo = new LauncherShortcutInfo(newShortcut);
        try {
            shortcutDao.update(db, shortcutInfo);
        } catch (SQLiteConstraintException ex) {
            RuntimeUtils.warnOrDie(TAG, "Could not update shortcut " + shortcutInfo, ex);
            // let's see if it exists in the database already.
            final Optional<LauncherShortcutInfo> maybeShortcutInfo =
                    shortcutDao.findByShortcutId((LauncherShortcutInfo.ShortcutId) newShortcut.getId());
            if (maybeShortcutInfo.hasValue) {
                newShortcut.databaseId = maybeShortcutInfo.value.databaseId;
            }
        }
    }

    void pruneGridFolders() {
        // Only the main folder's sub-folders are checked, and each is pruned only if empty.
        pruneFolders(CollectionUtils.map(mainFolder.getSubFolders(), folderUniqueIdMapper));
    }

    /**
     * Prune empty folders by folder unique id. No-op given a null or empty list of ids. If a
     * folder has no items, it will be pruned automatically.
     *
     * @param folderIdsToCheck The set of folder unique ids to iterate over and check for pruning.
     */
    private void pruneFolders(final Collection<Folder.FolderId> folderIdsToCheck) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "pruneFolders: " + folderIdsToCheck);
        }
        if (folderIdsToCheck == null || folderIdsToCheck.isEmpty()) {
            // A null or empty collection does nothing.
            return;
        }
        final List<Folder> foldersToRemove = new LinkedList<>();
        final Lock writeLock = gridLock.writeLock();
        writeLock.lock();
        try {
            for (Folder.FolderId folderId : folderIdsToCheck) {
                final Optional<Folder> maybeFolderToRemove = checkAndPrune(folderId);
                if (maybeFolderToRemove.hasValue) {
                    foldersToRemove.add(maybeFolderToRemove.value);
                }
            }
        } finally {
            writeLock.unlock();
        }
        // Remove or hide the pruned folders in the database
        removeOrHideFoldersFromDatabase(foldersToRemove);
    }

    /**
     * Loads all members of the Folder table in the database.
     *
     * @return a {@link Collection} of all {@link Folder}s stored in the DB
     *
     * @see #persistMainFolder()
     */
    Collection<Folder> loadAll() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "loadAll");
        }
        // Make DB query on the database for all folders.
        synchronized (dbSync) {
           // Reads every folder row under dbSync.
           return folderDao.loadAll();
        }
    }

    /**
     * Saves the in-memory main folder to the database.
     *
     * @return the value returned by the folder DAO when the folder is saved.
     * @see #getMainFolder()
     */
    long persistMainFolder() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "persistMainFolder");
        }
        // Attempt to store the in-memory main folder
        synchronized (dbSync) {
            // The main folder is saved under dbSync, like the other synchronous writes.
            return folderDao.save(getMainFolder());
        }
    }

    /**
     * Provides direct access to the in-memory main folder, which always exists. The folder may be
     * empty.
     *
     * @return a {@link Folder} with the database id -1
     */
    public Folder getMainFolder() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "getMainFolder");
        }
        return mainFolder;
    }

    /**
     * Checks if main folder exists in the database and returns true if it exists.
     * @return true if main folder already exists in database.
     */
    boolean existsMainFolder() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "existsMainFolder");
        }
        final boolean folderExists;

        synchronized (dbSync) {
        // Look in DB and return true if it is there.
            try {
                // Any failure while reading is reported as the main folder not existing.
                folderExists = folderDao.findById(-1L).hasValue;
            } catch (Exception ex) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "DB read failed.", ex);
                }
                return false;
            }
        }
        return folderExists;
    }

    /**
     * Populates the grid from the database folders and items, which may be {@link App},
     * {@link LauncherShortcutInfo}, or {@link Folder}.
     * <p>
     * A {@link Folder} is itself a {@link GridItem}, so a {@link Folder} can be contained within a
     * folder similar to how that folder can be contained within another.
     */
    void populateGrid(
            final Map<Long, App> dbApps, final Map<Long, LauncherShortcutInfo> dbLauncherShortcutInfos) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "populateGrid: apps count: " + dbApps.size() + " shortcuts count: " +
                    dbLauncherShortcutInfos.size());
        }

        final Lock writeLock = gridLock.writeLock();

        final List<ItemLink> dbItemLinks;
        final Map<Long, Folder> databaseIdToFolderMap;

        synchronized (dbSync) {
            final RebuildingDatabaseOpenHelper db = linkDao.getDbOpenHelper();
            try {
                final SQLiteDatabase rdb = db.getReadableDatabase();
                rdb.beginTransaction();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "beginTransaction:populateGrid");
                }
                try {
                    // Step 1: Let's load everything in the database into memory. (single transaction)
                    dbItemLinks = linkDao.loadAllSortedByPosition(rdb);
                    databaseIdToFolderMap = folderDao.getFolderMap(rdb);
                    rdb.setTransactionSuccessful();
                } finally {
                    rdb.endTransaction();
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "endTransaction:populateGrid");
                    }
                }
            } catch (Exception ex) {
                // Errors are handed to the rebuilding helper and then rethrown, so the caller
                // still sees the failure.
                db.handleDbRebuildWorthyException(ex);
                throw ex;
            }
        }

        writeLock.lock();
        try {
            // Step 2: Let's load the items in a given folder, then put that in the GridModel model,
            databaseIdToFolderMap.put(-1L, mainFolder);

            // put a map of database id -> list of items, since the folders must all exist
            Map<Long, List<GridItem>> gridItemReferenceMap = new ArrayMap<>(databaseIdToFolderMap.size());
            // Links arrive sorted by position, so each per-container list below is built in
            // display order. Items are gathered per container first and only attached after the
            // loop, so each folder receives its contents in one step.
            for (ItemLink link : dbItemLinks) {

                // hidden links are not shown
                if (link.isHidden) {
                    continue;
                }

                Folder folder = databaseIdToFolderMap.get(link.containerId);
                List<GridItem> gridItems =
                        gridItemReferenceMap
                                .computeIfAbsent(link.containerId, ignore -> new ArrayList<GridItem>());
                if (folder != null) {
                    if (link.itemType == 1) {
                        // Null maps are allowed, and links to unknown item ids are skipped.
                        if (dbApps != null) {
                            final App dbApp = dbApps.get(link.itemId);
                            if (dbApp != null) {
                                // Use a copy of the database app
                                final App app = new App(dbApp);
                                gridItems.add(app);
                                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                                    FireLog.d(TAG, "Added App" + app + " to folder: " + folder);
                                }
                            }
                        }
                    } else if (link.itemType == 3) {
                        if (dbLauncherShortcutInfos != null) {
                            final LauncherShortcutInfo info = dbLauncherShortcutInfos.get(link.itemId);
                            if (info != null) {
                                gridItems.add(new LauncherShortcutInfo(info));
                                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                                    FireLog.d(TAG, "Added shortcut: " + info + " to folder: " + folder);
                                }
                            }
                        }
                    } else { // folder link
                        Folder subFolder = databaseIdToFolderMap.get(link.itemId);
                        if (subFolder != null) {
                            // The same Folder instance taken from the map is both added here as a
                            // child and filled with its own items in the forEach below. Nesting
                            // therefore works whatever order the folder link and its items come
                            // in.
                            gridItems.add(subFolder);
                            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                                FireLog.d(TAG, "Added Folder" + subFolder + " to folder: " + folder);
                            }
                        }
                    }
                }
            }

            // Folders with no visible links get no entry here and keep whatever items they already
            // had.
            gridItemReferenceMap.forEach((folderId, gridItems) -> {
                Folder folderItem = databaseIdToFolderMap.get(folderId);
                if (folderItem != null) {
                    folderItem.items.addAll(gridItems);
                }
            });
        } finally {
            writeLock.unlock();
        }
    }

    private <T extends GridItem> Collection<T> iterateFolder(final Folder folder,
            final Matcher matcher) {
        // Breadth-first walk. An item the matcher accepts is collected and not descended into;
        // only non-matching folders are queued. The unchecked cast holds only if the matcher
        // accepts nothing but T.
        final Collection<T> items = new ArrayList<>();
        // Only `Folder`s need a queue, the rest we can push right into `items` so no need.
        final Queue<Folder> pendingFolders =
                new LinkedList<>();

        pendingFolders.add(folder);
        while (!pendingFolders.isEmpty()) {
            final Folder currentFolder = pendingFolders.poll();
            for (GridItem item : currentFolder.items) {
                if (matcher.matches(item)) {
                    items.add((T) item);
                } else if (item instanceof Folder) {
                    pendingFolders.add((Folder) item);
                }
            }
        }
        return items;
    }

    /**
     * Saves the supplied folder and links it as the last element of the main folder.
     *
     * @param db writable database
     * @param folder instance to add to the grid
     * @return the position of the folder in the main folder
     */
    private int addFolderToGrid(final SQLiteDatabase db, final Folder folder) {
        // The folder is saved first so its databaseId is set before the link refers to it.
        // Example: if the highest main-folder position is 11, the folder is linked at 12.
        folderDao.save(db, folder);

        final int position = linkDao.maxPositionForContainer(db, -1L) + 1;
        ItemLink link =
                new ItemLink(-1L, 2,
                        folder.databaseId, position);
        linkDao.save(db, link);
        return position;
    }

    /**
     * Determine where an app should be inserted into the destination grid by using the system
     * app comparator. A folder is compared by its first item; empty folders are skipped.
     *
     * @param appToAdd app that needs to be added to {@code gridItems}
     * @param gridItems list to find position to add {@code appToAdd}
     * @return 0 indexed position to insert app at, which falls between [0, {@code gridItems}.size()].
     */
    int getAppPos(final App appToAdd, final List<GridItem> gridItems) {
        // A folder is ranked by its first item. Empty folders are skipped and never block a
        // position. Example: in [A, F(empty), C, D], an app sorting between C and D returns 3; one
        // sorting after D returns 4, which appends.
        for (int i = 0; i < gridItems.size(); i++) {
            GridItem existingItem = gridItems.get(i);
            GridItem firstItem;
            if (existingItem instanceof Folder) {
                Folder folderItem = (Folder) existingItem;
                List<GridItem> folderItems = folderItem.getItems();
                if (!folderItems.isEmpty()) {
                    // Retrieve the first item inside the folder to determine position of the app relative to this folder.
                    firstItem = folderItems.get(0);
                } else {
                    continue;
                }
            } else {
                firstItem = existingItem;
            }

            if (systemAppComparator.compare(appToAdd, firstItem) < 0) {
                return i;
            }
        }
        return gridItems.size();
    }

    /**
     * Removes the supplied app and shortcut items from the memory data structure.
     *
     * @param apps app instances
     * @param shortcuts shortcuts instances
     * @return the set of all folders from which items were removed.
     */
    private Collection<Folder> removeItemsFromMemory(final Collection<App> apps,
            final Collection<LauncherShortcutInfo> shortcuts) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "removeAppsFromMemory: " + apps + ", removeShortcutsFromMemory: " + shortcuts);
        }
        Collection<Folder> result = new HashSet<>();
        // With nothing to remove, an empty result is returned and the tree is not walked.
        if (apps.isEmpty() && shortcuts.isEmpty()) {
            return result;
        }
        Queue<Folder> queue = new LinkedList<>();
        queue.add(mainFolder);

        while (!queue.isEmpty()) {
            Folder folder = queue.poll();
            // Removal uses equals, so any equal copy is removed from every folder in the tree. A
            // folder appears in the result once even if both apps and shortcuts left it. Both
            // collections must be non-null.
            if (folder.items.removeAll(apps)) {
                result.add(folder);
            }
            if (folder.items.removeAll(shortcuts)) {
                result.add(folder);
            }
            for (GridItem item : folder.items) {
                if (item instanceof Folder) {
                    queue.add((Folder) item);
                }
            }
        }
        return result;
    }

    /**
     * Reports an error metric and logs (at error level) diagnostic data for grid-related
     * exceptions.
     */
    private void logDiagnosticsForGridItemException(
            final String jiraTicket, final String operationName, final GridItem currentItem,
            final int currentPos, final Exception ex) {
        // Report Error Metric
        reportErrorMetric(ex, operationName);

        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "=== " + jiraTicket + " === ");
            FireLog.e(TAG, "Exception during #" + operationName + " | item: " + currentItem + ", at position: " + currentPos, ex);
            FireLog.e(TAG, "=== database contents === ");
            // These log calls run only at error level. They read the whole database and take the
            // grid read lock through getGridApps and getGridShortcuts.
            log(getAppsDatabaseLogElements());

            // Log the in-memory apps and shortcuts
            FireLog.e(TAG, "=== in-memory apps === ");
            FireLog.e(TAG, Arrays.toString(getGridApps().toArray()));
            FireLog.e(TAG, "=== in-memory shortcuts === ");
            FireLog.e(TAG, Arrays.toString(getGridShortcuts().toArray()));

            FireLog.e(TAG, "=== restore state === ");
            log(getRestoreStateLogElements());
            FireLog.e(TAG, "========== ");
        }
    }

    private static void log(final List<? extends LogElement> logElements) {
        for (LogElement logElement : logElements) {
            FireLog.e(TAG, logElement.toString());
        }
    }

    private List<? extends LogElement> getAppsDatabaseLogElements() {
        return getDatabaseLogElements(
                new AppMetadata(),
                new ShortcutMetadata(),
                new FolderMetadata(),
                new ItemLinkMetadata()
        );
    }

    List<? extends LogElement> getDatabaseLogElements(final TableMetadata<?>... tables) {
        final List<DbRowLogElement> logElements = new LinkedList<>();
        final SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        for (final TableMetadata<?> existingApp : tables) {
            try (final Cursor cursor = db.query(existingApp.tableName(), existingApp.columns(), null,
                    null, null, null, null)) {
                if (cursor != null) {
                    // For an empty table moveToFirst fails and isAfterLast is true, so the loop
                    // adds nothing. The cursor is closed by try-with-resources.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        logElements.add(DbRowLogElement.fromCursor(existingApp, cursor));
                        cursor.moveToNext();
                    }
                } else {
                    FireLog.e(TAG, "Null query results for " + existingApp.tableName());
                }
            }
        }

        return logElements;
    }

    /**
     * Logs the current restore state. If that state is unknown, this adds info about the last
     * timestamp of any database files to provide relative timing information.
     *
     * @return log elements about the restore state
     */
    List<? extends LogElement> getRestoreStateLogElements() {
        final List<LogElement> logElements = new LinkedList<>();

        final RestoreStateLogElement restoreStateLogElement =
                RestoreStateLogElement.fromContext(context);
        logElements.add(restoreStateLogElement);
        if (restoreStateLogElement.isUnknownState()) {
            logElements.add(InferredRestoreStateLogElement.forDatabase(context, dbOpenHelper));
        }

        return logElements;
    }

    private interface Matcher {
        boolean matches(GridItem t);
    }

    interface LogElement {
        String toString();
    }

    static final class RestoreStateLogElement implements LogElement {
        private final int restoreState;

        static RestoreStateLogElement fromContext(final Context context) {
            int restoreState = BackupAgent.getRestoreState(context);
            return new RestoreStateLogElement(restoreState);
        }

        RestoreStateLogElement(final int restoreState) {
            this.restoreState = restoreState;
        }

        /**
         * Only state 0 counts as unknown here, while toString prints unknown for every value other
         * than 1 and 2.
         */
        boolean isUnknownState() {
            return restoreState == 0;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("restoreState=");
            switch (restoreState) {
                case 1:
                    builder.append("started");
                    break;
                case 2:
                    builder.append("complete");
                    break;
                default:
                    builder.append("unknown");
                    break;
            }

            return builder.toString();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || RestoreStateLogElement.class != o.getClass()) {
                return false;
            }

            final RestoreStateLogElement other = (RestoreStateLogElement) o;
            return restoreState == other.restoreState;
        }

        @Override
        public int hashCode() {
            return Objects.hash(restoreState);
        }
    }

    static final class InferredRestoreStateLogElement implements LogElement {
        private final File dbFile;
        private final File walFile;

        static InferredRestoreStateLogElement forDatabase(final Context context,
                final SQLiteOpenHelper dbOpenHelper) {
            final File dbFile = context.getDatabasePath(dbOpenHelper.getDatabaseName());
            // The write-ahead log file lives next to the database with a -wal suffix. Its
            // timestamp shows when the database was last written.
            final File walFile = new File(dbFile.getAbsolutePath() + "-wal");

            return new InferredRestoreStateLogElement(dbFile, walFile);
        }

        InferredRestoreStateLogElement(final File dbFile, final File walFile) {
            this.dbFile = dbFile;
            this.walFile = walFile;
        }

        @Override
        public String toString() {
            final String firstBoot = SystemProperties.get("ro.runtime.firstboot", true);
            final StringBuilder builder = new StringBuilder();
            builder.append("firstBootTime=");
            // The property is read as milliseconds since the epoch. A non-numeric value makes
            // parseLong throw.
            builder.append(TextUtils.isEmpty(firstBoot)
                    ? "doesNotExist"
                    : new Date(Long.parseLong(firstBoot)));
            builder.append(", ");

            builder.append("dbFile=");
            if (dbFile.exists()) {
                builder.append(new Date(dbFile.lastModified()));
            } else {
                builder.append("doesNotExist");
            }
            builder.append(", ");

            builder.append("walFile=");
            if (walFile.exists()) {
                builder.append(new Date(walFile.lastModified()));
            } else {
                builder.append("doesNotExist");
            }

            return builder.toString();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || InferredRestoreStateLogElement.class != o.getClass()) {
                return false;
            }

            final InferredRestoreStateLogElement other = (InferredRestoreStateLogElement) o;
            return Objects.equals(dbFile, other.dbFile) && Objects.equals(walFile, other.walFile);
        }

        @Override
        public int hashCode() {
            return Objects.hash(dbFile, walFile);
        }
    }

    static final class DbRowLogElement implements LogElement {
        private final String tableName;
        private final Map<String, String> values;

        /**
         * @param table the metadata of the table the row belongs to
         * @param cursor a row cursor for an existing table entry
         * @return an instance with the columns defined within the cursor
         */
        static DbRowLogElement fromCursor(final TableMetadata<?> table, final Cursor cursor) {
            final Builder builder = new Builder(table.tableName());
            for (final String column : table.columns()) {
                final int columnIndex = cursor.getColumnIndex(column);
                // Each column is rendered by its stored type. A column of another type is skipped.
                switch (cursor.getType(columnIndex)) {
                    case Cursor.FIELD_TYPE_STRING:
                        builder.withTextColumn(column, cursor.getString(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        builder.withIntegerColumn(column, cursor.getLong(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        builder.withFloatColumn(column, cursor.getDouble(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        builder.withBlobColumn(column, cursor.getBlob(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        builder.withNullColumn(column);
                        break;
                }
            }

            return builder.build();
        }

        private DbRowLogElement(final Builder b) {
            this.tableName = b.tableName;
            // The values are copied into a HashMap, so toString may list columns in a different
            // order from the table.
            this.values = new HashMap<>(b.values);
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder(tableName);
            builder.append(": ");

            final Iterator<Map.Entry<String, String>> entryIterator = values.entrySet().iterator();
            while (entryIterator.hasNext()) {
                final Map.Entry<String, String> current = entryIterator.next();
                builder.append(current.getKey());
                builder.append('=');
                builder.append(current.getValue());

                if (entryIterator.hasNext()) {
                    builder.append(", ");
                }
            }

            return builder.toString();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || DbRowLogElement.class != o.getClass()) {
                return false;
            }

            final DbRowLogElement other = (DbRowLogElement) o;
            return Objects.equals(tableName, other.tableName) && Objects
                    .equals(values, other.values);
        }

        @Override
        public int hashCode() {
            return Objects.hash(tableName, values);
        }

        static final class Builder {
            private final String tableName;
            private final Map<String, String> values;

            Builder(final String tableName) {
                this.values = new LinkedHashMap<>();
                this.tableName = tableName;
            }

            Builder withTextColumn(final String key, final String value) {
                // Text is quoted, so a stored string "null" can be told apart from a SQL NULL,
                // which withNullColumn writes unquoted.
                return put(key, "\"" + value + "\"");
            }

            Builder withIntegerColumn(final String key, final long value) {
                return put(key, Long.toString(value));
            }

            Builder withFloatColumn(final String key, final double value) {
                return put(key, Double.toString(value));
            }

            Builder withBlobColumn(final String key, final byte[] value) {
                return put(key, Arrays.toString(value));
            }

            Builder withNullColumn(final String key) {
                return put(key, "null");
            }

            private Builder put(final String key, final String value) {
                values.put(key, value);
                return this;
            }

            DbRowLogElement build() {
                return new DbRowLogElement(this);
            }
        }
    }
}
