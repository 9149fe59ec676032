/*
 * Supplies a settings-search indexer with one XML preference resource to index, plus empty cursors
 * for raw data and for non-indexable keys. queryXmlResources builds a single-row cursor that names
 * the launcher's preferences XML and an icon. The row opens LauncherUserSettings through a MAIN
 * action in the launcher package. No state is kept between queries, so every call builds a new
 * cursor.
 */
package com.amazon.firelauncher.search;

import amazon.provider.v25.SearchIndexablesContract;
import amazon.provider.v25.SearchIndexablesProvider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherUserSettings;
import com.amazon.firelauncher.R;

public class AmazonSettingsSearchIndexablesProvider extends SearchIndexablesProvider {
    private static final String TAG = FireLog.getTag(AmazonSettingsSearchIndexablesProvider.class);

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate");
        }
        // Returning true reports a successful start; nothing is set up here, so each query works
        // without prior state.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is rejected with IllegalArgumentException, so no MIME type is ever reported
        // for this provider.
        throw new IllegalArgumentException("Unknown URI");
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);

        // The array holds seven slots, one for each of the seven column indexes filled below; each
        // index constant puts its value into the column order of INDEXABLES_XML_RES_COLUMNS.
        final Object[] preferenceFragmentRow= new Object[7];
        preferenceFragmentRow[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RANK] = 1;
        preferenceFragmentRow[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RESID] = R.xml.preferences_fragment;
        // No fragment class is given, so the row names its destination only through the three
        // intent columns.
        preferenceFragmentRow[SearchIndexablesContract.COLUMN_INDEX_XML_RES_CLASS_NAME] = null;
        preferenceFragmentRow[SearchIndexablesContract.COLUMN_INDEX_XML_RES_ICON_RESID] = R.drawable.ic_launcher;
        preferenceFragmentRow[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_ACTION] = "android.intent.action.MAIN";
        preferenceFragmentRow[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_PACKAGE] = "com.amazon.firelauncher";
        preferenceFragmentRow[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_CLASS] = LauncherUserSettings.class.getName();
        cursor.addRow(preferenceFragmentRow);

        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        // The cursor has the raw-data columns but no rows, so the XML resource above is the only
        // content offered for indexing.
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) { return new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS); }
}
