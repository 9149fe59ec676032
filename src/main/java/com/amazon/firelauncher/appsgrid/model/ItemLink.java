/*
 * Represents one stored placement of a grid item inside a container, with its position and whether
 * it is hidden. itemType sets which of three id columns receives itemId, so each row names exactly
 * one app, shortcut or folder. Equality and hashing cover all five placement fields but not
 * databaseId.
 */
package com.amazon.firelauncher.appsgrid.model;

import android.content.ContentValues;

import com.amazon.firelauncher.appsgrid.db.orm.DbEntity;

import java.util.Objects;

/**
 * Links a grid item (app, folder or shortcut) to the container that holds it, at a given
 * position and visibility.
 */
public class ItemLink extends DbEntity {
    /**
     * These type codes are what GridItem.getItemType returns and what getContentValues uses to
     * pick the id column.
     */
    public static final int APP = 1;
    public static final int FOLDER = 2;
    public static final int SHORTCUT = 3;

    public final long containerId;
    public final int itemType;
    /**
     * This is a row id whose meaning depends on itemType: an app, shortcut or folder id.
     */
    public final long itemId;
    /**
     * position and isHidden are mutable and part of hashCode, so changing them while the link is
     * in a hash set or map key breaks lookups.
     */
    public int position;
    public boolean isHidden;

    public ItemLink(final ItemLink appLink) {
        this(appLink.containerId, appLink.itemType, appLink.itemId, appLink.position,
                appLink.isHidden);
    }

    public ItemLink(final long containerId, final int itemType, final long itemId,
                    final int position) {
        // Links made without a visibility flag are visible.
        this(containerId, itemType, itemId, position, false);
    }

    public ItemLink(final long containerId, final int itemType, final long itemId,
            final int position, final boolean isHidden) {
        this.containerId = containerId;
        this.itemType = itemType;
        this.itemId = itemId;
        this.position = position;
        this.isHidden = isHidden;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }

        final ItemLink link = (ItemLink) o;

        // databaseId is not compared, so a stored link and an unsaved link with the same fields
        // are equal.
        return Objects.equals(containerId, link.containerId)
                && Objects.equals(itemType, link.itemType)
                && Objects.equals(itemId, link.itemId)
                && Objects.equals(position, link.position)
                && Objects.equals(isHidden, link.isHidden);
    }

    @Override
    public int hashCode() {
        return Objects.hash(containerId, itemType, itemId, position, isHidden);
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        if (databaseId != null) {
            values.put("ID", databaseId);
        }

        final Long appId;
        final Long shortcutId;
        final Long folderId;

        // Exactly one of the three ids is set. Any type other than APP or SHORTCUT is written as a
        // folder, so itemType 2 with itemId 7 gives folder_id 7 and null app_id and shortcut_id.
        if (itemType == APP) {
            appId = itemId;
            shortcutId = folderId = null;
        } else if (itemType == SHORTCUT) {
            shortcutId = itemId;
            appId = folderId = null;
        } else { // FOLDER
            folderId = itemId;
            appId = shortcutId = null;
        }

        values.put("container_id", containerId);
        values.put("item_type", itemType);
        // A null Long is stored as a NULL column value.
        values.put("app_id", appId);
        values.put("shortcut_id", shortcutId);
        values.put("folder_id", folderId);
        values.put("position", position);
        // The boolean is stored as an integer 1 or 0.
        values.put("is_hidden", isHidden ? 1 : 0);
        return values;
    }

    public static String getGridItemType(int type){
        if(type==ItemLink.APP){
            return "App";
        }
        if (type == ItemLink.FOLDER) {
            return "Folder";
        }
        // Any code that is not APP or FOLDER, unknown values included, is reported as "Shortcut".
        return "Shortcut";
    }

    @Override
    public String toString() {
        return "ItemLink{" +
                "databaseId=" + databaseId +
                ", containerId=" + containerId +
                ", itemType=" + itemType +
                ", itemId=" + itemId +
                ", position=" + position +
                ", isHidden=" + isHidden +
                '}';
    }
}
