/*
 * Wraps an action executor so that launch clicks are inspected before the wrapped executor runs
 * them. For a launch of a reportable item with an impression ID, it records an offline click
 * failure metric when there is no connection, or otherwise publishes a slot click event. For each
 * launch except that offline case, it also tells the refresh manager whether an ad was clicked,
 * passing this data source's target or null. The wrapped executor runs in every path.
 */
package com.amazon.firelauncher.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.viewability.Event;
import com.amazon.firelauncher.metrics.viewability.Publisher;
import com.amazon.firelauncher.metrics.viewability.SlotClick;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

/**
 * Intercepts Item click events, reporting relevant metrics and triggering an ads refresh.
 */
public class ItemClickInspector extends ActionExecutorWrapper {
    private final static String TAG = FireLog.getTag(ItemClickInspector.class);
    private final MetricReporter metricReporter;
    private final NetworkState networkState;
    private final AdsRefreshManager adsRefreshManager;
    private final Publisher publisherDelegate;
    /**
     * uiTarget labels the published slot click and the offline failure metric, while
     * dataSourceTarget is used only as the argument to reportClick when an ad was clicked.
     */
    private final String uiTarget;
    private final String dataSourceTarget;

    public ItemClickInspector(MetricReporter metricReporter,
                              NetworkState networkState,
                              ActionExecutor wrapped,
                              AdsRefreshManager adsRefreshManager,
                              Publisher publisherDelegate,
                              String uiTarget,
                              String dataSourceTarget) {
        super(wrapped);
        this.metricReporter = metricReporter;
        this.networkState = networkState;
        this.adsRefreshManager = adsRefreshManager;
        this.publisherDelegate = publisherDelegate;
        this.uiTarget = uiTarget;
        this.dataSourceTarget = dataSourceTarget;
    }

    @Override
    public Action onExecute(View view, Action action, Template template, Item item) {
        boolean adsClicked = false;
        String actionType = action.getActionType();
        // A null or empty action type counts as a launch too; all other action types pass straight
        // through with no metrics and no refresh report.
        if (TextUtils.isEmpty(actionType) ||
            actionType.equals("LAUNCH")) {
            if (item instanceof ReportableItem) {
                MetricReportingInfo mri = ((ReportableItem)item).getMetricReportingInfo();
                // Items without metric info or an impression ID publish no click event and leave
                // adsClicked false, though reportClick(null) still runs for them.
                if (mri != null && !TextUtils.isEmpty(mri.getImpressionId())) {
                    // Unserved items never count as ad clicks, even when one of their providers is
                    // an ads type.
                    adsClicked = !mri.isUnserved() && checkIfAdItem(mri);
                    // Offline clicks return early, so no slot click is published and the refresh
                    // manager is not told about the click; the action itself still executes.
                    if (!networkState.isConnected()) {
                        logOfflineClickFailure(mri.getSlotName());
                        return super.onExecute(view, action, template, item);
                    }
                    Context context = view.getContext().getApplicationContext();
                    publisherDelegate.publish(Event.CLICK, new SlotClick(context,
                                                                         uiTarget,
                                                                         mri,
                                                                         CardUtils.getCardPosition(view)));
                }
            }
            // Report click to AdsRefreshManager
            adsRefreshManager.reportClick(adsClicked ? dataSourceTarget : null);
        }

        return super.onExecute(view, action, template, item);
    }

    /**
     * Records an AD_ENGAGEMENT click_fail metric for the slot with reason no_wifi. A validation
     * failure is routed to warnOrDie instead of being thrown to the caller.
     */
    void logOfflineClickFailure(String placement) {
        AdMetric adMetric = new AdMetric(MetricsComponent.AD_ENGAGEMENT.toString(),
                "click_fail");
        adMetric.addProducer(placement);
        adMetric.addTarget(uiTarget);
        adMetric.addReason("no_wifi");

        try {
            metricReporter.record(adMetric);
        } catch (MetricsValidationException mve) {
            RuntimeUtils.warnOrDie(TAG, "Error recording metric " + AdMetric.class.toString() + ". Message: " + mve.getMessage());
        }
    }

    // Decides whether the clicked item is an ad, based on its metric providers.
    private boolean checkIfAdItem(final MetricReportingInfo metricReportingInfo) {
        // One provider of type THIRD_PARTY_ADS or FIRST_PARTY_ADS is enough to make the item an
        // ad; an empty provider list means it is not an ad.
        for (final MetricReportingInfo.Provider provider : metricReportingInfo.getProviders()) {
            if (provider.getType().equals("THIRD_PARTY_ADS") ||
                provider.getType().equals("FIRST_PARTY_ADS")) {
                return true;
            }
        }
        return false;
    }
}
