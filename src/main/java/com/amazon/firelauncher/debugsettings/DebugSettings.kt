/*
 * Declares the contract for reading debug-tunable values such as colours, timings, card limits,
 * thread priorities, feature toggles and forced-failure switches as typed members. Besides these
 * getters it has entry points that take a Context or an Intent: loadAll, fromBroadcastIntent,
 * which yields a DebugSetting, and registerBroadcastReceiver. getDebugSettingData and
 * allDebugSettingData expose settings as DebugSetting objects, one by name or all together. The
 * callback type for registerBroadcastReceiver is nested in BuildTypeBasedDebugSettings, so this
 * interface depends on that class.
 */
package com.amazon.firelauncher.debugsettings

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import com.amazon.sics.SicsLogLevel

/**
 * A val in an interface is only a getter, just as each fun is a call. An implementation may
 * therefore compute any member afresh on every read, and two reads need not match.
 */
interface DebugSettings {
    val sicsLogLevel: SicsLogLevel
    fun shouldShowCarouselDebugInfo(): Boolean
    fun useCustomBadgeTheme(): Boolean
    fun shouldUseAppsGridBackgroundOverrides(): Boolean
    val appsGridBackgroundGradientStartColor: Int
    val appsGridBackgroundGradientEndColor: Int
    /**
     * Unlike the start, end and scrim colours, the gradient height needs a Context, so it can be
     * read only where one is at hand.
     */
    fun getAppsGridBackgroundGradientHeight(context: Context): Int
    val appsGridBackgroundScrimColor: Int
    /**
     * Returns an android.graphics.PorterDuff.Mode blend-mode enum rather than a number like the
     * colour members around it.
     */
    val appsGridBackgroundComposeShaderMode: PorterDuff.Mode
    fun useCustomBadgeThemeInAppsGrid(): Boolean
    fun shouldUseCustomCarouselOverscrollColor(): Boolean
    /**
     * The alpha, red, green and blue channels come back as four separate Ints, plus an offset, so
     * any caller wanting one colour must combine them itself.
     */
    val carouselOverscrollGlowAlpha: Int
    val carouselOverscrollGlowRed: Int
    val carouselOverscrollGlowGreen: Int
    val carouselOverscrollGlowBlue: Int
    val carouselOverscrollGlowOffset: Int
    /**
     * All slop tuning values are Float. Each axis has its own inward maximum, outward maximum and
     * zone, and there is one shared base angle.
     */
    val carouselSlopMaxHorizontalInwardAdjustment: Float
    val carouselSlopMaxHorizontalOutwardAdjustment: Float
    val carouselSlopHorizontalAdjustmentZone: Float
    val carouselSlopMaxVerticalInwardAdjustment: Float
    val carouselSlopMaxVerticalOutwardAdjustment: Float
    val carouselSlopVerticalAdjustmentZone: Float
    val carouselSlopBaseAngle: Float
    val carouselImageBuffer: Int
    fun arcusSyncInterval(): Long
    val isFeatureRotatorEnabled: Boolean
    fun showTutorial(): Boolean
    val writeBehindLruSyncDelay: Int
    fun syncAppsGrid(): Boolean
    val maxTabCards: Int
    val daliTabMinimumRequiredCards: Int
    val maxFeatureRotatorCards: Int
    val daliFeatureRotatorMinimumRequiredCards: Int
    fun startUpSyncDelay(): Int
    fun syncAppsGridDelay(): Int
    fun shouldLoadAppsGrid(): Boolean
    fun shouldLogMetrics(): Boolean
    fun shouldPrefetchImages(): Boolean
    fun shouldIncreasePopulatedLibraryThreshold(): Boolean
    fun shouldDisplayRefreshButton(): Boolean
    val heroShovelerRotateWhenScrolledOff: Boolean
    fun heroShovelerAutoRotateEnabled(): Boolean
    fun heroShovelerAlwaysTakeOverscroll(): Boolean
    fun heroShovelerNeverTakeOverscroll(): Boolean
    /**
     * Both hero shoveler timings are Long, while startUpSyncDelay, syncAppsGridDelay and
     * writeBehindLruSyncDelay are Int, and none of these members states a unit.
     */
    val heroShovelerExtraDelay: Long
    val heroShovelerRotationPeriod: Long
    fun shouldDisplaySearchCardClearButton(): Boolean
    fun forceRefreshToFail(): Boolean
    fun forceSearchCardsToReturnEmptyList(): Boolean
    fun forceSearchCardsToFail(): Boolean
    val isWeblabOverrideEnabled: Boolean
    /**
     * retOverride is a Boolean, while corOverride and pfmOverride return String values.
     */
    val retOverride: Boolean
    val corOverride: String
    val pfmOverride: String
    fun enableSearchTcpCards(): Boolean
    fun enableRoomDbTcpCards(): Boolean
    val backgroundCrossfadeDuration: Long
    val backgroundHorizontalParallax: Float
    val backgroundVerticalParallax: Float
    val backgroundOffscreenLimitMultiplier: Int
    fun forceProviderFailures(): Boolean
    val isTurboSuppressionEnabled: Boolean
    val libraryLoadingContentReceivedTimeoutMillis: Long
    val libraryLoadingNoContentReceivedTimeoutMillis: Long
    /**
     * Null when the Intent carries no setting this implementation knows.
     */
    fun fromBroadcastIntent(intent: Intent): DebugSetting?
    fun registerBroadcastReceiver(
        context: Context,
        broadcastCallback: BuildTypeBasedDebugSettings.BroadcastCallback
    )

    /**
     * Returns nothing, so whatever it loads is seen only through the other members of the same
     * implementation.
     */
    fun loadAll(context: Context)
    val editorialCarouselFadingFactor: Int
    val editorialCarouselLeftTranslationDistance: Int
    /**
     * Null when no setting has that name.
     */
    fun getDebugSettingData(name: String): DebugSetting?
    val allDebugSettingData: Collection<DebugSetting>
    /**
     * An Int with no range stated here.
     */
    val downloadImageQuality: Int
    val appsGridItemPressBoundaryThreshold: Float
    val wcapBackgroundThreadPriority: Int
    val inactiveTabPriority: Int
}
