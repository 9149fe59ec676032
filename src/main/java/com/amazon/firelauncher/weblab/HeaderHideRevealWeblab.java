/*
 * Wraps one gated weblab that defaults to C and has two treatments. It reports the feature as
 * enabled whenever the current treatment is anything other than control, recording a trigger on
 * each check.
 */
package com.amazon.firelauncher.weblab;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;

public class HeaderHideRevealWeblab {

    /**
     * Lazily created without synchronization. The controller passed on the first call is kept, and
     * the arguments of later calls are ignored.
     */
    private static HeaderHideRevealWeblab headerHideRevealStateInstance;

    private static final String TAG = FireLog.getTag(HeaderHideRevealWeblab.class);
    private static final Weblab PROD_WEBLAB =
            SimpleWeblab.builder("FIRELAUNCHER_518293")
                    .withGate("FIRELAUNCHER_518380")
                    .withDefaultTreatment(Weblab.Treatment.C)
                    .withTreatmentCount(2).build();

    public static final Weblab ACTIVE_WEBLAB = PROD_WEBLAB;

    private final WeblabController weblabController;

    public static HeaderHideRevealWeblab getInstance(final WeblabController weblabControllernew) {
        if (headerHideRevealStateInstance == null) {
            headerHideRevealStateInstance = new HeaderHideRevealWeblab(weblabControllernew);
        }
        return headerHideRevealStateInstance;
    }

    HeaderHideRevealWeblab(final WeblabController weblabController) {
        this.weblabController = weblabController;
    }

    private Weblab.Treatment getCurrentTreatment() {
        final Weblab.Treatment treatment = weblabController.getTreatmentAndRecordTrigger(ACTIVE_WEBLAB);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Current Treatment:" + treatment);
        }
        return treatment;
    }

    public boolean isTreatmentEnabled() {
        final Weblab.Treatment theTreatment = getCurrentTreatment();
        // Returns true for every treatment except C, including treatments beyond the declared two.
        return Weblab.Treatment.C.equals(theTreatment) ? false : true;
    }
}
