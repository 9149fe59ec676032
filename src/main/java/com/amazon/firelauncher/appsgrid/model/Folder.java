/*
 * Models a folder on the apps grid that holds other grid items, such as apps, shortcuts and nested
 * folders, in one list. Readers take filtered copies of that list: every App, every shortcut or
 * every folder among the direct children, or a badge total summed over the child apps. Identity
 * comes from a FolderId alone, so equals and hashCode ignore the label, the icon and the children.
 * getContentValues writes the label, icon path and uid for storage. A GridImpression tracks where
 * the folder's view sits on screen, and copies of the folder share it.
 */
package com.amazon.firelauncher.appsgrid.model;

import android.content.ContentValues;

import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.actions.EditHomeAction;
import com.amazon.firelauncher.appsgrid.actions.GridPopupAction;
import com.amazon.firelauncher.appsgrid.metrics.GridImpression;
import com.amazon.firelauncher.appsgrid.ui.FolderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A GridItem that holds other GridItems.
 */
public class Folder extends GridItem implements BadgeEnabledGridItem {
    /** The unique ID for the root folder that contains all the apps. */
    public static final long APPS_GRID_ID = -1L;

    /**
     * This is the only field that equals and hashCode use; hashCode calls it directly, so it must
     * not be null.
     */
    public final FolderId uniqueId;
    /**
     * A copy-on-write list lets the loops below iterate over a snapshot, so a concurrent add or
     * remove cannot throw ConcurrentModificationException.
     */
    public final List<GridItem> items = new CopyOnWriteArrayList<GridItem>();
    private final GridImpression impression;

    /**
     * The copy keeps the same id and the same impression object, but its items list starts empty
     * because the children of f are not copied.
     */
    public Folder(final Folder f) {
        super(f);
        this.uniqueId = f.uniqueId;
        this.impression = f.impression;
    }

    /**
     * Creates a new Folder that contains an empty set of apps.
     *
     * @param databaseId The folder's unique ID in the SQLite database.
     * @param label The folder's label.
     * @param pathToIcon The file path to the icon shown for this folder.
     * @param uniqueId the folder's id
     */
    public Folder(final Long databaseId, final String label, final String pathToIcon, final FolderId uniqueId) {
        super(label, pathToIcon);
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        // Each folder built here gets its own impression; only the copy constructor shares one.
        impression = new GridImpression();
    }

    public Folder(final String label, final String pathToIcon) {
        // Passes a null database id, so this goes through the time-based id constructor below.
        this(null, label, pathToIcon);
    }


    public Folder(final String label, final String pathToIcon, final FolderId uniqueId) {
        this(null, label, pathToIcon, uniqueId);
    }

    public Folder(final Long databaseId, final String label, final String pathToIcon) {
        // The id is the current wall-clock time in milliseconds at construction.
        this(databaseId, label, pathToIcon, new FolderId(new Date().getTime()));
    }

    @Override
    public int getBadgeCount() {
        // Only direct App children count; nested folders and shortcuts add nothing. An App built
        // without an explicit badge count holds -1, so children with counts 3 and -1 give a total
        // of 2.
        int badgeNumber = 0;
        for(GridItem item: items){
            if (item instanceof App){
                badgeNumber += ((App)item).getBadgeCount();
            }
        }
        return badgeNumber;
    }

    // Overrides for GridItem
    @Override
    public Id getId() {
        return uniqueId;
    }

    @Override
    public boolean isUninstallable() {
        // A folder is never offered for uninstall, whatever it contains.
        return false;
    }

    @Override
    protected List<GridPopupAction> generatePopupActions() {
        // Folders get only the edit-home action, with no app-info or uninstall entry.
        return Collections.<GridPopupAction>singletonList(EditHomeAction.getInstance());
    }

    /** Returns {@code true} if this folder represents an AppsGridWidget. */
    public boolean isAppsGrid() {
        // A null id means the folder has no stored row yet and yields false; the null check comes
        // first so the Long is never unboxed while null.
        return databaseId != null && APPS_GRID_ID == (databaseId);
    }

    /** Returns the GridItems that are nested inside this Folder. */
    public List<GridItem> getItems() {
        // Returns a new list, so callers can change it without touching the folder's own children.
        return items == null ? Collections.<GridItem>emptyList() : new ArrayList<GridItem>(items);
    }

    /** Returns the children GridItems of this folder that represent Apps. */
    public List<App> getApps() {
        if (items == null) {
            return Collections.emptyList();
        }

        // Keeps the list order of direct children only; apps inside subfolders are not included.
        final List<App> apps = new ArrayList<App>();
        for(GridItem item : items) {
            if (item instanceof App) {
                apps.add((App)item);
            }
        }
        return apps;
    }

    /** Returns the children GridItems of this folder that represent Launcher shortcuts. */
    public List<LauncherShortcutInfo> getShortcuts() {
        if (items == null) {
            return Collections.emptyList();
        }

        final List<LauncherShortcutInfo> shortcuts = new ArrayList<>();
        for (GridItem item : items) {
            if (item instanceof LauncherShortcutInfo) {
                shortcuts.add((LauncherShortcutInfo)item);
            }
        }
        return shortcuts;
    }

    public void updateImpression(final FolderView view) {
        this.impression.updatePosition(view);
    }

    public GridImpression getImpression() {
        return impression;
    }

    public List<Folder> getSubFolders() {
        if (items == null) {
            return Collections.emptyList();
        }

        // Not recursive: only folders directly inside this one are returned.
        final List<Folder> folders = new ArrayList<Folder>();
        for(GridItem item : items) {
            if (item instanceof Folder) {
                folders.add((Folder)item);
            }
        }
        return folders;
    }

    // Overrides for DbEntity
    @Override
    public ContentValues getContentValues() {
        // The base class gives an empty set, and the ID column is added only once a database id
        // exists.
        final ContentValues values = super.getContentValues();
        if (databaseId != null) {
            values.put("ID", databaseId);
        }

        values.put("label", label);
        values.put("path_to_icon", pathToIcon);
        // FolderId is stored through longValue, because intValue throws.
        values.put("uid", uniqueId.longValue());
        return values;
    }

    @Override
    public String toString() {
        // Debuggable builds print the label and icon path; other builds omit the label and print
        // only a hash of the path.
        if (RuntimeUtils.isDebuggable()){
            return "Folder{" +
                    "label=" + label +
                    ", path_to_icon=" + pathToIcon +
                    ", uid=" + uniqueId +
                    '}';
        }
        return "Folder{" +
                "id=" + uniqueId +
                ", path_to_icon=" + Objects.hashCode(pathToIcon) +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        // Any Folder, subclasses included, with an equal FolderId counts as equal, even if the
        // labels or children differ.
        if (!(o instanceof Folder)) {
            return false;
        }

        return Objects.equals(((Folder)o).uniqueId, uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public int getItemType() {
        return ItemLink.FOLDER;
    }

    /**
     * Represents an identifier for a Folder that is guaranteed to be unique.
     */
    public static class FolderId extends Number implements Id {
        private final long value;

        public FolderId(final long value) {
            this.value = value;
        }

        @Override
        public double doubleValue() {
            return value;
        }

        @Override
        public float floatValue() {
            // Widening to float keeps the magnitude but can round off low digits of large values
            // such as millisecond timestamps.
            return value;
        }

        @Override
        public int intValue() {
            // Narrowing a long id to int could drop its high bits, so this refuses; use longValue
            // instead.
            throw new UnsupportedOperationException("Method not implemented. Loss of information would occur.");
        }

        @Override
        public long longValue() {
            return value;
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof FolderId)) {
                return false;
            }

            final FolderId other = (FolderId)obj;
            return value == other.value;
        }

        @Override
        public int hashCode() {
            // XORs the high and low 32-bit halves, the same mix Long.hashCode uses; for example
            // 1L<<32 hashes to 1, and 5 hashes to 5.
            return (int)(value ^ (value >>> 32));
        }

        @Override
        public String toString() {
            return "FolderId{"
                    + "value=" + value
                    + '}';
        }
    }
}
