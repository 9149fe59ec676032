package com.amazon.firelauncher.animation;

/**
 * Test hook that allows the launcher's animations to be disabled.
 */
public class AnimationDisableTestHook {
    /**
     * Static, so one flag serves the whole process; animations start enabled.
     */
    private static boolean animationsDisabled = false;

    public static void setAnimationsDisabled(boolean setDisabledAnimations) {
        animationsDisabled = setDisabledAnimations;
    }

    public static boolean areAnimationsDisabled() {
        return animationsDisabled;
    }
}
