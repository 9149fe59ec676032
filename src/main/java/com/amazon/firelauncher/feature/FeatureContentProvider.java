/*
 * Answers whether a named feature is supported by checking it against a set of strings read from
 * the bundled asset feature/features.json. Two entry points share one lookup: call() handles only
 * the method "isFeatureSupported" and returns a Bundle with the boolean "supported", and query()
 * returns a one-row cursor whose "Result" column holds whether the selection string is in the set.
 * The set is read lazily into a static field shared by every instance, and reading needs a
 * Context, which comes from the second constructor or from onCreate. The insert, update and delete
 * operations change nothing.
 */
package com.amazon.firelauncher.feature;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FeatureContentProvider extends ContentProvider {
    private static final String TAG = FireLog.getTag(FeatureContentProvider.class);

    private Context context;

    /**
     * Shared by all instances in the process and replaced as a whole rather than mutated. While it
     * is empty, each request reads the asset again, so an unreadable file or one listing no
     * features is retried every time.
     */
    private static volatile Set<String> supportedFeatures = new HashSet<>();

    public FeatureContentProvider() {}

    public FeatureContentProvider(final Context context) {
        this.context = context;
    }

    @Override
    public Bundle call(final String methodName, final String featureName, final Bundle bundle) {
        // The null check on featureName runs before the method-name check, so a null feature
        // returns null whatever method was asked for.
        if (featureName == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "featureName is null");
            }
            return null;
        }

        if (!methodName.equals("isFeatureSupported")) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("methodName %s is not supported", methodName));
            }
            return null;
        }

        // Parse 'features.json' lazily on first use.
        if (supportedFeatures.isEmpty()) {
            supportedFeatures = getSupportedFeatures();
        }

        final Bundle result = new Bundle();
        // Exact, case-sensitive match: with the set {"a","b"}, "a" gives true and "A" gives false.
        result.putBoolean("supported", supportedFeatures.contains(featureName));

        return result;
    }

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-start");
        }

        // Keeps a Context passed to the second constructor, and otherwise takes the application
        // context so getSupportedFeatures has one to use.
        if (context == null) {
            context = getContext().getApplicationContext();
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-end");
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"Result"});

        // Parse 'features.json' lazily on first use.
        if (supportedFeatures.isEmpty()) {
            supportedFeatures = getSupportedFeatures();
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Checking for this feature: " + selection);
        }

        // The cursor always has exactly one row, so callers read the answer from row 0 whether or
        // not the feature is known.
        matrixCursor.newRow().add("Result", supportedFeatures.contains(selection));
        return matrixCursor;
    }

    private Set<String> getSupportedFeatures() {
        // Needs context to be set already, by onCreate or the Context constructor, before the
        // first request.
        final AssetManager assetManager = context.getApplicationContext().getAssets();
        try (InputStream inputStream = assetManager.open("feature/features.json")) {
            // Jackson reads a JSON array of strings, such as ["a","b"], into a Set, so duplicate
            // names collapse into one entry.
            return SharedObjectMapper.instance().readValue(inputStream, new TypeReference<Set<String>>() {});
        } catch (IOException e) {
            Log.wtf(TAG, String.format("Error while parsing %s", "feature/features.json"), e);
            // An empty result leaves the callers' isEmpty check true, so the next request tries
            // parsing again.
            return Collections.emptySet();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported: delete and update report 0 rows, and insert and getType return
        // null.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
