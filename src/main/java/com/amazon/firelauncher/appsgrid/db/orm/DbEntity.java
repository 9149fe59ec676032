package com.amazon.firelauncher.appsgrid.db.orm;

import android.content.ContentValues;

/**
 * An entity whose databaseId is null has not been saved; BaseDao.saveOrUpdate relies on this.
 */
public abstract class DbEntity {
    /**
     * The unique identifier by which the corresponding entity is identified in the database.
     * The identifier is only unique within the corresponding entity table, but not across
     * all tables.
     */
    public Long databaseId;

    public DbEntity() {
    }

    public DbEntity(final DbEntity other) {
        // The copy keeps the id, so saving the copy updates the same row.
        this.databaseId = other.databaseId;
    }

    public abstract ContentValues getContentValues();
}
