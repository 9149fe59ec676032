/*
 * Decides whether the "LIBRARY_REORDER" hideable view is shown. It is shown only when three things
 * hold: the library's population state is not a loading state, the library has a populated
 * section, and MapCache returns a non-null account id. Otherwise it is hidden. The constructor
 * gives BaseHideableViewModel three visibility triggers built from MapCache and LibraryState. The
 * card-count trigger, defined here, calls updateVisibility whenever LibraryState reports a card
 * count refresh.
 */
package com.amazon.firelauncher.view;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.services.MapCache;

import javax.annotation.Nonnull;

public class LibraryRearrangeButtonViewModel extends BaseHideableViewModel {

    private static final String TAG = FireLog.getTag(LibraryRearrangeButtonViewModel.class);
    private final LibraryState libraryState;
    private final MapCache mapCache;

    public LibraryRearrangeButtonViewModel(@Nonnull final MapCache mapCache, @Nonnull final LibraryState libraryState,
                                           @Nonnull final HideableViews hideableViews) {
        super(hideableViews);
        this.libraryState = libraryState;
        this.mapCache = mapCache;

        // Each trigger is handed to the base class, which receives all three inputs that
        // onUpdateVisibility reads.
        triggerVisibilityOnRegistration(mapCache);
        triggerVisibilityOnPopulationStateChange(libraryState);
        triggerVisibilityOn(new RefreshCardCountTrigger(libraryState));
    }

    @Override
    protected void onUpdateVisibility() {
        HideableViews hideableViews = getHideableViews();
        // Hide the rearrange button when:
        // - the library is in a loading state
        // - library is not populated
        // - the user is not registered
        if (!libraryState.getCurrentPopulationState().isLoadingState
                && libraryState.hasPopulatedSection()
                && (mapCache.getAccountId() != null)) {
            hideableViews.showView("LIBRARY_REORDER");
        } else {
            hideableViews.hideView("LIBRARY_REORDER");
        }
    }

    /**
     * Trigger visibility changes based on LibraryState refreshing
     */
    private class RefreshCardCountTrigger implements BaseHideableViewModel.VisibilityChangeTrigger {

        private final LibraryState libraryState;
        /**
         * A single listener instance is kept, so register and unregister pass the same object to
         * LibraryState.
         */
        private final LibraryState.RefreshCardCountListener listener = new LibraryState.RefreshCardCountListener() {
            @Override
            public void onCardCountRefresh() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handling refresh card count");
                }
                // Calls the enclosing view model's updateVisibility, which is why this trigger is
                // an inner, non-static class.
                updateVisibility();
            }
        };

        public RefreshCardCountTrigger(LibraryState libraryState) {
            this.libraryState = libraryState;
        }

        @Override
        public void register() {
            libraryState.registerRefreshCardCountListener(listener);
        }

        @Override
        public void unregister() {
            libraryState.unregisterRefreshCardCountListener(listener);
        }
    }
}
