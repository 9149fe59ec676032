/*
 * Decides whether the "NO_DOWNLOADED" hideable view is shown. It checks, in order, the register
 * message, the library content filter, the downloaded toggle, the offline message and the data
 * source's populated section cards. Any condition that applies hides the view, and it is shown
 * only when none applies. The constructor registers a trigger for each of these inputs: display
 * changes of the three other hideable views, library data source changes, and content filter
 * changes.
 */
package com.amazon.firelauncher.view;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.LibraryState;

import javax.annotation.Nonnull;

/**
 * View model controlling when the NoDownloadedMessageView is displayed.
 */
public class NoDownloadedMessageViewModel extends BaseHideableViewModel {

    private static final String TAG = FireLog.getTag(NoDownloadedMessageViewModel.class);

    private final LibraryState libraryState;

    public NoDownloadedMessageViewModel(@Nonnull final HideableViews hideableViews, @Nonnull final LibraryState libraryState) {
        super(hideableViews);
        this.libraryState = libraryState;

        // Each input read in onUpdateVisibility has a trigger here; an input without one would
        // leave this message out of date when that input changes.
        triggerVisibilityOnDisplayChange("REGISTER_MESSAGE");
        triggerVisibilityOnDisplayChange("DOWNLOADED_TOGGLE");
        triggerVisibilityOnDisplayChange("OFFLINE_MESSAGE");
        triggerVisibilityOnDataSourceChange(libraryState.getDataSource());
        triggerVisibilityOn(new ContentFilterTrigger(libraryState));
    }

    @Override
    protected void onUpdateVisibility() {
        HideableViews hideableViews = getHideableViews();

        // Every branch but the last hides the view, so the order of the checks only decides which
        // debug line is logged.
        if (hideableViews.isViewDisplayed("REGISTER_MESSAGE")) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Device is not registered, hiding view");
            }
            hideableViews.hideView("NO_DOWNLOADED");

        } else if (!libraryState.getContentFilter().equals("DOWNLOADED")) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Downloaded is not selected, hiding view");
            }
            hideableViews.hideView("NO_DOWNLOADED");

        } else if (!hideableViews.isViewDisplayed("DOWNLOADED_TOGGLE")) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Downloaded toggle is not displayed, hiding view");
            }
            hideableViews.hideView("NO_DOWNLOADED");

        } else if (hideableViews.isViewDisplayed("OFFLINE_MESSAGE")) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Offline message is displayed, hiding view");
            }
            hideableViews.hideView("NO_DOWNLOADED");

        } else if (libraryState.getDataSource().hasPopulatedSectionCards(false)) {
            // Uses the one-argument hasPopulatedSectionCards with false, unlike the no-argument
            // call that decides the downloaded toggle.
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Library contains offline populated section cards, hiding view");
            }
            hideableViews.hideView("NO_DOWNLOADED");

        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Showing view");
            }
            // Reached only when the register message is hidden, the filter is "DOWNLOADED", the
            // toggle is displayed, the offline message is hidden and no populated section cards
            // are reported.
            hideableViews.showView("NO_DOWNLOADED");
        }
    }

    /**
     * Adapts LibraryState's content filter listener to the trigger interface, registering and
     * unregistering one fixed listener.
     */
    private class ContentFilterTrigger implements BaseHideableViewModel.VisibilityChangeTrigger {

        private final LibraryState libraryState;
        private final LibraryState.ContentFilterListener listener = new LibraryState.ContentFilterListener() {
            @Override
            public void onContentFilterChanged(String contentFilter) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Content filter is changed to " + contentFilter);
                }
                // Re-runs visibility after each filter change, such as the filter
                // LibraryDownloadedToggleViewModel sets from the toggle's selection.
                updateVisibility();
            }
        };

        public ContentFilterTrigger(LibraryState libraryState) {
            this.libraryState = libraryState;
        }

        @Override
        public void register() {
            libraryState.registerContentFilterListener(listener);
        }

        @Override
        public void unregister() {
            libraryState.unregisterContentFilterListener(listener);
        }
    }
}
