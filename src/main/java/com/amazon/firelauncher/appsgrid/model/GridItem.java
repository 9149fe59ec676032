package com.amazon.firelauncher.appsgrid.model;

import android.content.ContentValues;

import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.actions.GridPopupAction;
import com.amazon.firelauncher.appsgrid.db.orm.DbEntity;

import java.util.List;

/**
 * Represents an object that can be placed on the GridView. A GridItem is an object that the user
 * can interact with in the context of the GridView (e.g. tap to launch the application, drag to
 * create a folder).
 */
public abstract class GridItem extends DbEntity {
    /**
     * Mutable, unlike pathToIcon; App.loadLabel() sets it after construction.
     */
    public String label;
    public final String pathToIcon;
    private List<GridPopupAction> popupActions;

    protected GridItem(final String label, final String pathToIcon) {
        this.label = label;
        this.pathToIcon = pathToIcon;
    }

    public GridItem(final GridItem gridItem) {
        super(gridItem);
        this.label = gridItem.label;
        this.pathToIcon = gridItem.pathToIcon;
    }

    /**
     * Returns an identifier for this GridItem. For an App, the identifier is an AppId. For a Folder,
     * the identifier is a FolderId.
     */
    public abstract Id getId();

    /**
     * Returns the integer constant that identifies the item type. The constant can be one of
     * APP, SHORTCUT, or FOLDER.
     *
     * @return one of {@link ItemLink#APP}, {@link ItemLink#SHORTCUT} or {@link ItemLink#FOLDER}
     */
    public abstract int getItemType();

    public abstract boolean isUninstallable();

    protected abstract List<GridPopupAction> generatePopupActions();

    /**
     * Returns the list of popup actions that can be applied to this GridItem.
     */
    public List<GridPopupAction> getPopupActions() {
        // Rebuilt on every call, so the actions reflect the item's current state, e.g. whether it
        // is a system app.
        popupActions = generatePopupActions();
        return popupActions;
    }

    @Override
    public ContentValues getContentValues() {
        // The base adds no columns; subclasses fill in their own.
        return new ContentValues();
    }

    public String getSimpleToString() {
        // Falls back to the database id when there is no label, e.g. "gridItem#42", or
        // "gridItem#null" if unsaved.
        return (label != null) ? RuntimeUtils.obscure(label) : ("gridItem#" + databaseId);
    }


    /**
     * Represents an object that uniquely identifies a GridItem.
     */
    public interface Id {
    }
}
