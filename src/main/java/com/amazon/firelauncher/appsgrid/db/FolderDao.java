package com.amazon.firelauncher.appsgrid.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.db.orm.BaseDao;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;
import com.amazon.firelauncher.appsgrid.model.Folder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Dao for handling all folder operations. */
public class FolderDao extends BaseDao<Folder> {
    private static final String TAG = FireLog.getTag(FolderDao.class);
    /**
     * Returned from getSensitiveColumns(); the set is unmodifiable so it can't be changed through
     * that return value.
     */
    private static final Set<String> SENSITIVE_COLUMNS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("label",
                                        "path_to_icon")));

    /**
     * Construct FolderDao with a DbOpenHelper.
     *
     * @param helper DbOpenHelper for DB access.
     */
    public FolderDao(final DbOpenHelper helper) {
        super(TAG, helper, new FolderMetadata());
    }

    /**
     * Get the map of all folderId mapped to Folder objects.
     *
     * @return mapping of folderId to Folder object.
     */
    public Map<Long, Folder> getFolderMap() {
        try {
            // Uses the readable database. A failure is handed to the helper and then rethrown
            // unchanged.
            return getFolderMap(getDbOpenHelper().getReadableDatabase());
        } catch (final Exception e) {
            getDbOpenHelper().handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Get the map of all folderId from a db mapped to Folder objects.
     *
     * @param db Database to get the mapping from.
     * @return mapping of folderId to Folder object.
     */
    public Map<Long, Folder> getFolderMap(final SQLiteDatabase db) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "getFolderMap");
        }
        final Collection<Folder> folders = loadAll(db);
        // Sized to the folder count. An empty table gives an empty map.
        final Map<Long, Folder> folderMap = new HashMap<>(folders.size());
        for (final Folder folder : folders) {
            // Folders are keyed by their database id.
            folderMap.put(folder.databaseId, folder);
        }
        return folderMap;
    }

    @Override
    protected Set<String> getSensitiveColumns() {
        return SENSITIVE_COLUMNS;
    }

}
