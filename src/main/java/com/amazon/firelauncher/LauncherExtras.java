package com.amazon.firelauncher;

/**
 * Extras used in Launcher intents.
 */
public final class LauncherExtras {

    /**
     * Intent extra keys. Most carry the package prefix, but the weblab keys below are bare
     * strings.
     */
    public static final String ACTION_START_TIME = "com.amazon.firelauncher.ACTION_START_TIME";

    public static final String FROM_LAUNCHER = "com.amazon.firelauncher.FROM_LAUNCHER";

    public static final String TAB_SETTINGS = "com.amazon.firelauncher.extra.TAB_SETTINGS";

    /**
     * Extra to store a weblab ID in an intent.
     */
    public static final String WEBLAB_ID = "weblab_id";

    /**
     * Extra to store a weblab treatment in an intent.
     */
    public static final String WEBLAB_TREATMENT = "weblab_treatment";

    private LauncherExtras() {
    }
}
