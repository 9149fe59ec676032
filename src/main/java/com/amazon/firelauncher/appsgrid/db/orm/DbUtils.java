package com.amazon.firelauncher.appsgrid.db.orm;

import android.database.Cursor;

import java.util.Collections;
import java.util.Map;

/**
 * Utilities to get column values from a row in a database.
 */
public class DbUtils {
    /**
     * Gets the value of a (String typed) column from the database.
     *
     * @param cursor     The cursor positioned on the row.
     * @param columnName The name of the column whose value should be retrieved.
     * @return The value of the specified column.
     */
    public static String getStringColumn(final Cursor cursor, final String columnName) {
        // The empty map means columnName is looked up in the cursor as given.
        return getStringColumn(cursor, columnName, Collections.<String, String>emptyMap());
    }

    /**
     * Gets the value of a (Integer typed) column from the database.
     *
     * @param cursor     The cursor positioned on the row.
     * @param columnName The name of the column whose value should be retrieved.
     * @return The value of the specified column.
     */
    public static Integer getIntColumn(final Cursor cursor, final String columnName) {
        return getIntColumn(cursor, columnName, Collections.<String, String>emptyMap());
    }

    /**
     * Gets the value of a (Long typed) column from the database.
     *
     * @param cursor     The cursor positioned on the row.
     * @param columnName The name of the column whose value should be retrieved.
     * @return The value of the specified column.
     */
    public static Long getLongColumn(final Cursor cursor, final String columnName) {
        return getLongColumn(cursor, columnName, Collections.<String, String>emptyMap());
    }

    /**
     * Gets the value of a (String typed) column from the database.
     *
     * @param cursor        The cursor positioned on the row.
     * @param columnName    The name of the column whose value should be retrieved.
     * @param columnMapping The mapping between the specified column name and the corresponding
     *                      column in the argument cursor.
     * @return The value of the specified column.
     */
    public static String getStringColumn(final Cursor cursor, final String columnName,
                                         final Map<String, String> columnMapping) {
        return cursor.getString(getColumnIndex(cursor, columnName, columnMapping));
    }

    /**
     * Gets the value of a (Integer typed) column from the database.
     *
     * @param cursor        The cursor positioned on the row.
     * @param columnName    The name of the column whose value should be retrieved.
     * @param columnMapping The mapping between the specified column name and the corresponding column in the
     *                      argument cursor.
     * @return The value of the specified column.
     */
    public static Integer getIntColumn(final Cursor cursor, final String columnName,
                                       final Map<String, String> columnMapping) {
        // getInt returns a primitive, so the boxed result is never null, and an SQL NULL cannot be
        // told apart from a stored value.
        return cursor.getInt(getColumnIndex(cursor, columnName, columnMapping));
    }

    /**
     * Gets the value of a (Long typed) column from the database.
     *
     * @param cursor        The cursor positioned on the row.
     * @param columnName    The name of the column whose value should be retrieved.
     * @param columnMapping The mapping between the specified column name and the corresponding column in the
     *                      argument cursor.
     * @return The value of the specified column.
     */
    public static Long getLongColumn(final Cursor cursor, final String columnName,
                                     final Map<String, String> columnMapping) {
        // Like getIntColumn, this never returns null because getLong returns a primitive.
        return cursor.getLong(getColumnIndex(cursor, columnName, columnMapping));
    }

    /**
     * Gets the column index in the supplied cursor for a given column name using the optional
     * column mapping supplied.
     *
     * @param cursor        The cursor to look the column up in.
     * @param columnName    The requested column name.
     * @param columnMapping An optional column mapping. This renames #columnName to a new name
     *                      that should be retrieved instead.
     * @return The index of the column that is retrieved.
     */
    private static int getColumnIndex(final Cursor cursor, final String columnName,
                                      final Map<String, String> columnMapping) {
        // The mapping is looked up by the requested name; a name without an entry is used as it
        // is. Example: with {"id" -> "app_id"}, "id" reads "app_id" while "name" reads "name".
        String keyColumnName = columnMapping.get(columnName);
        if (keyColumnName == null) {
            keyColumnName = columnName;
        }
        // Cursor.getColumnIndex returns -1 when the cursor has no column of that name.
        return cursor.getColumnIndex(keyColumnName);
    }
}
