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
     * Nothing is loaded, so every getter below always returns the same constant.
     */
    override fun loadAll(context: Context) {}

    override fun getAllDebugSettingData(): Collection<DebugSetting> {
        return Collections.emptyList()
    }

    /**
     * Any name yields null, matching the empty collection from getAllDebugSettingData.
     */
    override fun getDebugSettingData(name: String): DebugSetting? {
        return null
    }

    /**
     * @return 1 minute, constant timeout value for library loading with no content received
     */
    override fun getLibraryLoadingNoContentReceivedTimeoutMillis(): Long {
        // TimeUnit converts 1 minute to 60,000 ms.
        return TimeUnit.MINUTES.toMillis(1)
    }

    /**
     * @return 3 minutes, constant timeout value for library loading with content received
     */
    override fun getLibraryLoadingContentReceivedTimeoutMillis(): Long {
        // 3 minutes converts to 180,000 ms.
        return TimeUnit.MINUTES.toMillis(3)
    }

    /**
     * Every intent maps to null, so broadcasts never change a setting here.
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

    override fun getMaxTabCards() = -1 // No Limit

    override fun getMaxFeatureRotatorCards() = -1 // No Limit

    override fun getDaliTabMinimumRequiredCards() = 1

    override fun getDaliFeatureRotatorMinimumRequiredCards() = 3

    override fun shouldLoadAppsGrid() = true

    override fun forceProviderFailures() = false

    override fun isFeatureRotatorEnabled() = true

    override fun forceRefreshToFail() = false

    override fun shouldDisplayRefreshButton() = false

    override fun enableRoomDbTcpCards() = false

    override fun forceSearchCardsToFail() = false

    override fun forceSearchCardsToReturnEmptyList() = false

    override fun shouldDisplaySearchCardClearButton() = false

    override fun enableSearchTcpCards() = false

    override fun isWeblabOverrideEnabled() = false

    override fun getPfmOverride() = ""

    override fun getRetOverride() = false

    override fun getCorOverride() = ""

    override fun getSicsLogLevel() = SicsLogLevel.Warning

    override fun shouldLogMetrics() = false

    override fun getWriteBehindLruSyncDelay() = 1000

    override fun shouldIncreasePopulatedLibraryThreshold() = false

    override fun shouldUseCustomCarouselOverscrollColor() = false

    /**
     * Each channel is in 0..255; 85 for red, green and blue with alpha 255 gives an opaque dark
     * grey.
     */
    override fun getCarouselOverscrollGlowRed() = 85

    override fun getCarouselOverscrollGlowGreen() = 85

    override fun getCarouselOverscrollGlowBlue() = 85

    override fun getCarouselOverscrollGlowAlpha() = 255

    override fun getCarouselSlopBaseAngle() = 35f

    override fun getCarouselSlopVerticalAdjustmentZone() = 0f

    override fun getCarouselSlopHorizontalAdjustmentZone() = 0f

    override fun getCarouselSlopMaxHorizontalInwardAdjustment() = 0f

    override fun getCarouselSlopMaxHorizontalOutwardAdjustment() = 0f

    override fun getCarouselSlopMaxVerticalInwardAdjustment() = 0f

    override fun getCarouselSlopMaxVerticalOutwardAdjustment() = 0f

    override fun getCarouselOverscrollGlowOffset() = 0

    override fun shouldUseAppsGridBackgroundOverrides() = false

    /**
     * Color.parseColor reads #AARRGGBB, so alpha 0x26 (38 of 255) gives black at about 15%
     * opacity.
     */
    override fun getAppsGridBackgroundScrimColor(): Int = Color.parseColor("#26000000")

    /**
     * Fixed value; the context is ignored, so it does not change with screen density.
     */
    override fun getAppsGridBackgroundGradientHeight(context: Context): Int = 482

    /**
     * Opaque black start and fully transparent black end (next getter) make the gradient fade out
     * to nothing.
     */
    override fun getAppsGridBackgroundGradientStartColor() = Color.parseColor("#FF000000")

    override fun getAppsGridBackgroundGradientEndColor() = Color.parseColor("#00000000")

    /**
     * valueOf throws IllegalArgumentException unless PorterDuffModes.OVERLAY exactly matches a
     * PorterDuff.Mode constant name, so that string must stay in step with the enum.
     */
    override fun getAppsGridBackgroundComposeShaderMode() =
        PorterDuff.Mode.valueOf(PorterDuffModes.OVERLAY)

    override fun isTurboSuppressionEnabled() = true

    override fun arcusSyncInterval() = 86400L

    override fun getInactiveTabPriority(): Int = 2

    override fun getWcapBackgroundThreadPriority(): Int = 19

    override fun getEditorialCarouselFadingFactor(): Int = 1

    override fun getEditorialCarouselLeftTranslationDistance(): Int = 100

    override fun getBackgroundOffscreenLimitMultiplier(): Int = 1

    override fun getDownloadImageQuality(): Int = 80

    override fun getBackgroundVerticalParallax(): Float = 4.0F
    override fun getBackgroundHorizontalParallax(): Float = 4.0F
    override fun getBackgroundCrossfadeDuration(): Long = 200

    override fun shouldShowCarouselDebugInfo(): Boolean = false

    override fun getCarouselImageBuffer(): Int = 3

    override fun getAppsGridItemPressBoundaryThreshold(): Float = .3f

    override fun getHeroShovelerExtraDelay(): Long = 15500L
    override fun getHeroShovelerRotationPeriod(): Long = 4500L

    override fun getHeroShovelerRotateWhenScrolledOff(): Boolean = false

    /**
     * With these defaults the "never" flag is true and the "always" flag is false, so the two
     * never conflict.
     */
    override fun heroShovelerNeverTakeOverscroll(): Boolean = true
    override fun heroShovelerAlwaysTakeOverscroll(): Boolean = false
    override fun heroShovelerAutoRotateEnabled(): Boolean = false
}
