package com.amazon.firecard.view.foryoulibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row adapter that manages the display of the filter buttons
 */
public class FylFilterRowAdapter extends RecyclerView.Adapter<FylFilterRowAdapter.FylFilterRowViewHolder> {

    /**
     * The card id associated with this filter row adapter
     */
    private final String cardId;

    /**
     * The filter types that can be applied to the card, from left to right
     */
    private final List<FylFilters.FilterType> filterTypes = new ArrayList<>();

    /**
     * The given list is copied into this adapter's own list, never kept by reference. An empty
     * list gives a row with no buttons.
     */
    private FylFilterRowAdapter(String cardId, List<FylFilters.FilterType> filterTypes) {
        this.cardId = cardId;
        updateFilters(filterTypes);
    }

    /**
     * An unregistered card id gives an empty list and so an adapter with no items.
     */
    public FylFilterRowAdapter(String cardId, FylFilters fylFilters) {
        this(cardId, fylFilters.getPossibleFilters(cardId));
    }

    /**
     * Call to update the filters on this row
     * @param cardId The card id that we're updating the filters for
     *               (it should match the cardId this row adapter was initialized with)
     *
     * @param fylFilters The fylFilters this card uses
     *
     * @return Whether the filters changed
     */
    public boolean updateFilters(String cardId, FylFilters fylFilters) {
        // The lookup uses the cardId argument, not the one this adapter was built with. Nothing
        // here notifies the RecyclerView. A true result means the list was replaced, and the shown
        // items stay stale until the caller notifies.
        return updateFilters(fylFilters.getPossibleFilters(cardId));
    }

    @Override
    public FylFilterRowViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.fyl_filter_item, parent, false);
        return new FylFilterRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FylFilterRowViewHolder holder, final int position) {
        final FylFilters.FilterType filterType = filterTypes.get(position);
        holder.fylFilterButton.initialize(cardId, filterType);
    }

    @Override
    public int getItemCount() {
        return filterTypes.size();
    }

    /**
     * Explicitly update the filters on the card
     * @return Whether the filters changed
     */
    private boolean updateFilters(List<FylFilters.FilterType> newFilterTypes) {
        // The list is copied rather than held, so this adapter keeps its own snapshot of the list
        // stored in FylFilters.
        final boolean filterListChanged = haveFiltersChanged(newFilterTypes);
        if (filterListChanged) {
            filterTypes.clear();
            filterTypes.addAll(newFilterTypes);
        }
        return filterListChanged;
    }

    /**
     * Determines if a new list of filters is different than the current one
     */
    private boolean haveFiltersChanged(List<FylFilters.FilterType> newFilterTypes) {
        // The comparison is order-sensitive. The same filters in a different order count as a
        // change.
        if (newFilterTypes.size()!= filterTypes.size()) {
            return true;
        }
        for (int i = 0; i<newFilterTypes.size(); i++) {
            if (!newFilterTypes.get(i).equals(filterTypes.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static class FylFilterRowViewHolder extends RecyclerView.ViewHolder {
        final FylFilterButton fylFilterButton;

        FylFilterRowViewHolder(final View container) {
            super(container);
            // The item layout must contain a FylFilterButton with id fyl_filter_button, or this
            // cast fails.
            fylFilterButton = (FylFilterButton) container.findViewById(R.id.fyl_filter_button);
        }

        /**
         * This refreshes the selected state without rebinding, for example after the current
         * filter changes.
         */
        public void updateSelection() {
            fylFilterButton.updateSelection();
        }
    }

}
