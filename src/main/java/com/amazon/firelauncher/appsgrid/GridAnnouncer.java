/*
 * Turns drag-and-drop events from the app grid into spoken accessibility announcements on a given
 * view. Each event gets a label for the item from the delegate, with an unnamed-app or
 * unnamed-folder name as fallback. Where the message names a position, the lookup's row and column
 * are made one-based. The message comes from a cached format string, and the result is passed to
 * announceForAccessibility. Whether the delegate reports an app at the target position decides
 * between the create-folder and add-to-folder wording.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.ui.GridPositionLookup;
import com.amazon.firelauncher.appsgrid.ui.drag.DragEventListener;

public class GridAnnouncer implements DragEventListener {

    public interface GridItemDelegate {
        boolean isApp(int adapterPos);
        String getLabelForAdapterPosition(int adapterPos);
    }

    /**
     * Format strings keyed by resource id, filled lazily by getString; fallback labels are read
     * directly, not cached.
     */
    private final SparseArray<String> strings = new SparseArray<>();
    private final View accessibilityView;
    /**
     * Not final: setPositionLookup can swap it, and every later announcement uses the current
     * lookup.
     */
    private GridPositionLookup positionLookup;
    private final GridItemDelegate gridItemDelegate;
    private final Resources resources;

    public GridAnnouncer(final View accessibilityView,
                         final GridPositionLookup positionLookup,
                         final GridItemDelegate gridItemDelegate) {
        this.accessibilityView = accessibilityView;
        this.positionLookup = positionLookup;
        this.gridItemDelegate = gridItemDelegate;
        resources = accessibilityView.getResources();
    }

    public void setPositionLookup(GridPositionLookup positionLookup) {
        this.positionLookup = positionLookup;
    }

    @Override
    public void onDragStart(final int adapterPos) {
        // Lookup rows and columns start at 0; row 0, column 2 is announced as row 1, column 3.
        announceDragStart(getLabel(adapterPos),
                positionLookup.getRow(adapterPos) + 1,
                positionLookup.getCol(adapterPos) + 1);
    }

    @Override
    public void onDraggedItem(int adapterPos) {
        // Uses the same one-based conversion as onDragStart.
        announceDrag(getLabel(adapterPos),
                positionLookup.getRow(adapterPos) + 1,
                positionLookup.getCol(adapterPos) + 1);
    }

    @Override
    public void onDragOver(final int dragPos, final int overPos) {
        final String label = getLabel(dragPos);
        final String targetLabel = getLabel(overPos);
        // Only the hovered target's type matters; the dragged item may be an app or a folder.
        if (gridItemDelegate.isApp(overPos)) {
            // If the target is an app, it can only be a merge target to make a new folder
            announceCreateFolder(label, targetLabel);
        } else {
            announceAddToFolder(label, targetLabel);
        }
    }

    @Override
    public void onMerge(final int dragPos, final int targetPos) {
        final String label = getLabel(dragPos);
        final String targetLabel = getLabel(targetPos);
        // Same app-or-folder test as onDragOver, now applied when the merge happens.
        if (gridItemDelegate.isApp(targetPos)) {
            announceFolderCreated(label, targetLabel);
        } else {
            announceFolderUpdated(label, targetLabel);
        }
    }

    @Override
    public void onDrop(final int adapterPosition) {
        // The dropped item's final position, also one-based.
        announceDrop(getLabel(adapterPosition),
                positionLookup.getRow(adapterPosition) + 1,
                positionLookup.getCol(adapterPosition) + 1);
    }

    private String getString(int id) {
        // A negative index means the id is not cached; the first call reads the resource and later
        // calls reuse it.
        if (strings.indexOfKey(id) < 0) {
            strings.put(id, resources.getString(id));
        }
        return strings.get(id);
    }

    private String getLabel(final int adapterPos) {
        final String label = gridItemDelegate.getLabelForAdapterPosition(adapterPos);
        // A null or empty label falls back by type: an app labelled "" is announced with the
        // unnamed-app string.
        if (label != null && !label.isEmpty()) {
            return label;
        }
        if (gridItemDelegate.isApp(adapterPos)) {
            return resources.getString(R.string.appsgrid_unnamed_app);
        } else {
            return resources.getString(R.string.appsgrid_unnamed_folder);
        }
    }

    private void announceDragStart(final String label,
            final int row, final int col) {
        final String message;
        // String.format fills the placeholders in the order label, row, column, so the resource's
        // specifiers must match those types in that order.
        message = String.format(getString(R.string.appsgrid_acc_drag_start), label, row, col);
        accessibilityView.announceForAccessibility(message);
    }

    private void announceDrag(final String label, final int row, final int col) {
        final String message;
        // Same argument order as the drag-start message.
        message = String.format(getString(R.string.appsgrid_acc_drag_move), label, row, col);
        accessibilityView.announceForAccessibility(message);
    }

    private void announceDrop(final String label, final int row, final int col) {
        final String message;
        // Same argument order as the drag-start message.
        message = String.format(getString(R.string.appsgrid_acc_drop), label, row, col);
        accessibilityView.announceForAccessibility(message);
    }

    private void announceAddToFolder(final String label, final String targetLabel) {
        final String message;
        // The dragged item's label comes first and the target's second in every two-label message.
        message = String.format(getString(R.string.appsgrid_acc_add_to_folder), label, targetLabel);
        accessibilityView.announceForAccessibility(message);
    }

    private void announceCreateFolder(final String label, final String targetLabel) {
        final String message;
        message = String.format(getString(R.string.appsgrid_acc_create_folder), label, targetLabel);
        // Spoken while hovering over an app, before any folder exists.
        accessibilityView.announceForAccessibility(message);
    }

    private void announceFolderUpdated(final String label, final String targetLabel) {
        final String message;
        message = String.format(getString(R.string.appsgrid_acc_folder_updated), label, targetLabel);
        // Spoken after a merge into an existing folder.
        accessibilityView.announceForAccessibility(message);
    }

    private void announceFolderCreated(final String label, final String targetLabel) {
        final String message;
        message = String.format(getString(R.string.appsgrid_acc_folder_created), label, targetLabel);
        // Spoken after a merge onto an app, which creates the folder.
        accessibilityView.announceForAccessibility(message);
    }

}
