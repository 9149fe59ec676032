package com.amazon.firecard.alexastateclient.debugsettings;

import java.util.Locale;

/**
 * Alexa settings that can be mocked out/set to a specific state for testing.
 */
public final class MockAlexaSettings {
    /**
     * Fallback that getLocale returns whenever no mock locale is set, including after
     * clearMockSettings.
     */
    private static final Locale DEFAULT_LOCALE = new Locale("en", "US");

    /**
     * Static state is shared by every caller in the process, so one test's values stay visible to
     * later tests until they are set again or cleared. Every flag starts false and the locale
     * starts unset.
     */
    private static boolean isAlexaEnabled = false;
    private static boolean isAlexaSupported = false;
    private static boolean isWakeWordEnabled = false;
    private static boolean isWakeWordSupported = false;
    private static boolean isScreenlitWakewordSupported = false;
    private static Locale mockLocale = null;

    /** Disabled explicit constructor. */
    private MockAlexaSettings() { }

    /**
     * Called to set whether or not Alexa is enabled for a test.
     * @param newValue true if Alexa should be possible to return as enabled, otherwise false.
     */
    public static void setIsAlexaEnabled(boolean newValue) {
        isAlexaEnabled = newValue;
    }

    /**
     * Called to set whether or not Alexa is supported for a test.
     * @param newValue true if Alexa should be possible to return as supported, otherwise false.
     */
    public static void setIsAlexaSupported(boolean newValue) {
        isAlexaSupported = newValue;
    }

    /**
     * Called to set whether or not Wake word is enabled for a test.
     * @param newValue true if Wake word  should be possible to return as enabled, otherwise false.
     */
    public static void setIsWakeWordEnabled(boolean newValue) {
        isWakeWordEnabled = newValue;
    }

    /**
     * Called to set whether or not Wake word  is supported for a test.
     * @param newValue true if Wake word  should be possible to return as supported, otherwise false.
     */
    public static void setIsWakeWordSupported(boolean newValue) {
        isWakeWordSupported = newValue;
    }

    /**
     * Called to set whether or not Screenlit wake word  is supported for a test.
     * @param newValue true if Screenlit wake word should be possible to return as supported, otherwise false.
     */
    public static void setIsScreenlitWakewordSupported(boolean newValue) {
        isScreenlitWakewordSupported = newValue;
    }

    /**
     * Called to set the locale that should be returned for a test.
     * @param newLocale the locale that should be set.
     */
    public static void setMockLocale(Locale newLocale) {
        // Passing null is allowed; getLocale then returns DEFAULT_LOCALE.
        mockLocale = newLocale;
    }

    /**
     * Called to get if Alexa is supported.
     * @return true if Alexa is supported, otherwise false.
     */
    public static boolean isAlexaSupported() {
        return isAlexaSupported;
    }

    /**
     * Called to get if Wake word  is supported.
     * @return true if Wake word  is supported, otherwise false.
     */
    public static boolean isWakeWordSupported() {
        return isWakeWordSupported;
    }

    /**
     * Called to get if Screenlit wake word is supported.
     * @return true if Screenlit wake word is supported, otherwise false.
     */
    public static boolean isScreenlitWakewordSupported() {
        return isScreenlitWakewordSupported;
    }

    /**
     * Called to get if Alexa is enabled.
     * @return the Boolean value for if Alexa is enabled or not.
     */
    public static Boolean isAlexaEnabled() {
        // Autoboxed from a primitive field, so the result is never null.
        return isAlexaEnabled;
    }

    /**
     * Called to get if Wake word  is enabled.
     * @return the Boolean value for if Wake word  is enabled or not.
     */
    public static Boolean isWakeWordEnabled() {
        return isWakeWordEnabled;
    }
    /**
     * Called to get the locale to be used for testing.
     * @return the Locale to use for testing
     */
    public static Locale getLocale() {
        // The default is en_US, for example, until setMockLocale is given a non-null value.
        return mockLocale == null ? DEFAULT_LOCALE : mockLocale;
    }

    /** Called to clear mocked settings that are subject to change. */
    public static void clearMockSettings() {
        isAlexaEnabled = false;
        isAlexaSupported = false;
        isWakeWordEnabled = false;
        isWakeWordSupported = false;
        isScreenlitWakewordSupported = false;
        // A null locale makes getLocale fall back to en_US again.
        mockLocale = null;
    }
}
