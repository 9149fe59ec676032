package com.amazon.firelauncher.tutorial;

import amazon.os.Build;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;

/**
 * <p>
 * A TutorialMode is a specific iteration of a Tutorial.
 * </p>
 * <p>
 * As an example, the Alexa tutorial has the modes ALEXA_PTT, ALEXA_WW, ALEXA_COMBO, ALEXA_SLWW
 * and ALEXA_SL_COMBO.
 * </p>
 * <p>
 * Just as a {@link Tutorial} may have many different {@code Page} instances
 * associated with it, a {@link TutorialMode}  may have many different {@code Page} instances
 * associated with it.  This provides flexibility to add/remove/re-order pages of a
 * {@link Tutorial} without affecting users that have already viewed (and perhaps
 * continued forward with) similar pages to which they may have already been exposed.
 * </p>
 */
public interface TutorialMode<T extends Page> {

    /**
     * User-facing tutorial may have several modes depending on the circumstances
     */
    enum Identifier {
        /**
         * Each metric string is passed explicitly and equals the constant's name. Renaming a
         * constant therefore does not change the reported metric value.
         */
        JIT_OTA("JIT_OTA"),
        JIT_NEW_USER("JIT_NEW_USER"),
        ALEXA_PTT("ALEXA_PTT"),
        ALEXA_WW("ALEXA_WW"),
        ALEXA_COMBO("ALEXA_COMBO"),
        ALEXA_SLWW("ALEXA_SLWW"),
        ALEXA_SL_COMBO("ALEXA_SL_COMBO"),
        DALI_TUTORIAL("DALI_TUTORIAL"),
        GESTURE_TUTORIAL("GESTURE_TUTORIAL"),
        BADGING_PERMISSION_TUTORIAL("BADGING_PERMISSION_TUTORIAL"),
        FYL_TUTORIAL("FYL_TUTORIAL");

        private final String metricIdentifier;

        Identifier(final String identifier) {
            metricIdentifier = identifier;
        }

        public String getMetricIdentifier() {
            return metricIdentifier;
        }
    }

    /**
     * @return Returns the identifier for the mode.
     */
    Identifier getModeIdentifier();

    /**
     * @return Returns the {@link TutorialPageSet} associated with the mode.
     */
    TutorialPageSet<T> getPages();

    /**
     * @return set completion variable
     */
    boolean isCompleted();

    /**
     * record completion for the set identifier
     */
    void recordCompleted();

    /**
     * Provider for determining if the Tutorial has been triggered externally
     */
    class ExternallyTriggeredTutorialSetting {
        private final static String TAG = FireLog.getTag(ExternallyTriggeredTutorialSetting.class);
        /**
         * Appears only in log text. The branch below is decided by comparing SDK_INT with
         * OMASQUATCH_SDK_VERSION.
         */
        private final static int VERSION_THRESHOLD = 7; // FOS integer version
        private final static int OMASQUATCH_SDK_VERSION = 28;
        private final SettingHolder<Integer> externallyTriggeredSetting;
        /**
         * Created on the first getInstance call; later calls ignore their context argument.
         */
        private static ExternallyTriggeredTutorialSetting instance;

        /**
         * Ensures a singleton
         *
         * @param context the context to use when building the setting holder
         */
        static ExternallyTriggeredTutorialSetting getInstance(final Context context) {
            if (instance == null) {
                instance = new ExternallyTriggeredTutorialSetting(context);
            }

            return instance;
        }

        /**
         * Prefer the {@link #getInstance(Context)} factory over directly instantiating this
         * class unless test code!
         *
         * @param context the context to use when building the setting holder
         */
        ExternallyTriggeredTutorialSetting(final Context context) {
            // Below this SDK level a StaticSettingHolder built with 1 is used. At or above it, the
            // secure setting "enable_launcher_tutorial" is read, with 0 passed as the third
            // argument.
            if (getSdkVersion() < OMASQUATCH_SDK_VERSION) {
                // 4 is the value of Log.INFO.
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "ExternallyTriggeredTutorialSetting() - FOS < " + VERSION_THRESHOLD);
                }

                externallyTriggeredSetting = new StaticSettingHolder<>(1);
            } else {
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "ExternallyTriggeredTutorialSetting() - FOS ≥ " + VERSION_THRESHOLD);
                }

                externallyTriggeredSetting = SecureSettingHolder.create(
                        context, "enable_launcher_tutorial", 0);
            }
        }

        /**
         * @return true if enabled and false otherwise
         */
        public boolean isEnabled() {
            // Any nonzero value counts as enabled.
            return externallyTriggeredSetting.getValue() != 0;
        }

        /**
         * Not final, so a subclass can override it to pick either branch in the constructor.
         */
        int getSdkVersion() {
            return Build.VERSION.SDK_INT;
        }
    }
}
