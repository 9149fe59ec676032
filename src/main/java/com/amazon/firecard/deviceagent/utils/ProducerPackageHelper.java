package com.amazon.firecard.deviceagent.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.firecard.deviceagent.CardDeviceAgentApplication;
import com.amazon.firecard.deviceagent.producer.ProducerUtils;

import java.util.Set;

/**
 * Helper class which provides basic queries on the package state of a producer, where the meaning
 * of the {@link #isPackageTreatedAsRemoved} operation depends on whether the package/app
 * should be considered removed if it is hidden.
 */
public class ProducerPackageHelper {
    private final boolean shouldTreatHiddenProducersAsRemoved;

    public ProducerPackageHelper(final Context context) {
        // Any context other than CardDeviceAgentApplication, including null, defaults to treating
        // hidden producers as removed.
        shouldTreatHiddenProducersAsRemoved =
                (!(context instanceof CardDeviceAgentApplication))
                || ((CardDeviceAgentApplication) context).shouldTreatHiddenProducersAsRemoved();
    }

    public ProducerPackageHelper(final boolean shouldTreatHiddenProducersAsRemoved) {
        this.shouldTreatHiddenProducersAsRemoved = shouldTreatHiddenProducersAsRemoved;
    }

    /**
     * @return whether the input package is not installed or whether it is neither installed nor hidden,
     * depending on the initialized value of {@link #shouldTreatHiddenProducersAsRemoved}.
     */
    public boolean isPackageTreatedAsRemoved(final PackageManager packageManager, final String packageName) {
        // When the flag is true, a hidden package counts as removed because only installation is
        // checked. When it is false, a hidden package still counts as present.
        return !(shouldTreatHiddenProducersAsRemoved
                ? ProducerUtils.isPackageInstalled(packageManager, packageName)
                : ProducerUtils.isPackageInstalledOrHidden(packageManager, packageName));
    }

    /**
     * @return the installed producers which corresponds to the
     * value of {@link #shouldTreatHiddenProducersAsRemoved}.
     */
    public final Set<String> getInstalledProducers(final PackageManager packageManager) {
        // The same flag as in isPackageTreatedAsRemoved decides here whether hidden apps are
        // listed, so the two methods stay consistent.
        return shouldTreatHiddenProducersAsRemoved
                ? ProducerUtils.getInstalledProducers(packageManager)
                : ProducerUtils.getInstalledProducersIncludingHiddenApps(packageManager);
    }
}
