package com.amazon.firecard.view.foryoulibrary;

import com.amazon.firecard.view.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A singleton that stores the current FYL filter type and the list of possible filter types for
 * each row.
 *
 * This only holds the current filter type.
 */
public class FylFilters {

    /**
     * Created lazily on the first getInstance() call.
     */
    private static FylFilters INSTANCE;

    /**
     * The list of the possible filters by card id
     */
    private final Map<String, List<FilterType>> cardIdToPossibleFilters = new HashMap<>();

    /**
     * The current active filter by card id
     */
    private final Map<String, FilterType> cardIdToCurrentFilter = new HashMap<>();

    /**
     * The set of listeners for changes to the current filter
     */
    private final Set<FilterChangeListener> filterChangeListeners = new HashSet<>();

    /**
     * Package-private, so code in this package can build separate instances outside the singleton.
     */
    FylFilters() {

    }

    public static FylFilters getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FylFilters();
        }
        return INSTANCE;
    }

    /**
     * Use this to set the possible filter types and the current active filter type
     *
     * @param cardId
     *         The ID of the given card.
     * @param possibleFilters
     *          The list of the possible filters
     * @param initialFilter
     *          The filter that is active when the card is first registered
     */
    public synchronized void registerCardId(String cardId,
                                            List<FilterType> possibleFilters,
                                            FilterType initialFilter) {
        // Only populate cards the first time
        if (!cardIdToPossibleFilters.containsKey(cardId)) {
            // The list is stored by reference, and getPossibleFilters hands back this same object.
            // A later registerCardId for the same card keeps the first list and initial filter.
            cardIdToPossibleFilters.put(cardId, possibleFilters);
            cardIdToCurrentFilter.put(cardId, initialFilter);
        }

        // Listeners are notified even when the card was already registered. userRequestedChange is
        // false here.
        notifyListeners(cardId, false);
    }

    /**
     * Use this to change the current filter for a given card id.
     *
     * Registered FilterChangeListeners will be notified of the filter changes.
     *
     * @param cardId The ID of the given card whose filter is being updated.
     * @param currentFilter The current filter for the given card.
     */
    public synchronized void setCurrentFilter(String cardId, FilterType currentFilter) {
        // Only populate cards that have already been registered
        if (cardIdToPossibleFilters.containsKey(cardId)) {
            // The value is not checked against the card's possible filters, and null is stored as
            // given.
            cardIdToCurrentFilter.put(cardId, currentFilter);

            // true marks this as a user-requested change, unlike the notification from
            // registerCardId.
            notifyListeners(cardId, true);
        }
    }

    /**
     * @param cardId
     *            The ID of the given card.
     * @return The current filter for the given card, if set.
     */
    public synchronized FilterType getCurrentFilter(String cardId) {
        // Returns null for a card that has no current filter, including an unregistered card.
        return cardIdToCurrentFilter.get(cardId);
    }

    /**
     * @param cardId
     *            The ID of the given card.
     * @return The list of the possible filters for this card
     */
    public synchronized List<FilterType> getPossibleFilters(String cardId) {
        // An unregistered card gets an immutable empty list. A registered card gets the stored
        // list itself.
        if (!cardIdToPossibleFilters.containsKey(cardId)) {
            return Collections.emptyList();
        }
        return cardIdToPossibleFilters.get(cardId);
    }

    /**
     * Adds a FylFilter.FilterChangeListener to notify listener of changes to current filters.
     *
     * If a listener is already registered, this is a no-op.
     */
    public synchronized void registerChangeListener(final FilterChangeListener listener) {
        // The set removes duplicates using the listener's equals/hashCode.
        filterChangeListeners.add(listener);
    }

    /**
     * Unregisters a FilterChangeListener.
     */
    public synchronized void unregisterChangeListener(final FilterChangeListener listener) {
        filterChangeListeners.remove(listener);
    }

    public boolean shouldAlwaysShowRowTitles(String cardId) {
        // Calling equals on the constant means a null current filter gives false instead of
        // throwing.
        return FilterType.DOWNLOADS.equals(getCurrentFilter(cardId));
    }

    /**
     * Each listener gets its own copy of the current-filter map, so changing that map does not
     * touch the stored state or what other listeners see. Callbacks run while this object's lock
     * is held.
     */
    private synchronized void notifyListeners(final String changedCardId, boolean userRequestedChange) {
        for (FilterChangeListener listener : filterChangeListeners) {
            listener.onFilterChange(
                    new HashMap<>(cardIdToCurrentFilter),
                    changedCardId,
                    userRequestedChange);
        }
    }

    /**
     * Each constant carries the string resource id that FylFilterButton shows as its label.
     */
    public enum FilterType {
        // If you add to this, please add the text to strings.xml

        ALL (R.string.fyl_filter_button_all),
        DOWNLOADS (R.string.fyl_filter_button_downloads),
        CONTINUE (R.string.fyl_filter_button_continue),
        UNREAD (R.string.fyl_filter_button_unread),
        PREVIOUSLY_INSTALLED (R.string.fyl_filter_button_previously_installed),
        MY_PLAYLISTS (R.string.fyl_filter_button_my_playlists);

        private final int displayNameResourceId;

        FilterType(int displayNameResourceId) {
            this.displayNameResourceId = displayNameResourceId;
        }

        public int getDisplayNameResourceId()  {
            return displayNameResourceId;
        }
    }

    /**
     * Listener for changes to the current filters
     */
    public interface FilterChangeListener {

        /**
         * Callback to notify listeners of changes to the current filters
         *
         * @param currentFilters The new current filters by card id
         * @param changedCardId The card id that changed
         * @param userRequestedChange Whether the change was user-requested
         */
        void onFilterChange(Map<String, FilterType> currentFilters,
                            String changedCardId,
                            boolean userRequestedChange);

    }
}
