/*
 * Picks DefaultDebugSettings when the build type is exactly "release" and ModifiableDebugSettings
 * for any other build type, then passes that choice to a singleton holder that wraps it in this
 * class. Every DebugSettings member, including the loader, the broadcast hooks and the setting
 * lookups, forwards straight to the wrapped settings, so callers use one type whatever the build.
 * The broadcast prefix defined here is also what DebugSetting puts in front of each setting name
 * to form its action.
 */
package com.amazon.firelauncher.debugsettings

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff

import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firelauncher.BuildConfig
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
     * The constructor is private, so instances are only obtained through getInstance and the
     * holder below.
     */
    companion object {
        /**
         * DebugSetting appends the setting name to this prefix to form its broadcast action. For
         * example, a setting named maxTabCards gets the action
         * "com.amazon.firelauncher.debugsettingchanged.maxTabCards".
         */
        const val BROADCAST_ACTION_PREFIX = "com.amazon.firelauncher.debugsettingchanged."
        private val TAG = FireLog.getTag(BuildTypeBasedDebugSettings::class.java)
        /**
         * The holder receives a reference to the private constructor, so it can wrap whatever
         * DebugSettings getInstance passes in.
         */
        private val singletonHolder = SingletonHolder(::BuildTypeBasedDebugSettings)
        @JvmStatic
        fun getInstance(): BuildTypeBasedDebugSettings {
            // This is an exact string comparison. A build type of "debug", or any custom type
            // name, falls through to ModifiableDebugSettings.
            val debugSettings = if (BuildConfig.BUILD_TYPE == "release") {
                DefaultDebugSettings()
            } else {
                ModifiableDebugSettings()
            }
            // A new candidate settings object is built on every call before it is handed to the
            // holder, so both implementations' constructors run here each time.
            return singletonHolder.getInstance(debugSettings)
        }
    }

    /**
     * This callback is passed unchanged through registerBroadcastReceiver to the wrapped settings.
     * The failure variant receives the Exception together with the Intent.
     */
    interface BroadcastCallback {
        fun onSuccess(intent: Intent)
        fun onFailure(intent: Intent, e: Exception)
    }

    /**
     * Each member below uses a get() or a function body, so every access calls into settings again
     * and nothing is cached here. Values that change inside the wrapped settings therefore show up
     * on the next read.
     */
    override val corOverride: String get() = settings.corOverride
    override val pfmOverride: String get() = settings.pfmOverride
    override val retOverride: Boolean get() = settings.retOverride
    override val isWeblabOverrideEnabled: Boolean get() = settings.isWeblabOverrideEnabled
    override fun shouldLogMetrics(): Boolean = settings.shouldLogMetrics()
    override fun shouldIncreasePopulatedLibraryThreshold(): Boolean = settings.shouldIncreasePopulatedLibraryThreshold()
    override fun showTutorial(): Boolean = settings.showTutorial()
    override val backgroundVerticalParallax: Float get() = settings.backgroundVerticalParallax
    override val backgroundHorizontalParallax: Float get() = settings.backgroundHorizontalParallax
    override val backgroundCrossfadeDuration: Long get() = settings.backgroundCrossfadeDuration
    override val downloadImageQuality: Int get() = settings.downloadImageQuality
    override val isTurboSuppressionEnabled: Boolean get() = settings.isTurboSuppressionEnabled
    override fun shouldPrefetchImages(): Boolean = settings.shouldPrefetchImages()
    override val daliTabMinimumRequiredCards: Int get() = settings.daliTabMinimumRequiredCards
    override val daliFeatureRotatorMinimumRequiredCards: Int get() = settings.daliFeatureRotatorMinimumRequiredCards
    override fun shouldDisplayRefreshButton(): Boolean = settings.shouldDisplayRefreshButton()
    override fun enableRoomDbTcpCards(): Boolean = settings.enableRoomDbTcpCards()
    override val sicsLogLevel: SicsLogLevel get() = settings.sicsLogLevel
    override fun useCustomBadgeTheme(): Boolean = settings.useCustomBadgeTheme()
    override fun useCustomBadgeThemeInAppsGrid(): Boolean = settings.useCustomBadgeThemeInAppsGrid()
    override val writeBehindLruSyncDelay: Int get() = settings.writeBehindLruSyncDelay
    override fun syncAppsGrid(): Boolean = settings.syncAppsGrid()
    override fun syncAppsGridDelay(): Int = settings.syncAppsGridDelay()
    override fun shouldLoadAppsGrid(): Boolean = settings.shouldLoadAppsGrid()
    override fun arcusSyncInterval(): Long = settings.arcusSyncInterval()
    override val heroShovelerRotationPeriod: Long get() = settings.heroShovelerRotationPeriod
    override val heroShovelerExtraDelay: Long get() = settings.heroShovelerExtraDelay
    override val heroShovelerRotateWhenScrolledOff: Boolean get() = settings.heroShovelerRotateWhenScrolledOff
    override fun heroShovelerAutoRotateEnabled(): Boolean = settings.heroShovelerAutoRotateEnabled()
    override val isFeatureRotatorEnabled: Boolean get() = settings.isFeatureRotatorEnabled
    override fun heroShovelerAlwaysTakeOverscroll(): Boolean = settings.heroShovelerAlwaysTakeOverscroll()
    override fun heroShovelerNeverTakeOverscroll(): Boolean = settings.heroShovelerNeverTakeOverscroll()
    override val backgroundOffscreenLimitMultiplier: Int get() = settings.backgroundOffscreenLimitMultiplier
    override fun startUpSyncDelay(): Int = settings.startUpSyncDelay()
    override fun shouldShowCarouselDebugInfo(): Boolean = settings.shouldShowCarouselDebugInfo()
    override val carouselImageBuffer: Int get() = settings.carouselImageBuffer
    override val carouselSlopBaseAngle: Float get() = settings.carouselSlopBaseAngle
    override val carouselSlopHorizontalAdjustmentZone: Float get() = settings.carouselSlopHorizontalAdjustmentZone
    override val carouselSlopVerticalAdjustmentZone: Float get() = settings.carouselSlopVerticalAdjustmentZone
    override val carouselSlopMaxHorizontalInwardAdjustment: Float get() = settings.carouselSlopMaxHorizontalInwardAdjustment
    override val carouselSlopMaxHorizontalOutwardAdjustment: Float get() = settings.carouselSlopMaxHorizontalOutwardAdjustment
    override val carouselSlopMaxVerticalInwardAdjustment: Float get() = settings.carouselSlopMaxVerticalInwardAdjustment
    override val carouselSlopMaxVerticalOutwardAdjustment: Float get() = settings.carouselSlopMaxVerticalOutwardAdjustment
    override fun shouldUseCustomCarouselOverscrollColor(): Boolean = settings.shouldUseCustomCarouselOverscrollColor()
    override val carouselOverscrollGlowAlpha: Int get() = settings.carouselOverscrollGlowAlpha
    override val carouselOverscrollGlowRed: Int get() = settings.carouselOverscrollGlowRed
    override val carouselOverscrollGlowGreen: Int get() = settings.carouselOverscrollGlowGreen
    override val carouselOverscrollGlowBlue: Int get() = settings.carouselOverscrollGlowBlue
    override val carouselOverscrollGlowOffset: Int get() = settings.carouselOverscrollGlowOffset
    override val editorialCarouselFadingFactor: Int get() = settings.editorialCarouselFadingFactor
    override val editorialCarouselLeftTranslationDistance: Int get() = settings.editorialCarouselLeftTranslationDistance
    override fun shouldUseAppsGridBackgroundOverrides(): Boolean = settings.shouldUseAppsGridBackgroundOverrides()
    override val appsGridBackgroundScrimColor: Int get() = settings.appsGridBackgroundScrimColor
    override val appsGridBackgroundGradientStartColor: Int get() = settings.appsGridBackgroundGradientStartColor
    override val appsGridBackgroundGradientEndColor: Int get() = settings.appsGridBackgroundGradientEndColor
    override fun getAppsGridBackgroundGradientHeight(context: Context): Int = settings.getAppsGridBackgroundGradientHeight(context)
    override val appsGridItemPressBoundaryThreshold: Float get() = settings.appsGridItemPressBoundaryThreshold
    override val appsGridBackgroundComposeShaderMode: PorterDuff.Mode get() = settings.appsGridBackgroundComposeShaderMode
    /**
     * These two declare no type, so their types are inferred from the matching getters of the
     * wrapped settings.
     */
    override val libraryLoadingNoContentReceivedTimeoutMillis get() = settings.libraryLoadingNoContentReceivedTimeoutMillis
    override val libraryLoadingContentReceivedTimeoutMillis get() = settings.libraryLoadingContentReceivedTimeoutMillis
    override val wcapBackgroundThreadPriority: Int get() = settings.wcapBackgroundThreadPriority
    override val inactiveTabPriority: Int get() = settings.inactiveTabPriority
    override fun forceRefreshToFail(): Boolean = settings.forceRefreshToFail()
    override fun shouldDisplaySearchCardClearButton(): Boolean = settings.shouldDisplaySearchCardClearButton()
    override fun enableSearchTcpCards(): Boolean = settings.enableSearchTcpCards()
    override fun forceSearchCardsToFail(): Boolean = settings.forceSearchCardsToFail()
    override fun forceSearchCardsToReturnEmptyList(): Boolean = settings.forceSearchCardsToReturnEmptyList()
    override val maxFeatureRotatorCards: Int get() = settings.maxFeatureRotatorCards
    override val maxTabCards: Int get() = settings.maxTabCards
    override fun forceProviderFailures(): Boolean = settings.forceProviderFailures()

    /**
     * Loading, intent parsing and receiver registration are all handled by the wrapped
     * implementation. This class adds no state of its own.
     */
    override fun loadAll(context: Context) = settings.loadAll(context)
    /**
     * A null result from the wrapped settings is returned unchanged to the caller.
     */
    override fun fromBroadcastIntent(intent: Intent): DebugSetting? = settings.fromBroadcastIntent(intent)
    override fun registerBroadcastReceiver(context: Context, callback: BroadcastCallback) = settings.registerBroadcastReceiver(context,
        callback)

    /**
     * Lookup by name and the full collection both come from the wrapped settings.
     */
    override fun getDebugSettingData(name: String): DebugSetting? = settings.getDebugSettingData(name)
    override val allDebugSettingData: Collection<DebugSetting> get() = settings.allDebugSettingData
}
