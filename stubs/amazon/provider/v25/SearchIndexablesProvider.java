// Stand-in for the platform's settings search provider base, written from the launcher's calls.
package amazon.provider.v25;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A provider the settings search reads; queries go to the three abstract methods by path
 * ({@link SearchIndexablesContract}). It can't be written to.
 */
public abstract class SearchIndexablesProvider extends ContentProvider {
    public abstract Cursor queryXmlResources(String[] projection);

    public abstract Cursor queryRawData(String[] projection);

    public abstract Cursor queryNonIndexableKeys(String[] projection);

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        final String path = uri.getPath() != null ? uri.getPath().replaceFirst("^/", "") : "";
        switch (path) {
            case SearchIndexablesContract.INDEXABLES_XML_RES_PATH:
                return queryXmlResources(projection);
            case SearchIndexablesContract.INDEXABLES_RAW_PATH:
                return queryRawData(projection);
            case SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH:
                return queryNonIndexableKeys(projection);
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
