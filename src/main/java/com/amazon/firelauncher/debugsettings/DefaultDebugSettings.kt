/*
 * Supplies a fixed set of debug values that never change at runtime: every getter returns a
 * literal, a library constant or a value computed from constants, and every loader or receiver
 * hook does nothing. No state is kept, so the methods may be called in any order and repeated
 * calls return equal results. Getters declared with get() re-run their expression on each read, so
 * parsing and conversion happen again every time.
 */
package com.amazon.firelauncher.debugsettings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import com.amazon.sics.SicsLogLevel
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Implementation of [DebugSettings]. All values from this class
 * are the default values.
 */
class DefaultDebugSettings : DebugSettings {
    /**
     * Does nothing because no setting is stored, so nothing depends on this having been called
     * first.
     */
    override fun loadAll(context: Context) {}

    /**
     * Returns a new reference to the shared immutable empty list on every read; adding to it
     * throws UnsupportedOperationException.
     */
    override val allDebugSettingData: Collection<DebugSetting> get() {
        return Collections.emptyList()
    }

    /**
     * Returns null for every name, which matches the empty collection above.
     */
    override fun getDebugSettingData(name: String): DebugSetting? {
        return null
    }

    /**
     * @return 1 minute, constant timeout value for library loading with no content received
     */
    override val libraryLoadingNoContentReceivedTimeoutMillis: Long get() {
        // TimeUnit converts 1 minute to 60,000 milliseconds.
        return TimeUnit.MINUTES.toMillis(1)
    }

    /**
     * @return 3 minutes, constant timeout value for library loading with content received
     */
    override val libraryLoadingContentReceivedTimeoutMillis: Long get() {
        // TimeUnit converts 3 minutes to 180,000 milliseconds.
        return TimeUnit.MINUTES.toMillis(3)
    }

    /**
     * Maps no intent to a setting, whatever its action or extras.
     */
    override fun fromBroadcastIntent(intent: Intent): DebugSetting? = null

    override fun registerBroadcastReceiver(
        context: Context,
        callback: BuildTypeBasedDebugSettings.BroadcastCallback
    ) {
        // No receiver is registered
    }

    override fun syncAppsGridDelay() = 0

    override fun syncAppsGrid() = true

    override fun useCustomBadgeTheme() = true

    override fun useCustomBadgeThemeInAppsGrid() = true

    override fun startUpSyncDelay() = 0

    override fun showTutorial() = false

    override fun shouldPrefetchImages() = true

    override val maxTabCards get() = -1 // No Limit

    override val maxFeatureRotatorCards get() = -1 // No Limit

    override val daliTabMinimumRequiredCards get() = 1

    override val daliFeatureRotatorMinimumRequiredCards get() = 3

    override fun shouldLoadAppsGrid() = true

    override fun forceProviderFailures() = false

    override val isFeatureRotatorEnabled get() = true

    override fun forceRefreshToFail() = false

    override fun shouldDisplayRefreshButton() = false

    override fun enableRoomDbTcpCards() = false

    override fun forceSearchCardsToFail() = false

    override fun forceSearchCardsToReturnEmptyList() = false

    override fun shouldDisplaySearchCardClearButton() = false

    override fun enableSearchTcpCards() = false

    override val isWeblabOverrideEnabled get() = false

    override val pfmOverride get() = ""

    override val retOverride get() = false

    override val corOverride get() = ""

    override val sicsLogLevel get() = SicsLogLevel.Warning

    override fun shouldLogMetrics() = false

    override val writeBehindLruSyncDelay get() = 1000

    override fun shouldIncreasePopulatedLibraryThreshold() = false

    override fun shouldUseCustomCarouselOverscrollColor() = false

    override val carouselOverscrollGlowRed get() = 85

    override val carouselOverscrollGlowGreen get() = 85

    override val carouselOverscrollGlowBlue get() = 85

    override val carouselOverscrollGlowAlpha get() = 255

    override val carouselSlopBaseAngle get() = 35f

    /**
     * This zone and the four adjustment limits below are all 0f, so 35f is the only nonzero slop
     * value.
     */
    override val carouselSlopVerticalAdjustmentZone get() = 0f

    override val carouselSlopHorizontalAdjustmentZone get() = 0f

    override val carouselSlopMaxHorizontalInwardAdjustment get() = 0f

    override val carouselSlopMaxHorizontalOutwardAdjustment get() = 0f

    override val carouselSlopMaxVerticalInwardAdjustment get() = 0f

    override val carouselSlopMaxVerticalOutwardAdjustment get() = 0f

    override val carouselOverscrollGlowOffset get() = 0

    override fun shouldUseAppsGridBackgroundOverrides() = false

    /**
     * Color.parseColor reads "#AARRGGBB" strings, so this is black with alpha 0x26, which is 38 of
     * 255; the string is parsed again on each read.
     */
    override val appsGridBackgroundScrimColor: Int get() = Color.parseColor("#26000000")

    /**
     * Returns 482 for every context; the context is not read.
     */
    override fun getAppsGridBackgroundGradientHeight(context: Context): Int = 482

    /**
     * The start color is opaque black and the end color below is the same black with alpha 0.
     */
    override val appsGridBackgroundGradientStartColor get() = Color.parseColor("#FF000000")

    override val appsGridBackgroundGradientEndColor get() = Color.parseColor("#00000000")

    /**
     * PorterDuff.Mode.valueOf needs the exact name of an enum constant and throws
     * IllegalArgumentException for any other string; the lookup runs on every read.
     */
    override val appsGridBackgroundComposeShaderMode get() =
        PorterDuff.Mode.valueOf(PorterDuffModes.OVERLAY)

    override val isTurboSuppressionEnabled get() = true

    override fun arcusSyncInterval() = 86400L

    override val inactiveTabPriority: Int get() = 2

    override val wcapBackgroundThreadPriority: Int get() = 19

    override val editorialCarouselFadingFactor: Int get() = 1

    override val editorialCarouselLeftTranslationDistance: Int get() = 100

    override val backgroundOffscreenLimitMultiplier: Int get() = 1

    override val downloadImageQuality: Int get() = 80

    /**
     * Both parallax axes use the same value, 4.0F.
     */
    override val backgroundVerticalParallax: Float get() = 4.0F
    override val backgroundHorizontalParallax: Float get() = 4.0F
    override val backgroundCrossfadeDuration: Long get() = 200

    override fun shouldShowCarouselDebugInfo(): Boolean = false

    override val carouselImageBuffer: Int get() = 3

    override val appsGridItemPressBoundaryThreshold: Float get() = .3f

    /**
     * The extra delay of 15500L is longer than the rotation period of 4500L.
     */
    override val heroShovelerExtraDelay: Long get() = 15500L
    override val heroShovelerRotationPeriod: Long get() = 4500L

    override val heroShovelerRotateWhenScrolledOff: Boolean get() = false

    /**
     * The never and always overscroll flags return opposite values, so both are never true at
     * once; auto rotation below is off.
     */
    override fun heroShovelerNeverTakeOverscroll(): Boolean = true
    override fun heroShovelerAlwaysTakeOverscroll(): Boolean = false
    override fun heroShovelerAutoRotateEnabled(): Boolean = false
}
