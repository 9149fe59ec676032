/*
 * Decides whether the parental control empty notice is shown, checking conditions in a fixed
 * order. A displayed register message hides it first, then an unrestricted device hides it, then
 * any populated library section cards hide it, and only the remaining case shows it. Visibility is
 * re-evaluated when the register message's display changes, when the library card data source
 * changes, when the restriction provider reports a change, and on resume. Because it reads whether
 * the register message is displayed, its result depends on that view's state.
 */
package com.amazon.firelauncher.view;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.restrictions.RestrictionChangeListener;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.LibraryCardDataSource;

public class ParentalControlEmptyViewModel extends BaseHideableViewModel {
    private static final String TAG = FireLog.getTag(ParentalControlEmptyViewModel.class);
    private final LibraryCardDataSource libraryCardDataSource;
    private final RestrictionProvider parentalControlRestrictionProvider;

    public ParentalControlEmptyViewModel(final LibraryCardDataSource libraryCardDataSource,
                                         final HideableViews hideableViews,
                                         final RestrictionProvider parentalControlRestrictionProvider) {
        super(hideableViews);
        this.libraryCardDataSource = libraryCardDataSource;
        this.parentalControlRestrictionProvider = parentalControlRestrictionProvider;

        // Watching the register message keeps the two notices from showing together: when that
        // message appears or disappears, this one is recomputed.
        triggerVisibilityOnDisplayChange("REGISTER_MESSAGE");
        triggerVisibilityOnDataSourceChange(libraryCardDataSource);
        triggerVisibilityOn(new RestrictionTrigger(parentalControlRestrictionProvider));
    }

    @Override
    public void onResume() {
        updateVisibility();
    }

    @Override
    protected void onUpdateVisibility() {
        final HideableViews hideableViews = getHideableViews();
        /*
         * If the register message is showing or the device is not restricted, we will hide the parental control empty
         * message. Otherwise, we will check if there are populated section cards. If there are, we hide the message.
         */
        if (hideableViews.isViewDisplayed("REGISTER_MESSAGE")) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Device is not registered, hiding view");
            }
            hideableViews.hideView("PARENTAL_CONTROL_EMPTY");
            return;
        }
        if (!parentalControlRestrictionProvider.isRestricted()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Parental control is not enabled, hiding view");
            }
            hideableViews.hideView("PARENTAL_CONTROL_EMPTY");
        }
        else if (libraryCardDataSource.hasPopulatedSectionCards()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Library has populated section cards, hiding view");
            }
            hideableViews.hideView("PARENTAL_CONTROL_EMPTY");
        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Showing view");
            }
            hideableViews.showView("PARENTAL_CONTROL_EMPTY");
        }
    }

    private class RestrictionTrigger implements VisibilityChangeTrigger {
        private final RestrictionProvider restrictionProvider;

        public RestrictionTrigger(final RestrictionProvider restrictionProvider) {
            this.restrictionProvider = restrictionProvider;
        }

        @Override
        public void register() {
            restrictionProvider.registerListener(listener);
        }

        @Override
        public void unregister() {
            restrictionProvider.unregisterListener(listener);
        }

        /**
         * Any restriction change, in either direction, re-runs the full check rather than acting
         * on the new value directly.
         */
        private final RestrictionChangeListener listener = new RestrictionChangeListener() {
            @Override
            public void onRestrictionChanged() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Parental control restriction is changed.");
                }
                updateVisibility();
            }
        };
    }
}
