/*
 * Reads and writes the GROUPS table by group_id through a caller-supplied database, and holds no
 * state of its own.
 */
package com.amazon.firecard.deviceagent.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.amazon.firecard.template.utils.ValidationUtils;

public class GroupsDao {

    public boolean insert(final SQLiteDatabase db, final ContentValues groupContentValues) {
        if (!ValidationUtils.validateInputNotNull(groupContentValues)) {
            return false;
        }

        if (!ValidationUtils.validateInputNotNull(db)) {
            return false;
        }

        // Because the table replaces rows on a group_id conflict, inserting an existing id
        // overwrites that group rather than failing.
        return db.insert("GROUPS", null, groupContentValues) != -1;
    }

    @Nullable
    public Cursor query(final SQLiteDatabase db, final String groupId) {
        if (!ValidationUtils.validateInputNotNull(db)) {
            return null;
        }

        // A null id returns every group with all columns, and the caller must close the cursor.
        if (groupId == null) {
            return db.query("GROUPS", null, null, null, null, null, null);
        }

        return db.query("GROUPS", null, "group_id=?",
                new String[]{groupId}, null, null, null);
    }

    public boolean update(final SQLiteDatabase db, final ContentValues groupValuesToUpdate) {
        if (ValidationUtils.validateInputNotNull(groupValuesToUpdate) && ValidationUtils.validateInputNotNull(db)) {
            // The key comes from the values themselves, so they must hold group_id as a string; an
            // id that matches no row returns false.
            int updateCount = db.update("GROUPS", groupValuesToUpdate,
                    "group_id=?",
                    new String[]{(String) groupValuesToUpdate.get("group_id")});
            return updateCount > 0;
        } else {
            return false;
        }
    }

    public int delete(final SQLiteDatabase db, final String groupId) {
        if (!ValidationUtils.validateInputNotNull(db)) {
            return 0;
        }

        if (groupId == null) {
            // The where clause "1" deletes every group while still returning the number of rows
            // removed.
            return db.delete("GROUPS", "1", null);
        }

        return db.delete("GROUPS", "group_id=?", new String[]{groupId});
    }
}
