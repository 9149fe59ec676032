/*
 * Describes the apps table to the ORM layer: its SQL schema, the column list used for reads, a
 * smaller list for diagnostics, and the conversion of a cursor row back into an App. AppDao and
 * AppDbOpenHelper both build on it. The column defaults here mirror the ALTER TABLE steps in
 * AppDbOpenHelper.onUpgrade, so a freshly created database and one upgraded from an older version
 * end with the same columns.
 */
package com.amazon.firelauncher.appsgrid.db;

import android.database.Cursor;

import com.amazon.firelauncher.appsgrid.db.orm.DbUtils;
import com.amazon.firelauncher.appsgrid.db.orm.TableMetadata;
import com.amazon.firelauncher.appsgrid.model.App;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/** App metadata. */
public class AppMetadata extends TableMetadata<App> {

    public static final String TABLE_NAME = "apps";

    @Override
    public String createTableStatement() {
        // The UNIQUE pair of package and activity name means no two rows share that pair, which is
        // what lets AppDao.findByPackageAndActivityName expect at most one match.
        return "CREATE TABLE IF NOT EXISTS " + tableName() + " (" +
                Columns.ID + " INTEGER PRIMARY KEY, " +
                Columns.PATH_TO_ICON + " TEXT, " +
                Columns.ACTIVITY_NAME + " TEXT NOT NULL, " +
                Columns.PACKAGE_NAME + " TEXT NOT NULL, " +
                Columns.PACKAGE_LAST_UPDATE_TIME + " DATETIME NOT NULL, " +
                Columns.BADGE_COUNT + " INTEGER NOT NULL DEFAULT 0, " +
                Columns.LABEL + " TEXT DEFAULT '', " +
                Columns.RESTRICTIONS + " TEXT DEFAULT '', " +
                Columns.PATH_TO_APK + " TEXT DEFAULT '', " +
                Columns.APPLICATION_FLAGS + " INTEGER NOT NULL DEFAULT 0, " +
                "UNIQUE (" + Columns.PACKAGE_NAME + ", " + Columns.ACTIVITY_NAME + ") " +
                ")";
    }

    @Override
    public String[] columns() {
        return new String[]{
                Columns.ID,
                Columns.PATH_TO_ICON,
                Columns.ACTIVITY_NAME,
                Columns.PACKAGE_NAME,
                Columns.PACKAGE_LAST_UPDATE_TIME,
                Columns.BADGE_COUNT,
                Columns.LABEL,
                Columns.RESTRICTIONS,
                Columns.PATH_TO_APK,
                Columns.APPLICATION_FLAGS
        };
    }

    @Override
    public String[] columnsForDiagnosis() {
        // Kept to two columns that hold no package, activity, label or path text, the values
        // AppDao lists as sensitive.
        return new String[]{
                Columns.ID,
                Columns.PACKAGE_LAST_UPDATE_TIME
        };
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String idColumnName() {
        return Columns.ID;
    }

    @Override
    public App fromCursor(final Cursor cursor) {
        return fromCursor(cursor, Collections.emptyMap());
    }

    @Override
    public App fromCursor(final Cursor cursor, final Map<String, String> mapping) {
        // A null cursor fails fast here rather than inside DbUtils.
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor is null. Cannot create app from null cursor.");
        }

        final long databaseId = DbUtils.getIntColumn(cursor, Columns.ID, mapping);
        final String path = DbUtils.getStringColumn(cursor, Columns.PATH_TO_ICON, mapping);
        final String activity = DbUtils.getStringColumn(cursor, Columns.ACTIVITY_NAME, mapping);
        final String pkg = DbUtils.getStringColumn(cursor, Columns.PACKAGE_NAME, mapping);
        final long lastUpdateTime = DbUtils.getLongColumn(cursor, Columns.PACKAGE_LAST_UPDATE_TIME, mapping);
        final int badgeCount = DbUtils.getIntColumn(cursor, Columns.BADGE_COUNT, mapping);
        final String label = DbUtils.getStringColumn(cursor, Columns.LABEL, mapping);
        final String[] restrictions = parseRestrictions(DbUtils.getStringColumn(cursor, Columns.RESTRICTIONS, mapping));
        final String pathToApk = DbUtils.getStringColumn(cursor, Columns.PATH_TO_APK, mapping);
        final int applicationFlags = DbUtils.getIntColumn(cursor, Columns.APPLICATION_FLAGS, mapping);

        final App app = new App(pkg, activity, label, path, lastUpdateTime, applicationFlags, restrictions, badgeCount, new File(pathToApk));
        // The App constructor takes no database ID, so the row ID is set on the object afterwards.
        app.databaseId = databaseId;

        return app;
    }

    private String[] parseRestrictions(String restrictions) {
        // Restrictions are stored as one comma-separated string: null or "" yields an empty array,
        // "a,b" yields [a, b], and since String.split drops trailing empty strings, "a,b," also
        // yields [a, b].
        return restrictions == null || restrictions.isEmpty() ? new String[0] : restrictions.split(",");
    }

    /**
     * Columns for the apps table.
     */
    public static class Columns {
        /**
         * These strings are the real SQL column names used in the schema, the queries and the
         * upgrade statements; changing one leaves existing databases with the old name unless
         * onUpgrade renames it.
         */
        public static final String ID = "ID";
        public static final String PATH_TO_ICON = "path_to_icon";
        public static final String ACTIVITY_NAME = "activity_name";
        public static final String PACKAGE_NAME = "package_name";
        public static final String PACKAGE_LAST_UPDATE_TIME = "package_last_update_time";
        public static final String BADGE_COUNT = "badge_count";
        public static final String LABEL = "label";
        public static final String RESTRICTIONS = "restrictions";
        public static final String PATH_TO_APK = "path_to_apk";
        public static final String APPLICATION_FLAGS = "app_flags";

        private Columns() {
        }
    }

}
