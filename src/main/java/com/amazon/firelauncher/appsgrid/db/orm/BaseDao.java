package com.amazon.firelauncher.appsgrid.db.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Contains the generic logic for all database interactions.  Subclasses can employ these
 * methods as they see fit.
 * </p>
 * T is the type of entity that this BaseDao operates on.
 *
 * @param <T> The entity class that is persisted using this DAO
 */
public class BaseDao<T extends DbEntity> {

    /**
     * The diagnostic tag.
     */
    private final String logTag;

    /**
     * Every wrapper method below passes its failure to this helper's
     * handleDbRebuildWorthyException before rethrowing, so the helper sees each error first.
     */
    private final RebuildingDatabaseOpenHelper dbOpenHelper;

    protected final TableMetadata<T> tableMetadata;

    /**
     * Constructs a BaseDao for the specified entity characteristics.
     *
     * @param logTag the diagnostic tag.
     */
    public BaseDao(final String logTag, final RebuildingDatabaseOpenHelper dbOpenHelper, final TableMetadata<T> tableMetadata) {
        this.logTag = logTag;
        this.dbOpenHelper = dbOpenHelper;
        this.tableMetadata = tableMetadata;
    }

    /**
     * Returns the open helper for this DAO.
     *
     * @return The RebuildingDatabaseOpenHelper that can be used for retrieval of database instances.
     */
    public RebuildingDatabaseOpenHelper getDbOpenHelper() {
        return dbOpenHelper;
    }

    /**
     * Counts the number of rows in the database using the database readable.
     *
     * @return The number of entries in the database.
     */
    public long count() {
        try {
            // A null selection counts every row of the table, read through the readable database.
            return DatabaseUtils.queryNumEntries(dbOpenHelper.getReadableDatabase(), tableMetadata.tableName(), null);
        } catch (Exception e) {
            // Rethrowing the caught Exception compiles because the try body throws only unchecked
            // exceptions; android.database.SQLException is a RuntimeException.
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Inserts the entity into the database and returns the generated id.
     *
     * @param dbEntity The entity to make persistent on the database.
     * @return The id that was generated for the entity.
     * @throws SQLException Thrown if the save fails for any reason.
     */
    public long save(final T dbEntity) throws SQLException {
        try {
            return save(dbOpenHelper.getWritableDatabase(), dbEntity);
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Inserts the entity into the database and returns the generated id.
     *
     * @param db The writable database to operate on.
     * @param dbEntity The entity to make persistent on the database.
     * @return The id that was generated for the entity.
     * @throws SQLException Thrown if the save fails for any reason.
     */
    public long save(final SQLiteDatabase db, final T dbEntity) throws SQLException {

        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "Saving " + dbEntity + " to " + tableMetadata.tableName());
        }

        ContentValues contentValues = dbEntity.getContentValues();

        // insertOrThrow throws instead of returning -1, so the result here is always an id that
        // was actually inserted.
        long result = db.insertOrThrow(tableMetadata.tableName(), null, contentValues);

        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "Saved with id #" + result);
        }

        // Writing the id back marks the entity as persisted, so a later saveOrUpdate routes it to
        // update instead of inserting it again.
        dbEntity.databaseId = result;

        return result;
    }

    /**
     * Saves a model to the database, but if the insert conflicts with an existing row then the
     * insert is ignored.
     *
     * @param dbEntity the model to save to the database.
     * @return The ID of the entry created. Returns -1 if no entry was created.
     */
    public long saveWithIgnoreOnConflict(final T dbEntity) {
        // This overload calls through without the rebuild handling that the other
        // database-fetching overloads add.
        return saveWithIgnoreOnConflict(dbOpenHelper.getWritableDatabase(), dbEntity);
    }

    /**
     * Saves a model to the database, but if the insert conflicts with an existing row then the
     * insert is ignored.
     *
     * @param db The writable database to operate on.
     * @param dbEntity the model to save to the database.
     * @return The ID of the entry created. Returns -1 if no entry was created.
     */
    public long saveWithIgnoreOnConflict(final SQLiteDatabase db, final T dbEntity) {
        // With CONFLICT_IGNORE a conflicting row gives -1 and no exception, so callers must check
        // the result.
        return saveWithOnConflictStrategy(db, dbEntity, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Inserts a model using the given conflict strategy.
     * @param db The writable database to operate on.
     * @param dbEntity The model to store in the database.
     * @param onConflictStrategy INTEGER constants matching `CONFLICT_FAIL`, `CONFLICT_ABORT`, `CONFLICT_ROLLBACK`,
     *                           `CONFLICT_IGNORE`, `CONFLICT_REPLACE`.
     */
    public long saveWithOnConflictStrategy(final SQLiteDatabase db, final T dbEntity, final int onConflictStrategy) {
        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "SavingWithOnConflictStrategy strategy=" + onConflictStrategy + ", entity " + dbEntity + " to " + tableMetadata.tableName());
        }

        ContentValues contentValues = dbEntity.getContentValues();

        // insertWithOnConflict returns -1 when the row is not inserted, for example when it is
        // skipped under CONFLICT_IGNORE.
        long result = db.insertWithOnConflict(tableMetadata.tableName(), null, /* do not set nullColumnHack */ contentValues, onConflictStrategy);

        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "Saved with id #" + result);
        }

        // The id is written back even when it is -1, so after a skipped insert databaseId is
        // non-null and saveOrUpdate will treat the entity as stored.
        dbEntity.databaseId = result;

        return result;
    }

    /**
     * Inserts the supplied elements into the database within a single transaction.
     *
     * @param entities The entities to store to the database.
     */
    public void save(final Collection<T> entities) {
        try {
            save(getDbOpenHelper().getWritableDatabase(), entities);
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Inserts the supplied elements into the database within a single transaction.
     *
     * @param db The database where the entries should be stored.
     * @param entities The entities to store to the database.
     */
    public void save(final SQLiteDatabase db, final Collection<T> entities) {
        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "Save collection of #" + entities.size() + " to " + tableMetadata.tableName());
        }
        try {
            // All inserts commit together; if any save throws, setTransactionSuccessful is skipped
            // and endTransaction rolls back every row of the batch.
            db.beginTransaction();

            for (T entity : entities) {
                save(db, entity);
            }

            db.setTransactionSuccessful();
        } finally {
            // Ending the transaction in finally closes it on both success and failure.
            db.endTransaction();
        }
    }

    /**
     * @param entity Updates the supplied entity in the datastore if it exists.
     * @return The number of updated rows.
     */
    public int update(final T entity) {
        return update(dbOpenHelper.getWritableDatabase(), entity);
    }

    /**
     * @param db The writable database to operate on.
     * @param entity Updates the supplied entity in the datastore if it exists.
     * @return The number of updated rows.
     */
    public int update(final SQLiteDatabase db, final T entity) {
        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "update entity " + entity);
        }
        try {
            // Rows are matched by id only. A null databaseId is bound as the text "null".
            return db.update(tableMetadata.tableName(), entity.getContentValues(),
                    tableMetadata.idColumnName() + "=?", new String[]{String.valueOf(entity.databaseId)});
        } catch (Exception e) {
            // Rebuild handling runs first; a foreign key failure that handleForeignKeyException
            // accepts is reported as 0 updated rows instead of being thrown.
            dbOpenHelper.handleDbRebuildWorthyException(e);
            if (dbOpenHelper.handleForeignKeyException(e)) {
                return 0;
            } else {
                throw e;
            }
        }
    }

    /**
     * Updates the supplied entities in the database. This method takes care of updating
     * all entries.
     *
     * @param db The database where the entries should be updated.
     * @return The number of modified rows.
     */
    public int update(final SQLiteDatabase db, final Collection<T> entityList) {
        // A null list counts as nothing to update. No transaction is opened here, so each update
        // commits on its own unless the caller already holds one.
        if (entityList == null) {
            return 0;
        }

        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "update entities " + entityList.size());
        }

        int affectedRows = 0;

        for (T entity : entityList) {

            affectedRows += update(db, entity);
        }
        return affectedRows;
    }

    /**
     * Updates the entity if it already has a #databaseId, otherwise inserts it.
     *
     * @param entity The entity to store into the database.
     */
    public void saveOrUpdate(final T entity) {
        try {
            saveOrUpdate(dbOpenHelper.getWritableDatabase(), entity);
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Updates the entity if it already has a #databaseId, otherwise inserts it.
     *
     * @param db The writable database to operate on.
     * @param entity The entity to store into the database.
     */
    public void saveOrUpdate(final SQLiteDatabase db, final T entity) {
        // A null databaseId means never saved. Any non-null id, including -1 from an insert that
        // was not done, goes to update.
        if (entity.databaseId != null) {
            update(db, entity);
        } else {
            save(db, entity);
        }
    }

    /**
     * Returns a list of all persisted entities of type T. The returned list can be empty.
     *
     * @return A list of all persisted entities of type T. The returned list can be empty.
     * @throws SQLException Thrown if the operation fails for any reason.
     */
    public Collection<T> loadAll() throws SQLException {
        try {
            return loadAll(dbOpenHelper.getReadableDatabase());
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * The caller owns the returned cursor and must close it. Only columnsForDiagnosis() are
     * selected, and there is no rebuild handling here.
     */
    public Cursor getDiagnosticInfo() throws SQLException {
        if (FireLog.isLoggable(logTag, Log.DEBUG)) {
            FireLog.d(logTag, "getDiagnosticInfo " + tableMetadata.tableName());
        }
        return dbOpenHelper.getReadableDatabase().query(tableMetadata.tableName(), tableMetadata.columnsForDiagnosis(), null, null, null, null, null);
    }

    /**
     * Returns a list of all persisted entities of type T. The returned list can be empty.
     *
     * @param db The readable or writable database to operate on
     * @return A list of all persisted entities of type T. The returned list can be empty.
     * @throws SQLException Thrown if the operation fails for any reason.
     */
    public Collection<T> loadAll(final SQLiteDatabase db) throws SQLException {
        if (FireLog.isLoggable(logTag, Log.DEBUG)) {
            FireLog.d(logTag, "loadAll " + tableMetadata.tableName());
        }
        Collection<T> result = new LinkedList<>();

        Cursor cursor = null;

        try {
            // Only columns() are selected, so fromCursor must not read any other column for rows
            // loaded here.
            cursor = db.query(tableMetadata.tableName(), tableMetadata.columns(), null, null, null,
                    null, null);

            while (cursor.moveToNext()) {
                result.add(tableMetadata.fromCursor(cursor));
            }
        } finally {
            // The cursor is closed even when fromCursor throws. It stays null if the query itself
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Searches for all entities matching the argument value for the given column, and returns a
     * list of all matching entities from the database. The list can be empty if there are no
     * matches.
     *
     * @param columnName  The name of the column, whose value is analyzed.
     * @param columnValue The value of the specified column; is used to find the corresponding
     *                    database entries.
     * @return A list of all matching entities. The list can be empty.
     * @throws SQLException          Thrown if the operation fails for any reason.
     */
    public Collection<T> findByColumnValue(final String columnName, final String columnValue)
            throws SQLException {

        try {
            return findByColumnValue(dbOpenHelper.getReadableDatabase(), columnName, columnValue);
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Searches for all entities matching the argument values for the given columns, and returns a
     * list of all matching entities from the database. The list can be empty if there are no
     * matches.
     *
     * @param db            The readable or writable database to operate on.
     * @param columnNames   The names of the columns to query on.
     * @param columnValues  The values of the column values to query for.
     * @return A list of all matching entities. The list can be empty if there are no matches.
     * @throws SQLException          Thrown if the operation fails for any reason.
     */
    public Collection<T> findByColumnValues(final SQLiteDatabase db, final String[] columnNames,
                                            final String... columnValues) throws SQLException {

        if (FireLog.isLoggable(logTag, Log.DEBUG)) {
            // Values are logged through buildObscuredColumnValues so that columns from
            // getSensitiveColumns() are not written out in clear text.
            FireLog.d(logTag, "findByColumnValues " + tableMetadata.tableName() + " for columns:"
                    + " " + Arrays.toString(columnNames) + " and values:" + " " + Arrays.toString(
                    buildObscuredColumnValues(columnNames, columnValues)));
        }

        // Example: names {"a", "b"} on table t give "SELECT * FROM t WHERE a = ? AND b = ?", with
        // columnValues bound to the placeholders in order.
        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM ").append(tableMetadata.tableName()).append(" WHERE ");

        // Every name but the last is followed by AND. columnNames must hold at least one name,
        // because the last one is read at index length - 1. columnValues must match it in length
        // and order.
        for (int i = 0; i < columnNames.length - 1; i++) {
            query.append(columnNames[i]).append(" = ? AND ");
        }

        query.append(columnNames[columnNames.length - 1]).append(" = ?");

        Collection<T> result;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query.toString(), columnValues);

            if (FireLog.isLoggable(logTag, Log.DEBUG)) {
                FireLog.d(logTag, "Found #" + cursor.getCount() + " elements");
            }

            // Optimize for already knowing the length of the new list
            result = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                result.add(tableMetadata.fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Searches for all entities matching the argument value for the given column, and returns a
     * list of all matching entities from the database. The list can be empty if there are no
     * matches.
     *
     * @param db The readable or writable database to operate on.
     * @param columnName  The name of the column, whose value is analyzed.
     * @param columnValue The value of the specified column; is used to find the corresponding
     *                    database entries.
     * @return A list of all matching entities. The list can be empty.
     * @throws SQLException          Thrown if the operation fails for any reason.
     */
    public Collection<T> findByColumnValue(final SQLiteDatabase db, final String columnName,
                                           final String columnValue) throws SQLException {
        // This wraps the single name and value into one-element arrays, so it builds a single
        // "column = ?" clause.
        return findByColumnValues(db, new String[] {columnName}, new String[] {columnValue});
    }

    /**
     * Returns the entity with the argument id; or an absent Optional if the entity does
     * not exist.
     *
     * @param db The readable or writable database to operate on.
     * @param id The id that the entity should be retrieved for.
     * @return The entity retrieved for #id. Returns an absent Optional if not present in the
     * database.
     * @throws IllegalStateException If more than one entity is found for #id.
     */
    public Optional<T> findById(final SQLiteDatabase db, final Long id) {
        if (FireLog.isLoggable(logTag, Log.DEBUG)) {
            FireLog.d(logTag, "findById " + tableMetadata.tableName() + ": " + id);
        }

        // The id is passed as text; a null id becomes "null".
        Collection<T> list =
                findByColumnValue(db, tableMetadata.idColumnName(), String.valueOf(id));

        Optional<T> result;

        // An empty result gives an absent Optional, not null.
        if (list.isEmpty()) {
            result = new Optional<T>(null, false);
        } else if (list.size() == 1) {
            result = new Optional<T>(list.iterator().next(), true);
        } else {
            // Ids are expected to be unique. Two or more matches throw instead of returning one of
            // them.
            throw new IllegalStateException("Found more than one entity (" + list.size()
                    + ") for table " + tableMetadata.tableName() + " and id " + id);
        }
        return result;
    }

    /**
     * Searches into the database for the entity that matches the argument #id. If no such
     * entity exists, the method returns an absent Optional.
     *
     * @param id The id of the entity to search for.
     * @return The unique instance for the id as long as it exists in
     * the database; an absent Optional otherwise.
     * @throws SQLException Thrown if the operation fails for any reason.
     */
    public Optional<T> findById(final Long id) {
        try {
            return findById(dbOpenHelper.getReadableDatabase(), id);
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Runs SQL supplied by the caller and maps every row with fromCursor, so the select must
     * return the columns fromCursor reads. No rows gives an empty list.
     */
    public List<T> query(final SQLiteDatabase db, final String query,
                         final String... queryArgs) {
        Cursor queryResult = null;
        List<T> resultList = new ArrayList<T>();

        try {
            queryResult = db.rawQuery(query, queryArgs);
            while (queryResult.moveToNext()) {
                resultList.add(tableMetadata.fromCursor(queryResult));
            }
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }
        return resultList;
    }

    /**
     * Deletes the argument entity from the database. The method returns the number of deleted
     * rows.
     *
     * @param dbEntity The entity that should be deleted.
     * @return The number of deleted rows.
     */
    public int delete(final T dbEntity) {
        try {
            return delete(dbOpenHelper.getWritableDatabase(), dbEntity);
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Deletes the argument entity from the database. The method returns the number of deleted
     * rows.
     *
     * @param db The writable database to operate on.
     * @param dbEntity The entity that should be deleted.
     * @return The number of deleted rows.
     */
    public int delete(final SQLiteDatabase db, final T dbEntity) {
        // Only databaseId is used; the entity's other fields do not affect which row is deleted.
        return delete(db, dbEntity.databaseId);
    }

    /**
     * Deletes the entity with a given id. The method returns the number of deleted
     * rows.
     *
     * @param id The id of the entity that should be deleted.
     * @return The number of deleted rows.
     */
    public int delete(final Long id) {
        try {
            return delete(dbOpenHelper.getWritableDatabase(), id);
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Deletes the entity with a given id. The method returns the number of deleted
     * rows, or 0 if a foreign key exception was handled.
     *
     * @param db The writable database to operate on.
     * @param id The id of the entity that should be deleted.
     * @return The number of deleted rows.
     */
    public int delete(final SQLiteDatabase db, final Long id) {
        try {
            return deleteByColumnValue(db, tableMetadata.idColumnName(), String.valueOf(id));
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            // As in update, a foreign key failure accepted by the helper becomes 0 deleted rows
            // instead of an exception.
            if (dbOpenHelper.handleForeignKeyException(e)) {
                return 0;
            } else {
                throw e;
            }
        }
    }

    /**
     * Deletes all rows which have a given value in a given column. The method returns the
     * number of deleted rows.
     *
     * @param columnName The name of the column, whose value is analyzed.
     * @param columnValue The value of the specified column; is used to find the corresponding entry.
     * @return The number of deleted rows.
     */
    public int deleteByColumnValue(final String columnName, final String columnValue) {
        try {
            return deleteByColumnValue(dbOpenHelper.getWritableDatabase(), columnName, columnValue);
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Deletes all rows which have a given value in a given column. The method returns the
     * number of deleted rows.
     *
     * @param db The writable database to operate on.
     * @param columnName The name of the column, whose value is analyzed.
     * @param columnValue The value of the specified column; is used to find the corresponding entry.
     * @return The number of deleted rows.
     */
    public int deleteByColumnValue(final SQLiteDatabase db, final String columnName,
                                   final String columnValue) {
        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "deleteByColumnValue tableName: '"
                    + tableMetadata.tableName()
                    + "', columnName: '"
                    + columnName
                    + "', columnValue: '"
                    + Arrays.toString(buildObscuredColumnValues(new String[] {columnName}, new String[] { columnValue }))
                    + "'");
        }

        // Only the value is bound as an argument; columnName is placed into the where clause as
        // given.
        int updatedRows = db.delete(tableMetadata.tableName(),
                columnName + "=?", new String[]{columnValue});

        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "deleted " + updatedRows + " entries from table '"
                    + tableMetadata.tableName() + "'");
        }

        return updatedRows;
    }

    /**
     * All deletes share one transaction. A foreign key failure accepted inside delete(db, id)
     * counts as 0 and still lets the rest commit; any other exception rolls back the whole batch.
     */
    public int delete(final SQLiteDatabase db, final Collection<T> items) {
        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "Deleting #" + items.size() + " elements from table " + tableMetadata.tableName());
        }

        int updatedRows = 0;

        try {
            db.beginTransaction();

            for (T item : items) {
                updatedRows += delete(db, item.databaseId);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return updatedRows;
    }

    public int deleteAll() {
        try {
            return deleteAll(getDbOpenHelper().getWritableDatabase());
        } catch (Exception e) {
            dbOpenHelper.handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Delete all the rows in the table.
     *
     * @param db The writable DB to operate on
     * @return The number of modified rows.
     */
    public int deleteAll(final SQLiteDatabase db) {
        if (FireLog.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "deleteAll " + tableMetadata.tableName());
        }

        // The where clause "1" matches every row, and passing it instead of null still makes
        // delete return the number of removed rows.
        return db.delete(tableMetadata.tableName(), "1", null);
    }

    /**
     * Gets customer sensitive columns that we wish to control output in logging. The implementer
     * should provide a set of columns that they want to obscure when logged out.
     *
     * The default implementation is noop and should be overridden by the implementer wanting
     * to obscure in logging.
     * @return A set of columns whose values should be obscured in log output
     */
    protected Set<String> getSensitiveColumns() {
        // The default returns a new empty set each call, so no value is obscured.
        return new HashSet<>();
    }

    // Return list of column values, obscuring sensitive column values if sensitive column exists in getSensitiveColumns()
    private String[] buildObscuredColumnValues(final String[] columnNames, final String[] columnValues) {
        // The array is sized to the values. If the lengths differ it stays all null, so the log
        // shows nulls instead of values paired with the wrong columns.
        String[] obscuredColumnValues = new String[columnValues.length];

        // Check in case someone isn't passing in correct argument values
        if (columnNames.length == columnValues.length) {

            for (int i = 0; i < columnValues.length; i++) {
                // getSensitiveColumns() is called once per value, so an override runs on every
                // iteration.
                if (getSensitiveColumns().contains(columnNames[i])) {
                    obscuredColumnValues[i] = RuntimeUtils.obscure(columnValues[i]);
                } else {
                    obscuredColumnValues[i] = columnValues[i];
                }
            }
        }

        return obscuredColumnValues;
    }
}
