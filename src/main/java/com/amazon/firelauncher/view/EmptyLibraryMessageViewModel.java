/*
 * Decides whether the view tagged EMPTY_LIBRARY is shown or hidden. The constructor takes the map
 * cache from the application object and passes the library state and the map cache to the base
 * class's visibility triggers. onUpdateVisibility then shows the message only when an account id
 * is present and the library's population state is EMPTY.
 */
package com.amazon.firelauncher.view;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.services.MapCache;

public class EmptyLibraryMessageViewModel extends BaseHideableViewModel {
    private static final String TAG = FireLog.getTag(EmptyLibraryMessageViewModel.class);
    private final MapCache mapCache;
    private final LibraryState libraryState;

    public EmptyLibraryMessageViewModel(Context context, LibraryState libraryState,
            HideableViews viewfinder) {
        super(viewfinder);
        LauncherApp app = (LauncherApp) context.getApplicationContext();
        mapCache = app.getMapCache();
        this.libraryState = libraryState;
        triggerVisibilityOnPopulationStateChange(libraryState);
        triggerVisibilityOnRegistration(mapCache);
    }

    @Override
    protected void onUpdateVisibility() {
        HideableViews hideableViews = getHideableViews();
        LibraryState.PopulationState currentPopulationState = libraryState.getCurrentPopulationState();
        // A null account id hides the message even when the library is empty, and so does any
        // population state other than EMPTY.
        if (mapCache.getAccountId() != null && currentPopulationState == LibraryState.PopulationState.EMPTY) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Setting empty message visible.");
            }
            hideableViews.showView("EMPTY_LIBRARY");
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Setting empty message gone.");
            }
            hideableViews.hideView("EMPTY_LIBRARY");
        }
    }
}
