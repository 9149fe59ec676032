/*
 * Turns package broadcasts into calls on every registered Listener. onReceive switches on the
 * intent action. Single add, change and remove events carry the package name in the intent's data
 * URI and are reported one at a time. The external-applications events carry a package list extra
 * and are reported as a batch. The replacing flag decides how single events are reported: a remove
 * with replacing set is dropped, and an add with replacing set becomes a change. getIntentFilters
 * returns two filters, one with the package data scheme for single events and one without a scheme
 * for batch events.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.Arrays;
import java.util.List;

/**
 * Watches for packages to be added, changed or removed.
 */
public class PackageMonitor extends Monitor<PackageMonitor.Listener>
{
    /**
     * Receives one call per listener for each handled broadcast; the single-package callbacks
     * always get a non-empty name, because onReceive returns early on an empty one.
     */
    public interface Listener
    {
        void onPackageAdded(String packageName);
        void onPackageChanged(String packageName);
        void onPackageRemoved(String packageName);
        /** {@literal Invoked when multiple packages are available (e.g. external storage added)} */
        void onPackagesAvailable(List<String> packageNames, boolean replacing);
        /** {@literal Invoked when multiple packages are unavailable (e.g. external storage removal)} */
        void onPackagesUnavailable(List<String> packageNames, boolean replacing);
    }

    private static final String TAG = FireLog.getTag(PackageMonitor.class);

    public PackageMonitor()
    {
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        if (FireLog.isLoggable(TAG, Log.INFO))
        {
            FireLog.i(TAG, "onReceive: " + action);
        }

        // Declared outside the switch so both kinds of case can share them; each case assigns them
        // before use.
        boolean replacing;
        String[] packages;

        switch (action)
        {
        case Intent.ACTION_PACKAGE_ADDED:
        case Intent.ACTION_PACKAGE_CHANGED:
        case Intent.ACTION_PACKAGE_REMOVED:
            // The package name is the scheme-specific part of a package: URI, so
            // package:com.example.app yields com.example.app.
            final String packageName = intent.getData().getSchemeSpecificPart();
            // Defaults to false, so a missing extra is treated as a fresh install or a full
            // removal.
            replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            if ((packageName == null) || (packageName.length() == 0))
            {
                // they sent us a bad intent!
                if (FireLog.isLoggable(TAG, Log.WARN))
                {
                    FireLog.w(TAG, "onReceived: received a bad intent!");
                }

                return;
            }

            if (Intent.ACTION_PACKAGE_CHANGED.equals(action))
            {
                for (Listener listener : listeners)
                {
                    listener.onPackageChanged(packageName);
                }
            }
            else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
            {
                // A remove with replacing set means the package is about to be added back, so it
                // is suppressed and listeners never drop an app that stays installed.
                if (!replacing)
                {
                    for (Listener listener : listeners)
                    {
                        listener.onPackageRemoved(packageName);
                    }
                }
            }
            else if (Intent.ACTION_PACKAGE_ADDED.equals(action))
            {
                if (!replacing)
                {
                    for (Listener listener : listeners)
                    {
                        listener.onPackageAdded(packageName);
                    }
                }
                else
                {
                    for (Listener listener : listeners)
                    {
                        // A replacing ADDED is reported to listeners as a change.
                        listener.onPackageChanged(packageName);
                    }
                }
            }
            break;
        case Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE:
        case "amazon.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE":
            // Monitor for external apps becoming available.

            // Get whether we are replacing an existing app(s).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // On KITKAT and later a missing EXTRA_REPLACING is read as not replacing; on
                // earlier releases the same missing extra defaults to true and is read as a
                // replacement.
                replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            }
            else
            {
                replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, true);
            }

            // Get the package(s).
            packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);

            // Arrays.asList wraps the extra array rather than copying it, so every listener gets a
            // fixed-size list view over the same array.
            for (Listener listener : listeners)
            {
                listener.onPackagesAvailable(Arrays.asList(packages), replacing);
            }
            break;
        case Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE:
        case "amazon.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE":
            // Monitor for external apps becoming unavailable.

            // Get whether we are replacing an existing app(s).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // Same version-dependent default as the available branch above.
                replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            }
            else
            {
                replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, true);
            }

            // Get the package(s).
            packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);

            for (Listener listener : listeners)
            {
                listener.onPackagesUnavailable(Arrays.asList(packages), replacing);
            }
            break;
        // Actions not listed in either filter are ignored.
        default:
            break;
        }
    }

    @Override
    protected List<IntentFilter> getIntentFilters()
    {
        // Package broadcasts carry a package: data URI, so this filter must declare that scheme
        // for them to match.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);

        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");

        // The external-applications broadcasts carry no data URI, so they need a separate filter
        // without a scheme; adding them to packageFilter would stop them from matching.
        IntentFilter externalApplicationsFilter = new IntentFilter();

        externalApplicationsFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalApplicationsFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        externalApplicationsFilter.addAction("amazon.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
        externalApplicationsFilter.addAction("amazon.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");

        return Arrays.asList(packageFilter, externalApplicationsFilter);
    }
}
