package com.amazon.firelauncher.cardlist;

import android.view.View;

import androidx.annotation.Nullable;

import com.amazon.firecard.view.drawer.ExpandableTemplateLayout;

/**
 * Interface for view holders that support the drawer view.
 */
public interface DrawerViewHolder {
    /**
     * May be null, so callers check it before using getSelectionIndex against its group selection
     * list.
     */
    @Nullable
    ExpandableTemplateLayout getExpandableLayout();

    /** Gets the index into the {@link #getExpandableLayout()}'s group selection list associated
     * with this holder.
     */
    int getSelectionIndex();

    /**
     * Gets the Drawer ID associated with this ViewHolder.
     * @param view The {@link View} for this ViewHolder.
     * @return String ID for the Drawer if any.
     */
    @Nullable
    String getBoundId(View view);
}
