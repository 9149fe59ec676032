package com.amazon.firelauncher.ui

/** Base interface for tab UI section identification. */
sealed interface TabUiSection {
    /** Main content section of the tab. */
    object MainTabSection : TabUiSection

    /** Feature rotator section. */
    object FeatureRotatorSection : TabUiSection

    /** Filter card section. */
    object FilterCardSection : TabUiSection
}
