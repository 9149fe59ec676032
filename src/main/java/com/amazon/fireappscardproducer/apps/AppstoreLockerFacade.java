/*
 * Wraps the locker provider helper to answer two lookups: an asin's content type and the asin
 * registered for a package name. Each lookup can record an event metric through the injected
 * reporter, and failures become null returns after logging or warnOrDie. Content-type lookups use
 * the current account from the MapAccess supplied at construction.
 */
package com.amazon.fireappscardproducer.apps;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.mas.platform.api.LockerProviderHelper;
import com.amazon.mas.platform.api.data.AppObject;
import com.amazon.mas.platform.api.data.ContentType;

import java.util.List;

/**
 * Facade that provides an interface to the libraries provided by the amazon app store.
 */
public class AppstoreLockerFacade {
    private static final String TAG = FireLog.getTag(AppstoreLockerFacade.class);

    private final Context context;
    private final MetricReporter metricReporter;
    private final MapAccess mapAccess;

    /**
      * Constructor for the AppstoreLockerFacade.
      *
      * @param context the context
      * @param metricReporter the metric reporter
      */
    public AppstoreLockerFacade(Context context, MetricReporter metricReporter) {
        // The public constructor derives the MapAccess from the context; the package-private
        // constructor below lets a caller supply it directly.
        this(context, metricReporter, AccountUtils.getMapAccess(context));
    }

    AppstoreLockerFacade(
        Context context,
        MetricReporter metricReporter,
        MapAccess mapAccess) {
        this.context = context;
        this.metricReporter = metricReporter;
        this.mapAccess = mapAccess;
    }

    /**
     * Get the android content type of an asin.
     *
     * @param asin the asin
     * @return ContentType, null if unrecognized
     */
    public ContentType getContentType(String asin) {

        // Don't attempt to retrieve content type for apps/games with null asin
        if (asin == null) {
            return null;
        }

        // This is read outside the try block, so an exception from getAccount reaches the caller
        // instead of producing null.
        String map = mapAccess.getAccount();
        try {
            AppObject appDetail = LockerProviderHelper.getAppDetail(context, map, asin);

            // The status is the content type's enum name, or "UNKNOWN" when either the detail or
            // its type is null; the metric is sent in both cases.
            String status = (appDetail != null && appDetail.getContentType() != null)
                    ? appDetail.getContentType().name() : "UNKNOWN";

            EventMetric metric = new EventMetric(
                "FireAppsCardProducer",
                "REQUEST_APP_CONTENT_TYPE");
            metric.addTarget(asin);
            metric.addStatus(status);
            try {
                metricReporter.record(metric);
            } catch (MetricsValidationException e) {
                // A metric validation failure goes to warnOrDie instead of ending the lookup.
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
            }

            // A null detail is reported as no entitlement for this account, with the account and
            // asin passed through obscure before logging.
            if (appDetail == null) {
                RuntimeUtils.warnOrDie(TAG, String.format(
                        "The current user %s is not entitled to app with asin %s",
                        RuntimeUtils.obscure(map),
                        RuntimeUtils.obscure(asin)));
                return null;
            }

            return appDetail.getContentType();
        } catch (Exception e) {
            // Any other exception in the lookup is logged at error level, when loggable, and the
            // method falls through to return null.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format(
                        "Unexpected exception when getting content type for asin %s",
                        RuntimeUtils.obscure(asin)), e);
            }
        }
        return null;
    }

    /**
     * Get the asin corresponding to the provided package name.
     *
     * @param packageName the package name.
     * @return the asin
     */
    public String getAsin(String packageName) {
        try {
            List<String> asins = LockerProviderHelper.getAsinForThePackageName(context, packageName);

            // More than one asin for a package is reported as a metric plus a wtf log, but the
            // first asin is still returned.
            if (asins.size() > 1) {
                EventMetric metric = new EventMetric(
                    "FireAppsCardProducer",
                    "MULTIPLE_ASINS_RETURNED:%s");
                metric.addProducer(packageName);
                try {
                    metricReporter.record(metric);
                } catch (MetricsValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                }

                Log.wtf(TAG, "Multiple asins received in " + packageName);
            }

            // An empty list yields null; a null list throws inside the try and is handled by the
            // catch below.
            return !asins.isEmpty() ? asins.get(0) : null;
        } catch (Exception e) {
            RuntimeUtils.warnOrDie(TAG, String.format(
                    "Unexpected exception when getting asin for package %s",
                    RuntimeUtils.obscure(packageName)), e);
        }
        return null;
    }
}
