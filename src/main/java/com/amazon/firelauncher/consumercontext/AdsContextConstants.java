/*
 * Holds the string constants for the ads consumer context. They cover the metric name and reason
 * values recorded when the DTCP global setting is missing, the component whose enabled state is
 * checked in that case, and the attribute keys under which AdsContextProvider stores its values.
 */
package com.amazon.firelauncher.consumercontext;

public class AdsContextConstants {

    public static final String METRIC_DTCP_SETTING_NOT_FOUND = "DtcpSettingNotFound";

    // KSO component whose enabled state is the fallback when the DTCP setting is missing
    public static final String KSO_PACKAGE = "com.amazon.kindle.kso";
    public static final String KSO_ACTIVITY = "com.amazon.kindle.kso.launch.OS5LaunchActivity";

    // Possible reason category values for METRIC_DTCP_SETTING_NOT_FOUND
    public static final String KSO_APP_ENABLED = "KsoPackageEnabled";
    public static final String KSO_APP_DISABLED = "KsoPackageDisabled";

    private AdsContextConstants() { }

    /**
     * Keys of the attribute map. Each key except isKetDevice is also the key passed to
     * notifyListeners when its value changes; isKetDevice is only set during initialization.
     */
    public static final class AttributeKeys {
        public static final String ADVERTISING_ID = "advertisingId";
        public static final String OPT_OUT = "optOut";
        public static final String RECOMMENDATIONS_ENABLED = "recommendationsEnabled";
        public static final String IS_DTCP_ENABLED = "isDtcpEnabled";
        public static final String MATURE_CONTEXT_RESTRICTED = "matureContentRestricted";
        public static final String BLOCKED_CONTENT_TYPES = "blockedContentTypes";
        public static final String IS_KET_DEVICE = "isKetDevice";
        public static final String SIS_ID = "sisId";

        private AttributeKeys() { }
    }
}
