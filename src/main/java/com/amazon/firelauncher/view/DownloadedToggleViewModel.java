package com.amazon.firelauncher.view;

import amazon.fluid.widget.DownloadedToggle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ViewModel for DownloadedToggle. It responds to toggle interactions and applies a binding
 * to the underlying data model that relies on these interactions.
 */
public interface DownloadedToggleViewModel {

    /**
     * This is the narrow view of the toggle widget that setToggle receives. The view model reads
     * and drives the toggle only through these methods.
     */
    interface DownloadedToggleWrapper {
        boolean isEnabled();
        void setEnabled(boolean enabled);

        boolean isAllChecked();
        void check(int index);

        /**
         * Toggle interactions reach the view model through the listener registered here.
         */
        void setOnToggleListener(DownloadedToggle.OnToggleListener listener);
    }

    /**
     * Selection value for "Downloaded" filter option.
     */
    String DOWNLOADED = "DOWNLOADED";

    /**
     * Selection value for "All" filter option.
     */
    String ALL = "ALL";

    /**
     * Selection values for filter options.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Selection {}

    /**
     * @return The currently selected filter.
     */
    @Selection
    String getSelection();

    /**
     * @return True if the toggle is enabled, false otherwise.
     */
    boolean isEnabled();

    /**
     * Initializes a toggle to communicate with this ViewModel.
     * @param downloadedToggle The DownloadedToggle wrapper.
     */
    void setToggle(DownloadedToggleWrapper downloadedToggle);

    /**
     * Tears down lifecycle-dependent elements of the ViewModel.
     */
    void tearDown();
}
