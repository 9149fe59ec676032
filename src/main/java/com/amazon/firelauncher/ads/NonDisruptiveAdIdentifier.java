/*
 * Tells a non-disruptive carousel parent which items are ads and whether each may be shown now.
 * Only reportable, served items are considered: they yield their impression ID, while everything
 * else has a null ID and is always visible. A served ad with an expiry is visible only while the
 * refresh manager reports no pending refresh and some ad data for this data source.
 */
package com.amazon.firelauncher.ads;

import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.view.carousel.NonDisruptiveParent;

/**
 * Identifies and determines visibility of ads.
 */
public class NonDisruptiveAdIdentifier implements NonDisruptiveParent.NonDisruptiveItemIdentifier {
    private final String dataSourceTarget;
    private final AdsRefreshManager adsRefreshManager;

    public NonDisruptiveAdIdentifier(String dataSourceTarget, AdsRefreshManager adsRefreshManager) {
        this.dataSourceTarget = dataSourceTarget;
        this.adsRefreshManager = adsRefreshManager;
    }


    @Override
    public String extractId(Item item) {
        MetricReportingInfo mri = extractServedMetricReportingInfo(item);
        return (mri == null) ? null : mri.getImpressionId();
    }

    @Override
    public boolean isIntrinsicallyVisible(Item item) {
        MetricReportingInfo mri = extractServedMetricReportingInfo(item);
        if (mri == null) {
            return true;
        }

        // Ads that don't expire should be treated as non-ads. That is return true for such ads
        if (mri.getExpiry() == null) {
            return true;
        }

        // Ads that have not refreshed and have data are visible
        return !adsRefreshManager.isRefreshPending(dataSourceTarget) && adsRefreshManager.hasAdDataInTarget(dataSourceTarget);
    }

    private MetricReportingInfo extractServedMetricReportingInfo(Item item) {
        if (!(item instanceof ReportableItem)) {
            return null;
        }
        MetricReportingInfo mri = ((ReportableItem) item).getMetricReportingInfo();
        // Unserved items are treated like non-reportable ones, so they get no ID and are always
        // visible.
        return (mri == null || mri.isUnserved()) ? null : mri;
    }
}
