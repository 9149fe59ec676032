package com.amazon.firecard.deviceagent.producer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.metrics.MetricComponents;
import com.amazon.firecard.deviceagent.metrics.MetricNames;
import com.amazon.firecard.producer.contract.ProducerIdUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A collection of static utilities and constants used to examine the installed packages on the device to determine
 * what producers exist.
 */
public final class ProducerUtils {
    private static final String TAG = FireLog.getTag(ProducerUtils.class);

    /**
     * The Card Producer permission. This is the permission that card producers must declare in their
     * manifest XML for CardDeviceAgent to register that producer as a card source.
     */
    private static final String [] PERMISSIONS = new String[] {
            "com.amazon.firecard.permission.CARD_PRODUCER"
    };

    /**
     * Flag for PackageManager used to fetch hidden apps
     */
    private static final int HIDDEN_FLAGS = 1 << 13;

    /**
     * A method to get (non-hidden) producer IDs of all installed producers
     */
    public static Set<String> getInstalledProducers(final PackageManager packageManager) {
        // Flags of 0 leave hidden packages out.
        return getInstalledProducersWithFlags(packageManager, 0);
    }

    /**
     * A method to get producer IDs of all installed producers, including hidden ones
     */
    public static Set<String> getInstalledProducersIncludingHiddenApps(final PackageManager packageManager) {
        return getInstalledProducersWithFlags(packageManager, HIDDEN_FLAGS);
    }

    private static Set<String> getInstalledProducersWithFlags(final PackageManager packageManager, final int flags) {
        @SuppressWarnings("deprecation")
        final List<PackageInfo> producerPackages = packageManager.getPackagesHoldingPermissions(PERMISSIONS, flags);
        // The LinkedHashSet keeps PackageManager's order and drops duplicate package names.
        final Set<String> producerIds = new LinkedHashSet<>();
        // A null result gives an empty set, so callers never get null.
        if (producerPackages != null) {
            for (PackageInfo producer : producerPackages) {
                producerIds.add(producer.packageName);
            }
        }
        return producerIds;
    }

    /**
     * Determines if a package (which could be a producer or another package) for the passed in packageName is installed.
     *
     * @param packageManager The PackageManager.
     * @param packageName The package name we care about
     * @return True if a package with the passed in name is installed.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            // Only the missing-package exception is turned into false; flags of 0 mean a hidden
            // package counts as not installed here.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Determines if a package (which could be a known producer or another package) is installed or hidden
     * @param packageManager The PackageManager.
     * @param packageName The package name we care about
     * @return True if a package with the passed in name is installed or hidden.
     */
    public static boolean isPackageInstalledOrHidden(final PackageManager packageManager, final String packageName) {
        try {
            // Same lookup as isPackageInstalled but with HIDDEN_FLAGS, so hidden packages also
            // count.
            packageManager.getPackageInfo(packageName, HIDDEN_FLAGS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Determines if a package is a producer
     *
     * @param packageName The package that we want to check.
     * @param packageManager The PackageManager.
     * @return True if the package is a card producer.
     */
    public static boolean isProducer(final String packageName,  final PackageManager packageManager) {
        // This is the same permission string as PERMISSIONS.
        return packageManager.checkPermission(
                "com.amazon.firecard.permission.CARD_PRODUCER", packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends the broadcast to the specified producer package to refresh cards
     * @param context apps context
     * @param producerId package name of the producer
     * @param deviceAgentBroadcaster provides an interface to send the broadcast
     * @param triggeredBy target of this refresh
     */
    public static void refreshProducer(final Context context, final String producerId,
                                       final CardDeviceAgentBroadcaster deviceAgentBroadcaster,
                                       final String triggeredBy) {
        // A producer ID may differ from its package. The PRODUCER_ID extra is set only when they
        // differ, so a null extra means the producer is the package itself.
        final String packageName = ProducerIdUtils.packageForProducer(producerId);
        if (packageName == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "No package for producer [" + producerId + "], refresh not sent");
            }
            return;
        }

        final Intent intent = new Intent("com.amazon.firecard.action.REFRESH_CARDS")
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                .putExtra("com.amazon.firecard.key.PRODUCER_ID", packageName.equals(producerId) ? null : producerId)
                .setPackage(packageName);

        // setPackage on the intent limits delivery to the producer's own package.
        deviceAgentBroadcaster.sendProducerBroadcast(intent);
        // Send a metrics event to signal refresh was attempted
        try {
            EventMetric event = new EventMetric(MetricComponents.COMPONENT_CDA, MetricNames.REFRESH_CARDS)
                    .addProducer(producerId)
                    .addTarget(triggeredBy);
            MetricReporterProvider.getMetricReporter(context).record(event);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Validates the calling permission using passed in Producer ID and the calling package's UID.
     * @param context apps context
     * @param producerId package name of the producer
     * @param uid calling package's UID
     * @return true, if provider/producer has permission, false otherwise
     */
    public static boolean validateCallingPermission(final Context context, final String producerId, final int uid) {
        final PackageManager packageManager = context.getPackageManager();
        // getPackagesForUid can return null for an unknown uid; the overload then returns false.
        final String[] callingPackages = packageManager.getPackagesForUid(uid);

        return validateCallingPermission(context, producerId, callingPackages);
    }

    /**
     * Validates that the passed in callers have permission to take the requested action on the producer
     * Allows check for global perm. (e.g. packageName from list of callers == packageName from context)
     * @param context The application context.
     * @param producerId The Producer ID of the producer.
     * @param callingPackages The package names of the callers.
     * @return True if the permission check passes.
     */
    public static boolean validateCallingPermission(final Context context,
                                                    final String producerId,
                                                    final String... callingPackages) {
        final String packageName = ProducerIdUtils.packageForProducer(producerId);
        // An unresolvable producer or a null caller list is always denied.
        if (packageName == null || callingPackages == null) {
            return false;
        }

        for (final String callingPackage : callingPackages) {
            // One matching package is enough, which matters when several packages share a uid.
            // This app itself passes for every producer.
            if (packageName.equals(callingPackage) || TextUtils.equals(callingPackage, context.getPackageName())) {
                return true;
            }
        }

        final String allCallingPackages = TextUtils.join(", ", callingPackages);
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            // The Exception is only created to put a stack trace in the log; it is never thrown.
            FireLog.e(TAG, "Caller does not have permission for [" + producerId +
                    "]. Caller's package(s): " + allCallingPackages, new Exception("Producer permission error"));
        }
        return false;
    }

    /**
     * Checks if one of the callers has a matching package name to the application context
     * @param context The application context.
     * @param callingPackages The packages we are checking for.
     * @return True if any of the packages match the application context.
     */
    public static boolean hasGlobalPermissions(final Context context, final String... callingPackages) {
        // With no calling packages the loop is empty and the result is false.
        for (final String packageName : callingPackages) {
            if (TextUtils.equals(packageName, context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private ProducerUtils() {
        // Throwing here also stops instances being made through reflection.
        throw new AssertionError("No ProducerUtils instances");
    }
}
