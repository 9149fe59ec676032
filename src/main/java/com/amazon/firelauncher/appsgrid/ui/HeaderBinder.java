package com.amazon.firelauncher.appsgrid.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.appsgrid.EditModeController;

/**
 * Interface for a binder that can support View Holder creation, binding and unbinding.
 * This interface also supports registration for notifications on bounds changed.
 */
public interface HeaderBinder extends EditModeController.EditModeListener {

    /**
     * Interface for supporting listeners that are waiting for changes to bounds of this
     * header.
     */
    interface BoundsChangedListener {

        /**
         * Notify the listeners that the layout bounds have changed.
         */
        void onLayoutBoundsChanged();
    }

    /**
     * Method to create a view holder that will eventually be bound.
     *
     * @param parent, typically the parent associated with where the view holder will live.
     * @return the view holder that was created.
     */
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * View type associated with view holder.
     *
     * @return the view type associated with this header.
     */
    int getViewType();

    /**
     * Bind this item to the viewHolder
     *
     * @param holder, the view holder require binding.
     */
    void bindViewHolder(RecyclerView.ViewHolder holder);

    /**
     * Unbind this item from the viewholder
     *
     * @param holder, the view holder that that will unbind from the data.
     */
    void unbindViewHolder(RecyclerView.ViewHolder holder);

    /**
     * Register for bounds changed notifications.
     *
     * @param boundsChangedListener
     */
    void registerBoundsChangedListener(BoundsChangedListener boundsChangedListener);

    /**
     * Unregister the bounds changed notification for BoundsChangedListener.
     *
     * @param boundsChangedListener
     */
    void unregisterBoundsChangedListener(BoundsChangedListener boundsChangedListener);

}
