/*
 * Supplies the paged home controller with a new deliveries apps-grid fragment on each request.
 * Each fragment is built from the background color and theme override fixed at construction.
 */
package com.amazon.firelauncher;

import androidx.fragment.app.Fragment;

import com.amazon.firelauncher.appsgrid.deliveries.DeliveriesAppsGrid;

public class AppsGridPageFragmentFactory implements PagedHomeController.PageFragmentFactory {
    private final int backgroundColor;
    private final Integer themeOverride;

    public AppsGridPageFragmentFactory(final int backgroundColor, final Integer themeOverride) {
        this.backgroundColor = backgroundColor;
        this.themeOverride = themeOverride;
    }

    @Override
    public Fragment newInstance() {
        return DeliveriesAppsGrid.newInstance(backgroundColor, themeOverride);
    }
}
