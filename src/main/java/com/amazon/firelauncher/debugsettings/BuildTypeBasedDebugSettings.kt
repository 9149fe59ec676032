package com.amazon.firelauncher.debugsettings

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff

import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firecard.utility.FireLog
import com.amazon.sics.SicsLogLevel

/**
 * Picks the DebugSettings implementation based on the build type:
 *
 * Non-release builds - ModifiableDebugSettings.
 *
 * Release - DefaultDebugSettings.
 */
class BuildTypeBasedDebugSettings private constructor(val settings: DebugSettings) : DebugSettings {
    /**
     * Holds the shared instance. The delegate is chosen from BuildConfig.BUILD_TYPE each time
     * getInstance runs.
     */
    companion object {
        /**
         * DebugSetting appends its name to this prefix to form its broadcast action, so "x" gives
         * "com.amazon.firelauncher.debugsettingchanged.x". Changing it changes every setting's
         * action.
         */
        const val BROADCAST_ACTION_PREFIX = "com.amazon.firelauncher.debugsettingchanged."
        private val TAG = FireLog.getTag(BuildTypeBasedDebugSettings::class.java)
        /**
         * Built from the private constructor, so getInstance is the only way outside this class to
         * obtain an instance.
         */
        private val singletonHolder = SingletonHolder(::BuildTypeBasedDebugSettings)
        @JvmStatic
        fun getInstance(): BuildTypeBasedDebugSettings {
            // Exact match on "release". Every other build type, including custom ones, gets
            // ModifiableDebugSettings.
            val debugSettings = if (BuildConfig.BUILD_TYPE == "release") {
                DefaultDebugSettings()
            } else {
                ModifiableDebugSettings()
            }
            // A new delegate is constructed on every call before it is passed to the holder, so
            // both settings constructors run each time.
            return singletonHolder.getInstance(debugSettings)
        }
    }

    /**
     * Passed unchanged to the delegate's registerBroadcastReceiver. onFailure carries the
     * exception together with the intent being handled.
     */
    interface BroadcastCallback {
        fun onSuccess(intent: Intent)
        fun onFailure(intent: Intent, e: Exception)
    }

    /**
     * Every member below forwards to settings. A member added to DebugSettings needs a matching
     * forwarding line here so callers see the chosen implementation's value.
     */
    override fun getCorOverride(): String = settings.getCorOverride()
    override fun getPfmOverride(): String = settings.getPfmOverride()
    override fun getRetOverride(): Boolean = settings.getRetOverride()
    override fun isWeblabOverrideEnabled(): Boolean = settings.isWeblabOverrideEnabled()
    override fun shouldLogMetrics(): Boolean = settings.shouldLogMetrics()
    override fun shouldIncreasePopulatedLibraryThreshold(): Boolean = settings.shouldIncreasePopulatedLibraryThreshold()
    override fun showTutorial(): Boolean = settings.showTutorial()
    override fun getBackgroundVerticalParallax(): Float = settings.getBackgroundVerticalParallax()
    override fun getBackgroundHorizontalParallax(): Float = settings.getBackgroundHorizontalParallax()
    override fun getBackgroundCrossfadeDuration(): Long = settings.getBackgroundCrossfadeDuration()
    override fun getDownloadImageQuality(): Int = settings.getDownloadImageQuality()
    override fun isTurboSuppressionEnabled(): Boolean = settings.isTurboSuppressionEnabled()
    override fun shouldPrefetchImages(): Boolean = settings.shouldPrefetchImages()
    override fun getDaliTabMinimumRequiredCards(): Int = settings.getDaliTabMinimumRequiredCards()
    override fun getDaliFeatureRotatorMinimumRequiredCards(): Int = settings.getDaliFeatureRotatorMinimumRequiredCards()
    override fun shouldDisplayRefreshButton(): Boolean = settings.shouldDisplayRefreshButton()
    override fun enableRoomDbTcpCards(): Boolean = settings.enableRoomDbTcpCards()
    override fun getSicsLogLevel(): SicsLogLevel = settings.getSicsLogLevel()
    override fun useCustomBadgeTheme(): Boolean = settings.useCustomBadgeTheme()
    override fun useCustomBadgeThemeInAppsGrid(): Boolean = settings.useCustomBadgeThemeInAppsGrid()
    override fun getWriteBehindLruSyncDelay(): Int = settings.getWriteBehindLruSyncDelay()
    override fun syncAppsGrid(): Boolean = settings.syncAppsGrid()
    override fun syncAppsGridDelay(): Int = settings.syncAppsGridDelay()
    override fun shouldLoadAppsGrid(): Boolean = settings.shouldLoadAppsGrid()
    override fun arcusSyncInterval(): Long = settings.arcusSyncInterval()
    override fun getHeroShovelerRotationPeriod(): Long = settings.getHeroShovelerRotationPeriod()
    override fun getHeroShovelerExtraDelay(): Long = settings.getHeroShovelerExtraDelay()
    override fun getHeroShovelerRotateWhenScrolledOff(): Boolean = settings.getHeroShovelerRotateWhenScrolledOff()
    override fun heroShovelerAutoRotateEnabled(): Boolean = settings.heroShovelerAutoRotateEnabled()
    override fun isFeatureRotatorEnabled(): Boolean = settings.isFeatureRotatorEnabled()
    override fun heroShovelerAlwaysTakeOverscroll(): Boolean = settings.heroShovelerAlwaysTakeOverscroll()
    override fun heroShovelerNeverTakeOverscroll(): Boolean = settings.heroShovelerNeverTakeOverscroll()
    override fun getBackgroundOffscreenLimitMultiplier(): Int = settings.getBackgroundOffscreenLimitMultiplier()
    override fun startUpSyncDelay(): Int = settings.startUpSyncDelay()
    override fun shouldShowCarouselDebugInfo(): Boolean = settings.shouldShowCarouselDebugInfo()
    override fun getCarouselImageBuffer(): Int = settings.getCarouselImageBuffer()
    override fun getCarouselSlopBaseAngle(): Float = settings.getCarouselSlopBaseAngle()
    override fun getCarouselSlopHorizontalAdjustmentZone(): Float = settings.getCarouselSlopHorizontalAdjustmentZone()
    override fun getCarouselSlopVerticalAdjustmentZone(): Float = settings.getCarouselSlopVerticalAdjustmentZone()
    override fun getCarouselSlopMaxHorizontalInwardAdjustment(): Float = settings.getCarouselSlopMaxHorizontalInwardAdjustment()
    override fun getCarouselSlopMaxHorizontalOutwardAdjustment(): Float = settings.getCarouselSlopMaxHorizontalOutwardAdjustment()
    override fun getCarouselSlopMaxVerticalInwardAdjustment(): Float = settings.getCarouselSlopMaxVerticalInwardAdjustment()
    override fun getCarouselSlopMaxVerticalOutwardAdjustment(): Float = settings.getCarouselSlopMaxVerticalOutwardAdjustment()
    override fun shouldUseCustomCarouselOverscrollColor(): Boolean = settings.shouldUseCustomCarouselOverscrollColor()
    /**
     * The glow color is exposed as four separate Int components, one getter each for alpha, red,
     * green and blue.
     */
    override fun getCarouselOverscrollGlowAlpha(): Int = settings.getCarouselOverscrollGlowAlpha()
    override fun getCarouselOverscrollGlowRed(): Int = settings.getCarouselOverscrollGlowRed()
    override fun getCarouselOverscrollGlowGreen(): Int = settings.getCarouselOverscrollGlowGreen()
    override fun getCarouselOverscrollGlowBlue(): Int = settings.getCarouselOverscrollGlowBlue()
    override fun getCarouselOverscrollGlowOffset(): Int = settings.getCarouselOverscrollGlowOffset()
    override fun getEditorialCarouselFadingFactor(): Int = settings.getEditorialCarouselFadingFactor()
    override fun getEditorialCarouselLeftTranslationDistance(): Int = settings.getEditorialCarouselLeftTranslationDistance()
    override fun shouldUseAppsGridBackgroundOverrides(): Boolean = settings.shouldUseAppsGridBackgroundOverrides()
    override fun getAppsGridBackgroundScrimColor(): Int = settings.getAppsGridBackgroundScrimColor()
    override fun getAppsGridBackgroundGradientStartColor(): Int = settings.getAppsGridBackgroundGradientStartColor()
    override fun getAppsGridBackgroundGradientEndColor(): Int = settings.getAppsGridBackgroundGradientEndColor()
    override fun getAppsGridBackgroundGradientHeight(context: Context): Int = settings.getAppsGridBackgroundGradientHeight(context)
    override fun getAppsGridItemPressBoundaryThreshold(): Float = settings.getAppsGridItemPressBoundaryThreshold()
    override fun getAppsGridBackgroundComposeShaderMode(): PorterDuff.Mode = settings.getAppsGridBackgroundComposeShaderMode()
    /**
     * These two return types are inferred from the delegate, so changing them in DebugSettings
     * changes these signatures as well.
     */
    override fun getLibraryLoadingNoContentReceivedTimeoutMillis() = settings.getLibraryLoadingNoContentReceivedTimeoutMillis()
    override fun getLibraryLoadingContentReceivedTimeoutMillis() = settings.getLibraryLoadingContentReceivedTimeoutMillis()
    override fun getWcapBackgroundThreadPriority(): Int = settings.getWcapBackgroundThreadPriority()
    override fun getInactiveTabPriority(): Int = settings.getInactiveTabPriority()
    override fun forceRefreshToFail(): Boolean = settings.forceRefreshToFail()
    override fun shouldDisplaySearchCardClearButton(): Boolean = settings.shouldDisplaySearchCardClearButton()
    override fun enableSearchTcpCards(): Boolean = settings.enableSearchTcpCards()
    override fun forceSearchCardsToFail(): Boolean = settings.forceSearchCardsToFail()
    override fun forceSearchCardsToReturnEmptyList(): Boolean = settings.forceSearchCardsToReturnEmptyList()
    override fun getMaxFeatureRotatorCards(): Int = settings.getMaxFeatureRotatorCards()
    override fun getMaxTabCards(): Int = settings.getMaxTabCards()
    override fun forceProviderFailures(): Boolean = settings.forceProviderFailures()

    /**
     * Loading, intent parsing and receiver registration are delegated too. This wrapper keeps no
     * state besides settings.
     */
    override fun loadAll(context: Context) = settings.loadAll(context)
    override fun fromBroadcastIntent(intent: Intent): DebugSetting = settings.fromBroadcastIntent(intent)
    override fun registerBroadcastReceiver(context: Context, callback: BroadcastCallback) = settings.registerBroadcastReceiver(context,
        callback)

    /**
     * The result is nullable, so callers must handle a null for the given name.
     */
    override fun getDebugSettingData(name: String): DebugSetting? = settings.getDebugSettingData(name)
    override fun getAllDebugSettingData(): Collection<DebugSetting> = settings.getAllDebugSettingData()
}
