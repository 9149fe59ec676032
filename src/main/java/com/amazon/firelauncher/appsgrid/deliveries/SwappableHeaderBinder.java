package com.amazon.firelauncher.appsgrid.deliveries;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;
import com.amazon.firelauncher.view.LifecycleCallbacks;

/**
 * An interface which allows users to enable or disable this header view during runtime and access
 * header view functions.
 */
public interface SwappableHeaderBinder extends HeaderBinder, LifecycleCallbacks {
    /**
     * Return if the current SwappableHeaderBinder is enabled.
     *
     * @return true if the current SwappableHeaderBinder is enabled
     */
    boolean isEnabled();

    /**
     * Re-evaluates the header's state.
     * @return true if the state changed.
     */
    boolean evaluate();

    /**
     * @param vh - A view holder.
     * @return a boolean indicating if the swappable header supports the passed type of view holder.
     */
    boolean isSupportedView(final RecyclerView.ViewHolder vh);

    /**
     * Set an impression handler for tracking impressions of the header view binder and its children.
     * @param handler The impression handler to use.
     */
    void setImpressionHandler(final ImpressionMetricsHandler handler);

    /**
     * Get header visibility.
     * @return The visibility of the header.
     */
    int getHeaderVisibility();

    /**
     * Get the height of and margins around the header.
     * @return The height of this header and its bottom margin or the value of spacer top, based on its visibility.
     */
    int getHeight();

}
