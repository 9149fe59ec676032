package com.amazon.firelauncher.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.Wrapper;

import java.util.Map;

/**
 * An adapter that wraps a heterogeneous adapter, and inserts "fixed" views at certain points in the
 * view order, regardless of the actual dataset of the wrapped adapter.
 * For example, it might insert an "item count" at the top of the list.
 * Multiple fixed views can be added, each with a view type.
 */
public interface FixedViewAdapter<VH extends RecyclerView.ViewHolder, A extends RecyclerView.Adapter>
        extends UnbindingAdapter<VH>, Wrapper<A>, HideableViews {
    // Predefined view IDs of fixed views.
    String HEADER_ID = "HEADER_ID";

    String FOOTER_ID = "FOOTER_ID";

    /**
     * Inject absolute index info for things like the layout manager's span lookup to handle fixed
     * views.
     */
    int getAdapterIndex(int index);

    /**
     * Whether the fixed view adapter tracks the given index as a fixed view.
     */
    boolean isFixedViewAdapterIndex(final int index);

    @Override
    A unwrap();

    /**
     * Interface for calculating the position of a fixed view.
     */
    interface FixedPosition {
        /**
         * viewCount lets a position count from the end. For example, viewCount 10 with offset -1
         * gives 9. positions lets one view's slot depend on another's.
         */
        int getPosition(final int viewCount, final Map<String, InternalFixedViewBuilder> positions);
    }

    /**
     * Interface for building a fixed view.
     */
    interface ViewBuilder {
        /**
         * createView runs before bindView. The builders shown cache child views in createView, and
         * bindView then uses them.
         */
        View createView(final ViewGroup parent);

        void bindView(final View view);
    }

    interface InternalFixedViewBuilder extends ViewBuilder {
        String getId();

        int getPosition(final int viewCount);

        int getViewType();

        boolean isDisplayed();

        void setDisplayed(final boolean isDisplayed);
    }

    /**
     * Returns the number of non-fixed views in the adapter.
     *
     * @return The number of non-fixed views in the adapter.
     */
    int getNonFixedViewCount();

    /**
     * id is the key later used by hideView, showView and isViewDisplayed.
     */
    void addFixedView(String id, ViewBuilder fixedViewBuilder, FixedPosition position);
}
