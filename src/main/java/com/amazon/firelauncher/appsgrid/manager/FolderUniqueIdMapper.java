/*
 * Maps a Folder to its uniqueId for CollectionUtils mapping, turning a null folder into a null id
 * instead of throwing.
 */
package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.appsgrid.CollectionUtils;
import com.amazon.firelauncher.appsgrid.model.Folder;

/**
 * Mapper to get folder unique IDs
 */
public class FolderUniqueIdMapper implements CollectionUtils.Mapper<Folder, Folder.FolderId> {
    @Override
    public Folder.FolderId map(Folder in) {
        if (in == null) {
            return null;
        }
        return in.uniqueId;
    }
}
