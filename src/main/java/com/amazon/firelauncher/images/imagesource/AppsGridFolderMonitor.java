/*
 * Forwards folder display and hide events from one AppsGrid at a time to its own listeners, and
 * remembers which folder is open. onFragmentAttached moves the single proxy listener to a new
 * grid, which is held only weakly. The proxy records the folder id before fanning out, so
 * listeners that call getActiveFolder during the callback see the new state. getActiveFolder
 * resolves the recorded id through the AppManager once that manager is ready.
 */
package com.amazon.firelauncher.images.imagesource;

import android.view.View;

import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.Folder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * A "passthrough" style listener which proxies out FolderEvents on the visible AppsGrid instance.
 * 
 * Also retains the id of the active Folder to enable retrieval.
 */
public class AppsGridFolderMonitor {


    private final AppManager.AppManagerProvider appManagerProvider;
    /**
     * Plain HashSet, so delivery order is unspecified and a duplicate registration is ignored.
     */
    private final Set<AppsGrid.FolderListener> listeners;
    
    private Folder.FolderId activeFolderId;
    
    private WeakReference<AppsGrid> appsGridRef;

    private final AppsGrid.FolderListener proxyListener = new AppsGrid.FolderListener() {
        @Override
        public void onDisplayFolder(Folder folder, View folderView) {
            AppsGridFolderMonitor.this.activeFolderId = folder.uniqueId;

            for (AppsGrid.FolderListener listener : AppsGridFolderMonitor.this.listeners) {
                listener.onDisplayFolder(folder, folderView);
            }
        }

        @Override
        public void onHideFolder(Folder folder, View folderView) {
            // Cleared before forwarding, so listeners see no recorded folder during onHideFolder.
            AppsGridFolderMonitor.this.activeFolderId = null;
            for (AppsGrid.FolderListener listener : AppsGridFolderMonitor.this.listeners) {
                listener.onHideFolder(folder, folderView);
            }
        }
    };
    
    public AppsGridFolderMonitor(AppManager.AppManagerProvider appManagerProvider) {
        this.appManagerProvider = appManagerProvider;
        this.listeners = new HashSet<>();
        this.appsGridRef = new WeakReference<>(null);
    }
    
    public void onFragmentAttached(AppsGrid appsGrid) {
        AppsGrid existing = this.appsGridRef.get();
        // Attaching the same grid again returns early so the proxy is not registered twice.
        if (appsGrid == existing) {
            return;
        }
        
        if (existing != null) {
            existing.unregisterFolderListener(this.proxyListener);
        }
        
        this.appsGridRef = new WeakReference<>(appsGrid);
        appsGrid.registerFolderListener(this.proxyListener);
    }
    
    public Folder getActiveFolder() {
        AppManager manager = this.appManagerProvider.getAppManagerIfReady();
        // Returns null while the AppManager is not ready, whatever folder id is recorded.
        if (manager == null) {
            return null;
        }
        
        return manager.getFolder(this.activeFolderId);
    }
    
    public void registerListener(AppsGrid.FolderListener listener) {
        this.listeners.add(listener);
    }
    
    public void unregisterListener(AppsGrid.FolderListener listener) {
        this.listeners.remove(listener);
    }
}
