/*
 * Image source for whichever sub-folder is open. It starts with no folder id. When the inherited
 * source reports the folder active, it takes the id of the folder that the shared
 * AppsGridFolderMonitor reports as displayed, or null if there is none. Going inactive resets the
 * id to null, and both preload counts are read from resources once at construction.
 */
package com.amazon.firelauncher.images.imagesource;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.images.ImageMemoryManager;

public class AppsSubFolderImageSource extends AppsFolderImageSource implements ImageMemoryManager.ImageSourceConfig<GridItem, ImageGroup> {
    private static final String TAG = FireLog.getTag(AppsSubFolderImageSource.class);

    private final String target;
    private final AppsGridFolderMonitor folderMonitor;
    
    private final int defaultAtfPreloadCount;
    private final int offscreenPreloadCount;

    public AppsSubFolderImageSource(Context context,
                                    String target,
                                    AppManager.AppManagerProvider appManagerProvider,
                                    AppsGridFolderMonitor folderMonitor) {
        
        // Starts with no folder id and passes the monitor on to the base class.
        super(appManagerProvider, null, folderMonitor);
        final Resources resources = context.getResources();

        this.target = target;
        this.defaultAtfPreloadCount = resources.getInteger(R.integer.folder_atf_preloaded);
        this.offscreenPreloadCount = resources.getInteger(R.integer.folder_offscreen_preloaded);
        this.folderMonitor = folderMonitor;
    }
    
    @Override
    public String target() {
        return this.target;
    }
    
    @Override
    protected void onFolderActive() {
        // The base behaviour runs first, then the folder id is switched.
        super.onFolderActive();

        // If warnOrDie returns, the monitor's getActiveFolder also sees no manager and returns
        // null, so the folder id becomes null.
        if (this.appManagerProvider.getAppManagerIfReady() == null) {
            RuntimeUtils.warnOrDie(TAG, "AppManager unexpectedly uninitializied.");
        }

        Folder folder = this.folderMonitor.getActiveFolder();
        Folder.FolderId id = folder == null ? null : folder.uniqueId;
        this.changeFolderId(id);
    }
    
    @Override
    protected void onFolderInactive() {
        super.onFolderInactive();
        this.changeFolderId(null);
    }
    
    @Override
    public void setUp() {
    }

    @Override
    public void clear() {
    }

    @Override
    public int getDefaultAtfPreloadCount() {
        return this.defaultAtfPreloadCount;
    }

    @Override
    public int getOffscreenPreloadCount() {
        return this.offscreenPreloadCount;
    }

    @Override
    public ImageSource getImageSource() {
        return this;
    }
}
