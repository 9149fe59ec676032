/*
 * Twelve plain constants; ordinal() follows declaration order, GENERAL being zero.
 */
package com.amazon.firelauncher.debugsettings;

public enum DebugSettingSection {
    GENERAL,
    BACKGROUNDS,
    IMAGES,
    TESTING,
    FOR_YOU,
    DALI,
    APPS_GRID,
    APPS_GRID_BACKGROUND,
    CARD_LIST_ANIMATION,
    CAROUSELS,
    LIBRARY_LOADING,
    WCAP
}
