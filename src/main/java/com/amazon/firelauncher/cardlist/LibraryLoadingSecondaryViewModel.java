/*
 * Shows or hides the secondary loading cards listed by LibraryAdapter, showing them only for a
 * registered account while the library is loading after some content has arrived. The constructor
 * passes the library state and map cache to the base class triggers, and onUpdateVisibility
 * recomputes the decision from both.
 */
package com.amazon.firelauncher.cardlist;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.view.BaseHideableViewModel;
import com.amazon.firelauncher.view.HideableViews;
import com.amazon.firelauncher.view.LibraryAdapter;

import java.util.Iterator;

/**
 * View model which manages if the Library Loading cards should be visible.
 */
public class LibraryLoadingSecondaryViewModel extends BaseHideableViewModel {
    private static final String TAG = FireLog.getTag(LibraryLoadingSecondaryViewModel.class);
    private final MapCache mapCache;
    private final LibraryState libraryState;

    public LibraryLoadingSecondaryViewModel(final Context context, final LibraryState libraryState, final HideableViews
            hideableViews) {
        super(hideableViews);
        this.mapCache = ((LauncherApp) context.getApplicationContext()).getMapCache();
        this.libraryState = libraryState;
        this.triggerVisibilityOnPopulationStateChange(libraryState);
        this.triggerVisibilityOnRegistration(mapCache);
    }

    @Override
    protected void onUpdateVisibility() {
        final HideableViews hideableViews = getHideableViews();
        final boolean isRegistered = mapCache.getAccountId() != null;
        final LibraryState.PopulationState currentState = libraryState.getCurrentPopulationState();

        // Complements the primary loading view, which covers the no-content-received state. For
        // example, a registered account in LOADING_NO_CONTENT_RECEIVED hides these cards, and with
        // no account id they stay hidden in every state.
        final boolean showSecondaryLoadingView = isRegistered && currentState == LibraryState.PopulationState.LOADING_CONTENT_RECEIVED;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting loading card visibility to " + showSecondaryLoadingView);
        }
        // Every secondary card id gets the same show or hide call, so none keeps a value from an
        // earlier update.
        final Iterator<String> cardIds = LibraryAdapter.secondaryLoadIds();
        while (cardIds.hasNext()) {
            final String cardId = cardIds.next();
            if (showSecondaryLoadingView) {
                hideableViews.showView(cardId);
            } else {
                hideableViews.hideView(cardId);
            }
        }
    }
}
