/*
 * Holds the intent action strings broadcast or handled by the launcher, plus the class and package
 * that name the demo mode dialog.
 */
package com.amazon.firelauncher;

public final class LauncherActions {

    public static final String APP_RECENCY_REBUILD = "com.amazon.firelauncher.APP_RECENCY_REBUILD";

    /** Demo mode dialog class name & package */
    public static final String DEMO_MODE_DIALOG_CLASS_NAME = "com.amazon.firelauncher.DemoModeDialog";
    public static final String DEMO_MODE_DIALOG_PKG_NAME = "com.amazon.firelauncher";

    public static final String TAB_SETTINGS_CHANGED = "com.amazon.firelauncher.action.TAB_SETTINGS_CHANGED";

    public static final String FOR_YOU_CHANNEL_VISIBLE = "com.amazon.firelauncher.action.FOR_YOU_CHANNEL_VISIBLE";

    public static final String FIRST_RECENCY_UPDATE = "com.amazon.firelauncher.action.FIRST_RECENCY_UPDATE";

    /**
     * The private constructor stops anyone from creating an instance, so the class is only a
     * holder for constants.
     */
    private LauncherActions() {}
}
