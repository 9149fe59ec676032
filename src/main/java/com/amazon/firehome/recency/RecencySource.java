/*
 * Reads recency data from the launcher's recency provider through the ContentResolver of a shared
 * application Context. getInstance lazily creates one process-wide instance under a class lock,
 * and getUpNextAsins hands the up-next URI to a query helper that collects the first column of
 * each row into a read-only list.
 */
package com.amazon.firehome.recency;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The source for recency information.
 */
public class RecencySource {
    private static final String TAG = FireLog.getTag(RecencySource.class);

    private static RecencySource sInstance;
    private final Context mContext;

    RecencySource(Context context) {
        mContext = context;
    }

    /**
     * Get instance of the source.
     * @param context The context (should be application context).
     */
    public static synchronized RecencySource getInstance(Context context) {
        if (sInstance == null) {
            // The first caller's application context is kept for good; later calls ignore their
            // context argument.
            sInstance = new RecencySource(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Get the asins that are up next.
     */
    public List<String> getUpNextAsins() {
        return getAsinsByUri(RecencyContract.UP_NEXT_ASINS_URI);
    }


    /**
     * Returns an empty list, never null, when the cursor is null, has no rows or any exception is
     * thrown; try-with-resources closes the cursor on every path. For example, rows A then B give
     * the list [A, B], in cursor order.
     */
    private List<String> getAsinsByUri(Uri uri) {
        try (Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                List<String> asins = new ArrayList<>(cursor.getCount());

                do {
                    asins.add(cursor.getString(0));
                } while (cursor.moveToNext());

                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Returning source asins: " + asins);
                }

                return Collections.unmodifiableList(asins);
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error reading cursor", e);
            }
        }

        return Collections.emptyList();
    }
}
