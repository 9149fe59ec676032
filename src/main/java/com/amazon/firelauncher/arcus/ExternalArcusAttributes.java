package com.amazon.firelauncher.arcus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.amazon.firecard.arcus.ArcusAttribute;
import com.amazon.firecard.arcus.SimpleBooleanAttribute;
import com.amazon.firecard.arcus.SimpleNumberAttribute;
import com.amazon.firecard.arcus.SimpleStringAttribute;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.utils.ThreadGuard;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * List of Arcus attributes for one package. Values are read from meta-data in
 * AndroidManifest.xml.
 *
 * <br/><br/>
 * This only supports a fixed set of primitive types which are known to be fine to expose.
 * Complex objects could be supported, but they would have to be allowed-listed here.
 * @see ApplicationInfo#metaData
 */
public final class ExternalArcusAttributes implements Collection<ArcusAttribute<?>> {
    /**
     * Tag for log messages,
     */
    private static final String TAG = FireLog.getTag(ExternalArcusAttributes.class);

    private final String packageName;
    private final PackageManager packageManager;
    /**
     * Registered in init(); it marks the attributes dirty when this package is added, replaced or
     * removed.
     */
    private final ChangeMonitor packageChangeMonitor = new ChangeMonitor();
    private final MetricReporter minervaMetricReporter;
    private final ThreadGuard mainThreadGuard;

    /**
     * Cleared and refilled on every reload. LinkedHashSet keeps the order in which the meta-data
     * keys were read.
     */
    private final Set<ArcusAttribute<?>> attrs = new LinkedHashSet<>();
    /**
     * Starts true so the first read loads. The broadcast receiver sets it through invalidate(), so
     * it is volatile.
     */
    private volatile boolean isDirty = true;

    /**
     * @param packageName Name of package to get attributes from - can not be null
     * @param packageManager PackageManager to use - can not be null
     * @param minervaMetricReporter MetricReporter to use for metrics events
     * @param mainThreadGuard Enforce that this is not called on the main thread
     */
    @VisibleForTesting
    ExternalArcusAttributes(@NonNull String packageName,
                            @NonNull PackageManager packageManager,
                            @NonNull MetricReporter minervaMetricReporter,
                            @NonNull ThreadGuard mainThreadGuard) {
        this.packageName = Objects.requireNonNull(packageName);
        this.packageManager = Objects.requireNonNull(packageManager);
        this.minervaMetricReporter = minervaMetricReporter;
        this.mainThreadGuard = Objects.requireNonNull(mainThreadGuard);
    }

    /**
     * @param packageName Name of package, never <code>null</code>
     * @param context Application Context, never <code>null</code>
     * @return Instance of this class
     */
    public static ExternalArcusAttributes forPackage(@NonNull String packageName,
                                                     @NonNull Context context) {
        MetricReporter metricReporter = MetricReporterProvider.getMetricReporter(context.getApplicationContext());

        ExternalArcusAttributes obj = new ExternalArcusAttributes(packageName,
                context.getPackageManager(), metricReporter, ThreadGuard.mainThreadGuard());
        // Registration is kept out of the constructor so tests can build an instance without a
        // Context.
        obj.init(context);
        return obj;
    }

    void init(@NonNull Context context) {
        packageChangeMonitor.init(context);
    }

    @Override
    public boolean isEmpty() {
        // Every read method loads first, so any read may query PackageManager and must run off the
        // main thread.
        loadIfNeeded();
        return attrs.isEmpty();
    }

    @Override
    public int size() {
        loadIfNeeded();
        return attrs.size();
    }

    @Override
    public boolean contains(@Nullable Object o) {
        loadIfNeeded();
        return attrs.contains(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        loadIfNeeded();
        return attrs.containsAll(c);
    }

    @NonNull
    @Override
    public synchronized Iterator<ArcusAttribute<?>> iterator() {
        loadIfNeeded();
        // Iterates over a snapshot, so a later reload does not change what this iterator returns.
        return CopyIterator.of(attrs);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        loadIfNeeded();
        return attrs.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] a) {
        loadIfNeeded();
        return attrs.toArray(a);
    }

    private synchronized void invalidate() {
        isDirty = true;
    }

    /**
     * Synchronized with invalidate(), so an invalidate that arrives during a load waits for it and
     * then forces another load. A failed load leaves the flag set, so the next read retries.
     */
    private synchronized void loadIfNeeded() {
        if (isDirty) {
            isDirty = !loadFromPackageManager();
        }
    }

    /**
     * Loads meta-data from Package Manger.
     * NOTE: This should be called on a background thread.
     *
     * @return Whether the load was successful, and does not need to be retried. If this returns
     *      <code>true</code>, it <b>does not</b> mean that attributes were found, just that the
     *      operation was not interrupted.
     */
    private boolean loadFromPackageManager() {
        // Throws or warns when called on the main thread, because getApplicationInfo is a binder
        // call.
        mainThreadGuard.assertNotOnThread();

        // Cleared first, so every early return below leaves an empty set rather than values from
        // an earlier load.
        attrs.clear();

        ApplicationInfo packageInfo;
        try {
            packageInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Package can not be found - this could be from it not being installed, or a temporary
            // error during app installation
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, packageName + " not found on system", e);
            }
            try {
                minervaMetricReporter.record(new EventMetric(MetricsComponent.ARCUS.toString(), "err_not_installed").addTarget(packageName));
            } catch (MetricsValidationException mve) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
            // A missing package counts as a finished load with no attributes. Only a package
            // broadcast triggers another read.
            return true;
        } catch (RuntimeException e) {
            // Covers other issues like SecurityException
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Could not load app info for " + packageName, e);
            }
            try {
                minervaMetricReporter.record(new EventMetric(MetricsComponent.ARCUS.toString(), "err_loading_app_info").addTarget(packageName));
            } catch (MetricsValidationException mve) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
            // Other failures are treated as transient. Returning false keeps the data dirty, so
            // the next read retries.
            return false;
        }
        if (packageInfo == null) {
            try {
                minervaMetricReporter.record(new EventMetric(MetricsComponent.ARCUS.toString(), "err_no_app_info").addTarget(packageName));
            } catch (MetricsValidationException mve) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
            RuntimeUtils.warnOrDie(TAG, "Null app info for " + packageName);
            // Retried like the RuntimeException case.
            return false;
        }

        final Bundle metaData = packageInfo.metaData;
        if (metaData == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No meta-data found for " + packageName);
            }
            try {
                minervaMetricReporter.record(new EventMetric(MetricsComponent.ARCUS.toString(), "no_meta_data").addTarget(packageName));
            } catch (MetricsValidationException mve) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
            // An app with no meta-data is a valid, final empty result.
            return true;
        }

        for (String key : metaData.keySet()) {
            // Keys without the prefix belong to the app itself and are ignored.
            if (key.startsWith(ExternalArcusConfigs.ATTRIBUTE_PREFIX)) {
                Object val = metaData.get(key);
                ArcusAttribute<?> attr = readFromMetaData(key, val);

                if (attr != null) {
                    try {
                        // The metric trigger is the attribute name without the prefix, and the
                        // status is the value as a string.
                        minervaMetricReporter.record(new EventMetric(MetricsComponent.ARCUS.toString(), "read_attribute")
                                .addTrigger(key.replaceFirst(ExternalArcusConfigs.ATTRIBUTE_PREFIX, ""))
                                .addStatus(Objects.toString(attr.get()))
                                .addTarget(packageName));
                    } catch (MetricsValidationException mve) {
                        RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
                    }

                    attrs.add(attr);
                }
            }
        }

        if (attrs.isEmpty()) {
            try {
                minervaMetricReporter.record(new EventMetric(MetricsComponent.ARCUS.toString(), "no_app_attributes").addTarget(packageName));
            } catch (MetricsValidationException mve) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
        }

        return true;
    }

    /**
     * Parses individual meta-data elements from Package Manager into typed Arcus Attributes.
     *
     * @param key Key from meta-data - must start with {@link ExternalArcusConfigs#ATTRIBUTE_PREFIX}
     * @param val Raw meta-data value - it could be {@link String}, {@link Integer}, or {@link Boolean}
     * @return Is null if type is not recognized
     */
    @Nullable
    private ArcusAttribute<?> readFromMetaData(@NonNull String key, @Nullable Object val) {
        // For example, "firelauncher_arcus_showIcon" becomes "showIcon". The startsWith check
        // guarantees that the first match is the leading prefix.
        String attrName = key.replaceFirst(ExternalArcusConfigs.ATTRIBUTE_PREFIX, "");
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("%s: Found Launcher Arcus attribute: %s=%s",
                    packageName, attrName, val));
        }

        // Only String, Integer and Boolean are mapped. Any other type, and null, yields null and
        // the key is skipped.
        if (val instanceof String) {
            return new SimpleStringAttribute(attrName, (String) val);
        } else if (val instanceof Integer) {
            return new SimpleNumberAttribute(attrName, (Integer) val);
        } else if (val instanceof Boolean) {
            return new SimpleBooleanAttribute(attrName, (Boolean) val);
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Unsupported attr type for " + val);
            }
            return null;
        }
    }

    /**
     * Register listeners for Package Manager changes for this package.
     */
    private final class ChangeMonitor extends BroadcastReceiver {
        /**
         * @param context Application Context, can not be <code>null</code>
         */
        void init(@NonNull Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
            filter.addDataScheme("package");
            // Restricts the filter to broadcasts for this one package by literal match on the
            // "package:" URI.
            filter.addDataSchemeSpecificPart(packageName, PatternMatcher.PATTERN_LITERAL);

            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                RuntimeUtils.warnOrDie(TAG, "Null intent");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                RuntimeUtils.warnOrDie(TAG, "Null action");
                return;
            }
            Uri data = intent.getData();
            if (data == null || !"package".equals(data.getScheme())) {
                RuntimeUtils.warnOrDie(TAG, "Invalid data");
                return;
            }
            String installingPackage = data.getSchemeSpecificPart();
            // The filter already matches the package, so reaching here means an unexpected
            // broadcast.
            if (!Objects.equals(installingPackage, packageName)) {
                RuntimeUtils.warnOrDie(TAG, String.format("Expected package %s, got %s", packageName, installingPackage));
                return;
            }

            // Look for events we care about
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REPLACED:
                // Any of these can change the meta-data, so the next read reloads it.
                case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                    // We don't care what the event was - we just need to re-read the attributes
                    if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                        FireLog.v(TAG, "Invalidating attributes, action=" + action);
                    }
                    invalidate();
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    // A removal with EXTRA_REPLACING is the first half of an update.
                    // ACTION_PACKAGE_REPLACED follows and does the invalidation.
                    if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        // The ACTION_PACKAGE_REPLACED will follow this
                        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                            FireLog.v(TAG, "Got ACTION_PACKAGE_REMOVED with replacing=true");
                        }
                    } else {
                        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                            FireLog.v(TAG, "Invalidating attributes, action=" + action);
                        }
                        invalidate();
                    }
                    break;
                default:
                    RuntimeUtils.warnOrDie(TAG, String.format("Unrecognized action %s for package %s", action, packageName));
                    break;
            }
        }
    }

    // ---- Unmodifiable methods below ----
    // We want a Collection here to use ArcusConfig, and will only implement the read-only methods.

    @Override
    public boolean add(ArcusAttribute<?> arcusAttribute) {
        // Read-only: the contents come only from the package meta-data.
        throw unsupported();
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends ArcusAttribute<?>> c) {
        throw unsupported();
    }

    @Override
    public boolean remove(@Nullable Object o) {
        throw unsupported();
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        throw unsupported();
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        throw unsupported();
    }

    @Override
    public void clear() {
        throw unsupported();
    }

    @NonNull
    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Read-only");
    }

    /**
     * Iterator over a copy of a Collection, so that it doesn't get a <code>Concurrent{Mod}ification
     * Exception</code> from another thread.
     */
    private static final class CopyIterator<T> implements Iterator<T> {
        private final Iterator<T> real;

        @NonNull
        static synchronized <T> Iterator<T> of(@NonNull Collection<T> c) {
            // Copied up front so that iteration walks a list that reloads cannot modify.
            c = new ArrayList<>(c);
            return new CopyIterator<>(c.iterator());
        }

        CopyIterator(@NonNull Iterator<T> real) {
            this.real = real;
        }

        @Override
        public boolean hasNext() {
            return real.hasNext();
        }

        @Override
        public T next() {
            return real.next();
        }

        @Override
        public void remove() {
            // Removal would only affect the copy, so it is rejected like the other mutators.
            throw unsupported();
        }
    }
}
