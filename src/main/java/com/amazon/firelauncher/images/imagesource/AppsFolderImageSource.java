/*
 * Exposes the apps in one apps-grid folder as an indexed image source, where each item yields a
 * group holding that app's icon path and timestamp. The item list is filled once the AppManager is
 * ready. It is rebuilt, followed by notifyReloaded, whenever the AppManager cache changes or the
 * folder id is switched. Groups come from a one-slot static pool and go back to it on release.
 * Folder show and hide events from the optional monitor are routed to hooks that subclasses can
 * override.
 */
package com.amazon.firelauncher.images.imagesource;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Pools;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implementation of an ImageSource for the AppsGrid Folder entity.
 */
public class AppsFolderImageSource extends BaseImageSource<GridItem, ImageGroup> {

    private static final String TAG = FireLog.getTag(AppsFolderImageSource.class);
    /**
     * Keeps at most one released group for reuse. An empty pool makes acquire allocate a new
     * group.
     */
    private static final Pools.SimplePool<AppImageGroup> IMAGE_GROUP_POOL = new Pools.SimplePool<>(1);
    protected final AppManager.AppManagerProvider appManagerProvider;
    protected Folder.FolderId folderId;
    protected List<GridItem> items;

    /**
     * Create an image source from the given folder id.
     * Loads the folder items once the AppManager is available.
     * @param appManagerProvider   provider of the AppManager
     * @param folderId             folder from which to load items
     * @param folderMonitor        monitor notified of folder display changes; may be null
     */
    public AppsFolderImageSource(final AppManager.AppManagerProvider appManagerProvider,
                                 final Folder.FolderId folderId,
                                 final AppsGridFolderMonitor folderMonitor) {
        // The list is created before runWithAppManager because onReady fills it. The listener
        // fields used below are already set, since instance field initializers run before the
        // constructor body.
        this.items = new ArrayList<>();
        this.folderId = folderId;
        this.appManagerProvider = appManagerProvider;
        appManagerProvider.runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override
            public void onReady(AppManager appManager) {
                items.clear();
                appManager.addListener(AppsFolderImageSource.this.getClass().getSimpleName(), appManagerListener);
                Folder folder = appManager.getFolder(folderId);
                if (folder != null) {
                    items.addAll(folder.getItems());
                }
            }

            @Override
            public void onError(final Exception exception) {
                // A failure to obtain the AppManager is rethrown unchecked instead of leaving the
                // source empty.
                throw new RuntimeException(exception);
            }
        });
        if (folderMonitor != null) {
            folderMonitor.registerListener(folderListener);
        }
    }

    @Override
    public ImageGroup acquire(final int index) {
        // Out-of-range indices, including any index while items is still empty, return the shared
        // EMPTY group, not a pooled one.
        if (index < items.size() && index >= 0) {
            return acquire(items.get(index));
        }
        return ImageGroup.EMPTY;
    }

    @Override
    public ImageGroup acquire(GridItem item){
        AppImageGroup imageGroup = IMAGE_GROUP_POOL.acquire();
        if (imageGroup == null) {
            imageGroup = new AppImageGroup();
        }
        final AppManager appManager = appManagerProvider.getAppManagerIfReady();
        if (appManager == null) {
            RuntimeUtils.warnOrDie(TAG, "AppManager unexpectedly uninitialized.");
            // Without an AppManager the group gets a null path and version -1. init stores these
            // as no path and version 0, so populateImages adds nothing.
            imageGroup.init(null, -1);
        } else {
            imageGroup.init(appManager.getIconPath(item), appManager.getIconTimestamp(item));
        }
        return imageGroup;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void release() { /* no op; */ }

    /**
     * Called when the AppManager cache is updated, and when the folder id changes.
     */
    protected void onCacheUpdated(){
        // The list is cleared even when the AppManager or the folder is missing, so the source
        // then reports size 0 and listeners are still notified.
        items.clear();
        final AppManager appManager = appManagerProvider.getAppManagerIfReady();
        Folder folder = null;
        if (appManager == null) {
            RuntimeUtils.warnOrDie(TAG, "AppManager unexpectedly uninitialized.");
        } else {
            folder = appManager.getFolder(folderId);
        }
        if (folder != null) {
            items.addAll(folder.getItems());
        }
        notifyReloaded();
    }

    private AppManager.Listener appManagerListener = new AppManager.Listener() {
        @Override
        public void onCacheUpdated() {
            AppsFolderImageSource.this.onCacheUpdated();
        }
    };

    protected void onFolderActive(){
        // override me;
    }

    protected void onFolderInactive(){
        // override me;
    }

    /**
     * Listener for folder activity monitoring interface.
     */
    private AppsGrid.FolderListener folderListener = new AppsGrid.FolderListener() {
        @Override
        public void onDisplayFolder(final Folder src, final View v) {
            onFolderActive();
        }

        @Override
        public void onHideFolder(final Folder src, final View v) {
            onFolderInactive();
        }
    };

    /**
     * Change the folder id from which items are loaded.
     * @param folderId new folder id
     */
    protected void changeFolderId(final Folder.FolderId folderId){
        // The same id, including both being null, does nothing. Otherwise the list is reloaded for
        // the new folder.
        if (Objects.equals(folderId, this.folderId)){
            return;
        }
        this.folderId = folderId;
        onCacheUpdated(); // just re-use app-cache update routine;
    }

    /**
     * Image group containing the icon image for a grid item.
     */
    private static class AppImageGroup implements ImageGroup {

        private String pathToIcon;
        private long iconVersion;

        public void init(final String pathToIcon,
                         final long iconVersion){
            // Empty paths are stored as null and negative versions as 0. For example, init("", -1)
            // stores null and 0, and populateImages then adds nothing.
            this.pathToIcon = TextUtils.isEmpty(pathToIcon) ? null : pathToIcon;
            this.iconVersion = iconVersion >= 0 ? iconVersion : 0;
        }

        @Override
        public void release(){
            // The path is dropped before the group goes back to the pool. The version stays until
            // the next init overwrites it.
            pathToIcon = null;
            IMAGE_GROUP_POOL.release(this);
        }

        @Override
        public void populateImages(final Context context,
                                   final int orientation,
                                   final boolean compressTextures,
                                   final List<? super IFileIdentifier> targetAtfImages,
                                   final List<? super IFileIdentifier> targetBtfImages) {
            // Only targetAtfImages receives the icon; targetBtfImages, orientation and
            // compressTextures are not used.
            final String pathToIcon = this.pathToIcon;
            if (pathToIcon != null){
                targetAtfImages.add(FileIdentifiers.valueOf(pathToIcon, iconVersion));
            }
        }

    }
}
