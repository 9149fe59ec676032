package com.amazon.firelauncher.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface for adapters whose ViewHolders are bound to and unbound from during recycling.
 *
 * <p>The adapter should call its callbacks around these two events to allow classes to link
 * into the adapter lifecycles without reimplementing their own listener logic.</p>
 */
public interface UnbindingAdapter<VH extends RecyclerView.ViewHolder>
{
    /** Callbacks to listen for changes to bind and unbind events in the adapter. */
    interface Callbacks<VH extends RecyclerView.ViewHolder>
    {
        /**
         * An event is triggered by this method before the adapter attempts to onBindViewHolder
         * to a recycled view.
         *
         * @param holder the ViewHolder being bound.
         * @param position the index in the adapter trying to be bound.
         */
        void onPreBindViewHolder(final VH holder, final int position);

        /**
         * An event triggered by this method after the adapter is bound to a recycled view.
         *
         * @param holder the ViewHolder being bound.
         * @param position the index in the adapter we're binding.
         */
        void onPostBindViewHolder(final VH holder, final int position);

        /**
         * An event triggered by this method before the adapter attempts to onUnbindViewHolder
         * from a recycled view.
         *
         * @param holder the ViewHolder being unbound.
         */
        void onPreUnbindViewHolder(final VH holder);

        /**
         * An event triggered by this method after the adapter unbinds from a recycled view.
         *
         * @param holder the ViewHolder being unbound.
         */
        void onPostUnbindViewHolder(final VH holder);
    }

    /** A blank implementation of Callbacks to allow partial usage. */
    public abstract class SimpleCallbacks<VH extends RecyclerView.ViewHolder> implements Callbacks<VH>
    {
        /**{@inheritDoc} */
        @Override
        public void onPreBindViewHolder(final VH holder, final int position) { }

        /**{@inheritDoc} */
        @Override
        public void onPostBindViewHolder(final VH holder, final int position) { }

        /**{@inheritDoc} */
        @Override
        public void onPreUnbindViewHolder(final VH holder) { }

        /**{@inheritDoc} */
        @Override
        public void onPostUnbindViewHolder(final VH holder) { }

    }

    /**
     * Bind data to the ViewHolder as defined for this adapter.
     *
     * @param holder the ViewHolder whose underlying view will be bound by data.
     * @param position the index in the adapter we're binding.
     */
    void onBindViewHolder(final VH holder, final int position);

    /**
     * Unbind data from the ViewHolder as defined for this adapter, clearing any data bound to
     * its view.
     *
     * @param holder the ViewHolder to pull data from.
     */
    void onUnbindViewHolder(final VH holder);

    /**
     * Tears down this adapter, clearing callbacks and any other data that must be unbound.
     */
    void tearDown();

    /**
     * Adds listeners to adapter lifecycle events.
     *
     * @param callbacks the callbacks that will be notified of events from this Adapter.
     */
    void addCallbacks(final Callbacks<VH> callbacks);

    /**
     * Removes the specified listeners from this adapter's lifecycle.
     *
     * @param callbacks the callbacks that will be removed from this Adapter.
     */
    void removeCallbacks(final Callbacks<VH> callbacks);
}
