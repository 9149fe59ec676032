/*
 * Forwards page entry and background events from the page entry detector to the ads refresh
 * manager, turning page indexes into page names through the magazine controller.
 */
package com.amazon.firelauncher.ads;

import com.amazon.firelauncher.magazine.AdsRefreshEvent;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.magazine.PageEntryDetector;

/**
 * Links the AdsRefreshManger to the PageEntryDetector.
 */
public class AdsRefreshUpdater implements PageEntryDetector.PageEntryListener {
    private final AdsRefreshManager refreshManager;
    private final MagazineController magazineController;

    public AdsRefreshUpdater(final AdsRefreshManager refreshManager, final MagazineController magazineController) {
        this.refreshManager = refreshManager;
        this.magazineController = magazineController;
    }

    @Override
    public void onPageEntry(final AdsRefreshEvent adsRefreshEvent, final int pageIndex) {
        // The page name from the magazine controller becomes both the current page and the event
        // target of the refresh check.
        refreshManager.setCurrentPage(adsRefreshEvent, magazineController.getPageName(pageIndex));
    }

    @Override
    public void onBackground() {
        refreshManager.setBackgrounded();
    }

}
