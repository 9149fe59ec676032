package com.amazon.firelauncher.rearrange;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.ui.drag.DragEventListener;

/**
 * Announces the string for the list rearrange state changes for TalkBack users.
 */
public class ListAnnouncer implements DragEventListener {

    /**
     * Caches resolved strings by resource id, so each one is read from resources only once.
     */
    private final SparseArray<String> strings = new SparseArray<>();
    private final View accessibilityView;
    private final ListItemDelegate listItemDelegate;
    private final Resources resources;

    /**
     * Construct a ListAnnouncer which announces the result of user actions
     * @param accessibilityView The view used as the source for a11y event callbacks
     * @param listItemDelegate Delegate that provides announcements information
     */
    public ListAnnouncer(final View accessibilityView, final ListItemDelegate listItemDelegate) {
        this.accessibilityView = accessibilityView;
        this.listItemDelegate = listItemDelegate;
        this.resources = accessibilityView.getResources();
    }

    /**
     * Drag start, hovering and merging make no announcement. Only picking an item up and dropping
     * it are announced.
     */
    @Override
    public void onDragStart(final int adapterPos) {
    }

    @Override
    public void onDraggedItem(final int adapterPos) {
        announce(adapterPos, R.string.section_rearrange_dragging);
    }

    @Override
    public void onDrop(final int adapterPos) {
        announce(adapterPos, R.string.section_rearrange_done_drag);
    }

    @Override
    public void onDragOver(final int dragPos, final int overPos) {
    }

    @Override
    public void onMerge(final int dragPos, final int overPos) {
    }

    private String getString(final int resId) {
        // indexOfKey is negative when the id has not been cached yet.
        if(strings.indexOfKey(resId) < 0) {
            strings.put(resId, resources.getString(resId));
        }
        return strings.get(resId);
    }

    private String getLabel(final int adapterPos) {
        return listItemDelegate.getLabelForAdapterPosition(adapterPos);
    }

    private void announce(final int row, final int resId) {
        final String label = getLabel(row);
        // The format string receives the item label first and the adapter position second. A
        // format string that uses fewer arguments ignores the rest.
        final String msg = String.format(getString(resId), label, row);
        accessibilityView.announceForAccessibility(msg);
    }

    /**
     * Delegate that provides the item labels used in announcements
     */
    public interface ListItemDelegate {
        /**
         * Returns the item label
         * @param adapterPos the adapter position of the item to announce
         * @return the label
         */
        String getLabelForAdapterPosition(int adapterPos);
    }
}
