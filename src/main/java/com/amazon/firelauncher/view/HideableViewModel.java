package com.amazon.firelauncher.view;

/**
 * A {@link ViewModel} that can hide views.
 */
public interface HideableViewModel extends ViewModel {
    /**
     * Receives the HideableViews used to show or hide views by id.
     */
    void setHideableViews(final HideableViews hideableViews);
}
