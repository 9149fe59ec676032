package com.amazon.mas.platform.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.mas.platform.api.data.AppObject;
import com.amazon.mas.platform.api.data.ContentType;
import com.amazon.mas.platform.api.data.Origin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The helper class provides wrapper functions which reads data from locker
 * content provider.
 */
public class LockerProviderHelper {

    private static final String LOG_TAG = "LockerProviderHelper";

    /**
     * Locker content provider authority suffix
     */
    private static final String CONTENT_AUTHORITY = "com.amazon.venezia";

    /**
     * Locker authority string, formatted with the locker content provider authority, used to query Locker.
     */
    private static final String PRIMARY_AUTHORITY = String.format("com.amazon.venezia.locker-%s", CONTENT_AUTHORITY);

    private static final String APPS_PATH = "apps";

    private static final String ENTITLEMENTS_PATH = "entitlements";

    private static final String ORIGINS_PATH = "origins";

    private static final String APP_ICONS_PATH = "app_icons";

    /**
     * Maps locker content type string to an instance of {@link ContentType}.
     */
    private static final Map<String, ContentType> LOCKER_CONTENT_TYPE_TO_ENUM_CONTENT_TYPE = new HashMap<String, ContentType>();
    static {
        LOCKER_CONTENT_TYPE_TO_ENUM_CONTENT_TYPE.put("game", ContentType.GAME);
        LOCKER_CONTENT_TYPE_TO_ENUM_CONTENT_TYPE.put("VideoService", ContentType.VIDEO);
        LOCKER_CONTENT_TYPE_TO_ENUM_CONTENT_TYPE.put("MusicService", ContentType.MUSIC);
        LOCKER_CONTENT_TYPE_TO_ENUM_CONTENT_TYPE.put("periodical", ContentType.PERIODICAL);
        // This key is the text "null" as stored in the content_type column. A column that is SQL
        // NULL reads as a Java null, finds no entry, and leaves contentType null.
        LOCKER_CONTENT_TYPE_TO_ENUM_CONTENT_TYPE.put("null", ContentType.OTHER);
    }

    /**
     * Maps an instance of {@link ContentType} to locker content type string.
     */
    private static final Map<ContentType, String> ENUM_CONTENT_TYPE_TO_LOCKER_CONTENT_TYPE = new HashMap<ContentType, String>();
    static {
        // Static blocks run in source order, so the forward map is already filled here. Its values
        // are distinct, so the inverse is one-to-one. ContentType.ALL has no entry.
        for (Map.Entry<String, ContentType> entry : LOCKER_CONTENT_TYPE_TO_ENUM_CONTENT_TYPE.entrySet()) {
            ENUM_CONTENT_TYPE_TO_LOCKER_CONTENT_TYPE.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Maps 0/1 from locker to a boolean true/false.
     */
    private static final Map<Integer, Boolean> LOCKER_INT_TO_BOOLEAN = new HashMap<Integer, Boolean>();
    static {
        // Only 0 and 1 are mapped; any other column value looks up null.
        LOCKER_INT_TO_BOOLEAN.put(0, Boolean.FALSE);
        LOCKER_INT_TO_BOOLEAN.put(1, Boolean.TRUE);
    }

    /**
     * Maps locker origin type string to an instance of {@link Origin}.
     */
    private static final Map<String, Origin> LOCKER_ORIGIN_TYPE_TO_ORIGIN = new HashMap<String, Origin>();
    static {
        LOCKER_ORIGIN_TYPE_TO_ORIGIN.put("SharedFromUser", Origin.SHARED);
        // Any other origin_type, or a null one, maps to a null Origin.
        LOCKER_ORIGIN_TYPE_TO_ORIGIN.put("Order", Origin.OWNED);
    }

    /**
     * Returns an instance of {@link android.net.Uri} for an input urlPath by joining it with content uri path.
     * 
     * @param urlPath
     *            urlPath without any forward slashes. e.g. entitlement, apps
     * @return Uri for a content urlPath.
     */
    static Uri buildUri(String urlPath) {
        // appendPath percent-encodes the segment, so a slash in urlPath becomes part of the
        // segment name rather than a new path level.
        final Uri.Builder uriBuilder = Uri.parse("content://" + PRIMARY_AUTHORITY).buildUpon().appendPath(urlPath);
        return uriBuilder.build();
    }

    /**
     * Helper function to run query on locker db.
     */
    static Cursor queryLockerContentProvider(Context context, Uri contentUri, String[] projection, String whereClause, String[] whereArgs) {
        // Returns null when no resolver is available, and ContentResolver.query may also return
        // null. The caller owns any returned cursor and must close it.
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Log.i(LOG_TAG, "Querying content Uri=" + contentUri.toString());
        return contentResolver.query(contentUri, projection, whereClause, whereArgs, null);

    }

    /**
     * Updates <code>AppObject</code> map with Origin attributes like origin id and origin type from locker origins table.
     * 
     * @param cursor
     *            origins table cursor
     * @param appObjectMap
     *            map of asin string to corresponding {@link AppObject} instance
     */
    private static void updateAppObjectWithOriginInfo(Cursor cursor, Map<String, AppObject> appObjectMap) {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String asin = cursor.getString(cursor.getColumnIndex("asin"));
                Origin origin = LOCKER_ORIGIN_TYPE_TO_ORIGIN.get(cursor.getString(cursor.getColumnIndex("origin_type")));
                String originId = cursor.getString(cursor.getColumnIndex("origin_id"));
                AppObject appObject = appObjectMap.get(asin);
                Map<Origin, String> origins = appObject.getOrigin();
                if (origins == null) {
                    origins = new HashMap<Origin, String>();
                }
                // Each asin keeps one id per Origin. If several rows share an origin type, the id
                // from the last row read wins. An unknown origin type is stored under a null key.
                origins.put(origin, originId);
                appObjectMap.put(asin, AppObject.buildAppObjectFromOriginsAttributes(appObject, origins));
            }
        } finally {
            // This method owns the cursor and closes it even if reading a row throws, so callers
            // must not reuse it.
            cursor.close();
        }
    }

    /**
     * Updates <code>AppObject</code> map with App Icon attributes like preview icon and thumbnail icon from locker app_icons table.
     * 
     * @param cursor
     *            app_icons table cursor
     * @param appObjectMap
     *            map of asin string to corresponding {@link AppObject} instance
     */
    private static void updateAppObjectWithAppIconInfo(Cursor cursor, Map<String, AppObject> appObjectMap) {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String asin = cursor.getString(cursor.getColumnIndex("asin"));
                // A later row for the same asin overwrites the icons from an earlier one.
                appObjectMap.put(
                        asin,
                        AppObject.buildAppObjectFromAppIconAttributes(appObjectMap.get(asin),
                                cursor.getString(cursor.getColumnIndex("preview_icon")),
                                cursor.getString(cursor.getColumnIndex("thumbnail_icon"))));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Size 3 gives ["?", "?", "?"], which callers join into "(?,?,?)", one placeholder per
     * selection argument. Size 0 gives "()".
     */
    private static List<String> getQuestionMarksInSelection(int size) {
        final List<String> questionMarks = new ArrayList<String>(size);
        for (int index = 0; index < size; index++) {
            questionMarks.add("?");
        }
        return questionMarks;
    }

    private static void updateAppObjectWithAppInfo(Cursor cursor, Map<String, AppObject> appObjectMap) {

        List<String> asinsFromLocker = new ArrayList<String>();

        // A null cursor returns before the pruning below, so the map is left unchanged when the
        // query fails.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                final String asin = cursor.getString(cursor.getColumnIndex("asin"));
                asinsFromLocker.add(asin);
                final AppObject appObject = appObjectMap.get(asin.trim());
                String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                ContentType contentType = LOCKER_CONTENT_TYPE_TO_ENUM_CONTENT_TYPE.get(cursor.getString(cursor
                        .getColumnIndex("content_type")));
                boolean isInstalled = LOCKER_INT_TO_BOOLEAN.get(cursor.getInt(cursor.getColumnIndex("is_installed")));
                boolean isCompatible = LOCKER_INT_TO_BOOLEAN.get(cursor.getInt(cursor.getColumnIndex("is_compatible")));
                int cursorColumnIndexForLatestVersion = cursor.getColumnIndex("latest_version");
                appObjectMap.put(
                        asin,
                        AppObject.buildAppObjectFromAppsAttributes(appObject, appName, contentType, isInstalled,
                                isCompatible, cursor.getLong(cursor.getColumnIndex("installed_version")),
                                cursor.getInt(cursorColumnIndexForLatestVersion)));
            }
        } finally {
            cursor.close();
        }

        // Asins that are in the entitlements table but not in the apps table
        // are dropped to keep the data valid.
        List<String> keysToBeRemoved = new ArrayList<String>();
        // The query also filtered by compatibility and content type, so the keys dropped here
        // include entitlements excluded by those filters. For example, with keys {A, B, C} and
        // rows returned for A and C, B is removed.
        keysToBeRemoved.addAll(appObjectMap.keySet());
        keysToBeRemoved.removeAll(asinsFromLocker);
        Log.v(LOG_TAG, "KeysToBeRemoved=" + keysToBeRemoved.toString() + ":" + keysToBeRemoved.size());
        for (String asinToBeRemoved : keysToBeRemoved) {
            appObjectMap.remove(asinToBeRemoved.trim());
        }
    }

    /**
     * @see #getEntitlementsForUser
     */
    private static Map<String, AppObject> buildAppObjectFromEntitlementsCursor(Cursor cursor, String directedId) {
        final Map<String, AppObject> appObjectMap = new HashMap<String, AppObject>();
        if (cursor == null) {
            return appObjectMap;
        }
        try {
            while (cursor.moveToNext()) {
                String asin = cursor.getString(cursor.getColumnIndex("asin"));
                AppObject appObject = AppObject.buildAppObjectFromEntitlementsAttributes(
                        directedId,
                        asin,
                        cursor.getString(cursor.getColumnIndex("package_name")),
                        cursor.getString(cursor.getColumnIndex("state")),
                        cursor.getLong(cursor.getColumnIndex("last_access_date")));
                // Rows for which the builder returns null are skipped, and a repeated asin keeps
                // its last row.
                if (appObject != null) {
                    appObjectMap.put(asin, appObject);
                }
            }
        } finally {
            cursor.close();
        }
        return appObjectMap;
    }

    /**
     * Returns all entitlements or 'one' entitlement matching for a given directedId based on mainAsin. If mainAsin is null then all entitlements are returned
     * based on directedId
     * 
     * @param context
     *            - application context
     * @param directedId
     *            - directed customer id
     * @param mainAsin
     *            - main asin
     * @return - map of all entitlements/entitlement for the customer.
     */
    private static Map<String, AppObject> getEntitlementsForUser(Context context, String directedId, String mainAsin) {

        String selection = "";
        String[] entitlementsProjection = { "asin", "package_name", "last_access_date", "state" };

        List<String> selectionArgList = new ArrayList<String>();
        // directedId must stay the first argument and mainAsin the second, matching the order of
        // the ? placeholders in selection.
        selectionArgList.add(directedId);

        // Archived entitlements are excluded.
        selection = "directed_id = ? AND state NOT LIKE 'ARCHIVED'";

        // return only one entitlement for the directedId matching mainAsin
        if (mainAsin != null) {

            selection = selection + " AND asin = ?";
            selectionArgList.add(mainAsin);
        }
        String[] selectionArg = selectionArgList.toArray(new String[selectionArgList.size()]);
        final Cursor cursor = queryLockerContentProvider(context, buildUri(ENTITLEMENTS_PATH), entitlementsProjection,
                selection, selectionArg);
        if (cursor == null) {
            // Collections.emptyMap() cannot be modified, so callers that change the result must
            // copy it first.
            return Collections.emptyMap();
        }
        // An empty cursor is closed here because it is not passed to
        // buildAppObjectFromEntitlementsCursor, which would otherwise close it.
        if (cursor.getCount() == 0) {
            cursor.close();
            return Collections.emptyMap();
        }
        Log.d(LOG_TAG, "Entitlements : cursor count=" + cursor.getCount());//$NON-NLS-1$
        return buildAppObjectFromEntitlementsCursor(cursor, directedId);
    }

    /**
     * Modifies <b>appObjectMap</b> with attributes of an App like app name, content type, installed state,
     * latest and installed version. Asins not found in the apps table are removed from the map.
     * 
     * @param context
     *            application context
     * @param contentTypeFilter
     *            - an instance of {@link ContentType}; {@link ContentType#ALL} applies no content type filter.
     * @param appObjectMap
     *            map of asin string to corresponding {@link AppObject} instance
     * @param onlyCompatible
     *            whether or not to include only compatible apps
     */
    static void getAppsForGivenEntitlements(Context context, ContentType contentTypeFilter,
            Map<String, AppObject> appObjectMap, boolean onlyCompatible) {
        // One placeholder per map key. keyArray below comes from the same keySet, so the
        // placeholders and arguments match in count.
        List<String> questionMarksInSelection = getQuestionMarksInSelection(appObjectMap.size());
        String[] entitlementsProjection = new String[] { "asin", "app_name", "content_type", "is_installed",
                "is_compatible", "installed_version", "latest_version", };
        String entitlementSelection = !onlyCompatible ? "" : "is_compatible = 1 AND ";
        // For example, two asins with onlyCompatible true and GAME give "is_compatible = 1 AND
        // asin IN (?,?) AND content_type = 'game'".
        String entitlementSelectionArgs = entitlementSelection + String.format("asin IN %s", "(" + TextUtils.join(",", questionMarksInSelection)) + ")";

        // The content type is written into the selection text, not bound as an argument.
        // ContentType.OTHER matches the text 'null'.
        if (!ContentType.ALL.equals(contentTypeFilter)) {
            entitlementSelectionArgs = entitlementSelectionArgs + " AND content_type = '"
                    + ENUM_CONTENT_TYPE_TO_LOCKER_CONTENT_TYPE.get(contentTypeFilter) + "'";
        }
        String[] keyArray = appObjectMap.keySet().toArray(new String[appObjectMap.size()]);
        final Cursor cursor = queryLockerContentProvider(context, buildUri(APPS_PATH), entitlementsProjection, entitlementSelectionArgs, keyArray);
        // A null cursor leaves appObjectMap unchanged, so no asins are pruned.
        if (cursor == null) {
            return;
        }
        Log.d(LOG_TAG, "Apps : cursor count=" + cursor.getCount());//$NON-NLS-1$
        updateAppObjectWithAppInfo(cursor, appObjectMap);
    }

    /**
     * Fills <b>appObjectMap</b> with origin attributes like origin id and origin type.
     * 
     * @param context
     *            application context
     * @param appObjectMap
     *            map of asin string to corresponding {@link AppObject} instance
     */
    private static void getOriginInfoForGivenEntitlements(Context context, Map<String, AppObject> appObjectMap) {
        List<String> questionMarksInSelection = getQuestionMarksInSelection(appObjectMap.size());
        String[] entitlementsProjection = new String[] { "asin", "origin_id", "origin_type", };

        String entitlementSelectionArgs = String.format("asin IN %s", "(" + TextUtils.join(",", questionMarksInSelection) + ")");

        String[] keyArray = appObjectMap.keySet().toArray(new String[appObjectMap.size()]);
        final Cursor cursor = queryLockerContentProvider(context, buildUri(ORIGINS_PATH), entitlementsProjection, entitlementSelectionArgs, keyArray);
        // A null cursor is logged as count 0, and updateAppObjectWithOriginInfo then does nothing.
        Log.d(LOG_TAG, "Origins : cursor count=" + (cursor == null ? 0 : cursor.getCount()));//$NON-NLS-1$
        updateAppObjectWithOriginInfo(cursor, appObjectMap);
    }

    /**
     * Gets app icon attributes like preview icon and thumbnail icon.
     * 
     * @param context
     *            application context
     * @param appObjectMap
     *            map of asin string to corresponding {@link AppObject} instance
     */
    private static void getAppIconInfoForGivenEntitlements(Context context, Map<String, AppObject> appObjectMap) {
        List<String> questionMarksInSelection = getQuestionMarksInSelection(appObjectMap.size());

        String[] entitlementsProjection = new String[] { "asin", "preview_icon", "thumbnail_icon", };

        String entitlementSelectionArgs = String.format("asin IN %s", "(" + TextUtils.join(",", questionMarksInSelection) + ")");

        String[] keyArray = appObjectMap.keySet().toArray(new String[appObjectMap.size()]);
        final Cursor cursor = queryLockerContentProvider(context, buildUri(APP_ICONS_PATH), entitlementsProjection,
                entitlementSelectionArgs, keyArray);

        // As with origins, a null cursor is logged as 0 and leaves the map unchanged.
        Log.d(LOG_TAG, "AppIcons : cursor count=" + (cursor == null ? 0 : cursor.getCount()));//$NON-NLS-1$
        updateAppObjectWithAppIconInfo(cursor, appObjectMap);
    }

    /**
     * Builds {@link AppObject} with data of single app for a directedId
     * 
     * @param context
     *            - application context
     * @param directedId
     *            - directed customer id
     * @param mainAsin
     *            - main asin
     * @return - AppObject of the app or null
     */
    public static AppObject getAppDetail(Context context, String directedId, String mainAsin) {
        // build Apps object
        final Map<String, AppObject> appObjectMap = new HashMap<String, AppObject>();
        // get entitlement - only returns entitlement if directedId and mainAsin
        // matches
        Map<String, AppObject> appObjects = getEntitlementsForUser(context, directedId, mainAsin);
        // Copied into a modifiable HashMap because the next steps change it and
        // getEntitlementsForUser may return the unmodifiable empty map. The apps step runs first
        // because it prunes asins, so the origin and icon queries cover only the asins that
        // remain.
        appObjectMap.putAll(appObjects);
        // get Apps object with content type, app name
        getAppsForGivenEntitlements(context, ContentType.ALL, appObjectMap, false);
        // get origin of the app. SHARED or OWNED
        getOriginInfoForGivenEntitlements(context, appObjectMap);
        // get preview icon and thumb icon for the app
        getAppIconInfoForGivenEntitlements(context, appObjectMap);
        Log.i(LOG_TAG, "getAppDetail size=" + appObjectMap.values().size());
        // Returns null when mainAsin has no unarchived entitlement for directedId, or when the
        // apps step pruned it.
        return appObjectMap.get(mainAsin);
    }

    /**
     * Fetches the amazon standard identification number(asin) for a given package name of the application
     * 
     * @param context
     *            - the context used to query the content provider,
     *            should not be null
     * @param packageName
     *            - the package name of the application whose
     *            amazon standard identification number is to be found, should not be either null or empty
     * @return amazon standard identification numbers found for the package name passed
     *         returns empty list if the query to the Locker provider fails or returns an empty result set
     */
    public static List<String> getAsinForThePackageName(
            final Context context,
            final String packageName
            ) throws IllegalArgumentException {

        // The package name is checked before the context, so a call with both invalid reports the
        // package name.
        if (isBlank(packageName)) {
            throw new IllegalArgumentException("The package name of the app is either null or empty");
        }

        if (context == null) {
            throw new IllegalArgumentException("The context used to query the locker is null");
        }

        final List<String> asins = new LinkedList<String>();

        final String [] projections = { "asin" };

        final String [] selectionArg = {packageName};

        Cursor cursor = null;

        try {

            // A null cursor yields the empty list. Any cursor is closed in finally, even if
            // reading a row throws.
            cursor = queryLockerContentProvider(context, buildUri(APPS_PATH), projections, "package_name = ? ", selectionArg);

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    final String asin = cursor.getString(cursor.getColumnIndex("asin"));

                    // Every matching row is added, so one package name can yield several asins.
                    asins.add(asin);
                }
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return asins;

    }

    private static boolean isBlank(CharSequence str) {
        // trim() strips leading and trailing characters up to and including space, so a string of
        // only tabs or newlines also counts as blank.
        return str == null || str.toString().trim().length() == 0;
    }

}
