/*
 * Backs every DebugSettings getter with a DebugSetting object whose current value can change while
 * the app runs, instead of returning fixed release values. Each setting is built once per instance
 * by its factory function, gathered into a map keyed by name, and read through a typed cast each
 * time a getter is called, so a new value shows on the next read. loadAll fills the values through
 * that map, and registerBroadcastReceiver builds its intent filter from the same map's keys, so a
 * setting left out of the map is neither loaded, found by name nor reachable by broadcast.
 * fromBroadcastIntent resolves an incoming intent back to its setting, again through the map.
 */
package com.amazon.firelauncher.debugsettings

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Process
import android.os.Build
import com.amazon.firecard.utility.FireLog
import com.amazon.sics.SicsLogLevel

/**
 * The debug settings of non-release builds. Every setting starts at the value of [defaults], is
 * read from its persisted value by [loadAll], and can be changed by a broadcast with the action
 * [BuildTypeBasedDebugSettings.BROADCAST_ACTION_PREFIX] plus the setting name and the extras
 * "key" (the setting name) and "value", once [registerBroadcastReceiver] ran.
 */
class ModifiableDebugSettings : DebugSettings {
    /**
     * Companion members are initialized when the class loads, before any instance field, so the
     * factory functions called below can already read defaults.
     */
    companion object {
        @JvmField
        val TAG: String = FireLog.getTag(ModifiableDebugSettings::class.java)

        /** The release values, used as the starting value of each setting. */
        @JvmField
        val defaults: DebugSettings = DefaultDebugSettings()
    }

    /**
     * Every field calls its factory function, so each instance owns distinct DebugSetting objects.
     * A new setting needs a field here, an entry in settingsByName and a getter below that reads
     * it.
     */
    private val carouselSlopMaxHorizontalInwardAdjustmentSetting = CarouselSlopMaxHorizontalInwardAdjustmentSetting()
    private val carouselSlopMaxHorizontalOutwardAdjustmentSetting = CarouselSlopMaxHorizontalOutwardAdjustmentSetting()
    private val carouselSlopMaxVerticalInwardAdjustmentSetting = CarouselSlopMaxVerticalInwardAdjustmentSetting()
    private val carouselSlopMaxVerticalOutwardAdjustmentSetting = CarouselSlopMaxVerticalOutwardAdjustmentSetting()
    private val carouselSlopVerticalAdjustmentZoneSetting = CarouselSlopVerticalAdjustmentZoneSetting()
    private val contentChannelsSyncPeriodSetting = ContentChannelsSyncPeriodSetting()
    private val corOverrideSetting = CorOverrideSetting()
    private val daliFeatureRotatorMinimumCardsSetting = DaliFeatureRotatorMinimumCardsSetting()
    private val daliRefreshButtonSetting = DaliRefreshButtonSetting()
    private val daliTabMinimumCardsSetting = DaliTabMinimumCardsSetting()
    private val downloadImageQualitySetting = DownloadImageQualitySetting()
    private val editorialCarouselFadingFactorSetting = EditorialCarouselFadingFactorSetting()
    private val editorialCarouselLeftTranslationDistanceSetting = EditorialCarouselLeftTranslationDistanceSetting()
    private val enableMetricsLogsSetting = EnableMetricsLogsSetting()
    private val enablePopulatedLibraryThresholdIncreaseSetting = EnablePopulatedLibraryThresholdIncreaseSetting()
    private val enableRoomDbTcpCardsSetting = EnableRoomDbTcpCardsSetting()
    private val enableSearchTcpCardsSetting = EnableSearchTcpCardsSetting()
    private val enableTurboSuppressionModeSetting = EnableTurboSuppressionModeSetting()
    private val enableVerboseSicsLoggingSetting = EnableVerboseSicsLoggingSetting()
    private val enableWeblabOverrideSetting = EnableWeblabOverrideSetting()
    private val featureRotatorEnabledSetting = FeatureRotatorEnabledSetting()
    private val forYouSyncPeriodSetting = ForYouSyncPeriodSetting()
    private val forceProviderFailuresSetting = ForceProviderFailuresSetting()
    private val forceRefreshToFailSetting = ForceRefreshToFailSetting()
    private val forceSearchCardsToFailSetting = ForceSearchCardsToFailSetting()
    private val forceSearchCardsToReturnEmptyListSetting = ForceSearchCardsToReturnEmptyListSetting()
    private val heroShovelerAlwaysTakeOverscrollSetting = HeroShovelerAlwaysTakeOverscrollSetting()
    private val heroShovelerAutoRotateEnabledSetting = HeroShovelerAutoRotateEnabledSetting()
    private val heroShovelerExtraDelaySetting = HeroShovelerExtraDelaySetting()
    private val heroShovelerNeverTakeOverscrollSetting = HeroShovelerNeverTakeOverscrollSetting()
    private val heroShovelerRotateWhenScrolledOffSetting = HeroShovelerRotateWhenScrolledOffSetting()
    private val heroShovelerRotationPeriodSetting = HeroShovelerRotationPeriodSetting()
    private val inactiveTabPrioritySetting = InactiveTabPrioritySetting()
    private val libraryLoadingContentReceivedTimeoutMillisSetting = LibraryLoadingContentReceivedTimeoutMillisSetting()
    private val libraryLoadingNoContentReceivedTimeoutMillisSetting = LibraryLoadingNoContentReceivedTimeoutMillisSetting()
    private val loadAppsGridSetting = LoadAppsGridSetting()
    private val maxFeatureRotatorCardsSetting = MaxFeatureRotatorCardsSetting()
    private val maxTabCardsSetting = MaxTabCardsSetting()
    private val pfmOverrideSetting = PfmOverrideSetting()
    private val prefetchThumbnailImagesSetting = PrefetchThumbnailImagesSetting()
    private val retOverrideSetting = RetOverrideSetting()
    private val shouldDisplaySearchCardClearButtonSetting = ShouldDisplaySearchCardClearButtonSetting()
    private val showTutorialSetting = ShowTutorialSetting()
    private val startUpSyncDelaySetting = StartUpSyncDelaySetting()
    private val syncAppsGridDelaySetting = SyncAppsGridDelaySetting()
    private val syncAppsGridSetting = SyncAppsGridSetting()
    private val useCustomBadgeThemeInAppsGridSetting = UseCustomBadgeThemeInAppsGridSetting()
    private val useCustomBadgeThemeSetting = UseCustomBadgeThemeSetting()
    private val useCustomCarouselOverscrollColorSetting = UseCustomCarouselOverscrollColorSetting()
    private val wcapBackgroundThreadPrioritySetting = WcapBackgroundThreadPrioritySetting()
    private val writeBehindLruTrackerSyncDelaySetting = WriteBehindLruTrackerSyncDelaySetting()
    /**
     * In the apps grid background group, the gradient start, gradient end and scrim hold
     * ColorDebugValue and are read through color(). The shader mode holds a String that maps to a
     * PorterDuff.Mode, the height holds an Int, and the overrides toggle holds a Boolean.
     */
    private val appsGridBgComposeShaderModeSetting = AppsGridBgComposeShaderModeSetting()
    private val appsGridBgGradientEndColorSetting = AppsGridBgGradientEndColorSetting()
    private val appsGridBgGradientHeightSetting = AppsGridBgGradientHeightSetting()
    private val appsGridBgGradientStartColorSetting = AppsGridBgGradientStartColorSetting()
    private val appsGridBgScrimColorSetting = AppsGridBgScrimColorSetting()
    private val appsGridBgUseOverridesSetting = AppsGridBgUseOverridesSetting()
    private val appsGridItemPressBoundaryThresholdSetting = AppsGridItemPressBoundaryThresholdSetting()
    private val arcusSyncIntervalSetting = ArcusSyncIntervalSetting()
    private val backgroundCrossfadeDurationSetting = BackgroundCrossfadeDurationSetting()
    private val backgroundHorizontalParallaxSetting = BackgroundHorizontalParallaxSetting()
    private val backgroundOffscreenLimitMultiplierSetting = BackgroundOffscreenLimitMultiplierSetting()
    private val backgroundVerticalParallaxSetting = BackgroundVerticalParallaxSetting()
    private val carouselImageBufferSetting = CarouselImageBufferSetting()
    private val carouselOverscrollGlowAlphaSetting = CarouselOverscrollGlowAlphaSetting()
    private val carouselOverscrollGlowBlueSetting = CarouselOverscrollGlowBlueSetting()
    private val carouselOverscrollGlowGreenSetting = CarouselOverscrollGlowGreenSetting()
    private val carouselOverscrollGlowOffsetSetting = CarouselOverscrollGlowOffsetSetting()
    private val carouselOverscrollGlowRedSetting = CarouselOverscrollGlowRedSetting()
    private val carouselShowDebugInfoSetting = CarouselShowDebugInfoSetting()
    private val carouselSlopBaseAngleSetting = CarouselSlopBaseAngleSetting()
    private val carouselSlopHorizontalAdjustmentZoneSetting = CarouselSlopHorizontalAdjustmentZoneSetting()

    /**
     * Kotlin runs property initializers in declaration order, so this map must stay below the
     * fields; moved above them, the list would hold nulls and it.name would throw during
     * construction. associateBy keys each setting by its name and keeps the last one for a
     * duplicate name. The map it returns keeps this list's order, which is the order
     * allDebugSettingData, loadAll and the intent filter follow.
     */
    private val settingsByName: Map<String, DebugSetting> = listOf(
        carouselSlopMaxHorizontalInwardAdjustmentSetting, carouselSlopMaxHorizontalOutwardAdjustmentSetting,
        carouselSlopMaxVerticalInwardAdjustmentSetting, carouselSlopMaxVerticalOutwardAdjustmentSetting,
        carouselSlopVerticalAdjustmentZoneSetting, contentChannelsSyncPeriodSetting, corOverrideSetting,
        daliFeatureRotatorMinimumCardsSetting, daliRefreshButtonSetting, daliTabMinimumCardsSetting,
        downloadImageQualitySetting, editorialCarouselFadingFactorSetting, editorialCarouselLeftTranslationDistanceSetting,
        enableMetricsLogsSetting, enablePopulatedLibraryThresholdIncreaseSetting, enableRoomDbTcpCardsSetting,
        enableSearchTcpCardsSetting, enableTurboSuppressionModeSetting, enableVerboseSicsLoggingSetting,
        enableWeblabOverrideSetting, featureRotatorEnabledSetting, forYouSyncPeriodSetting, forceProviderFailuresSetting,
        forceRefreshToFailSetting, forceSearchCardsToFailSetting, forceSearchCardsToReturnEmptyListSetting,
        heroShovelerAlwaysTakeOverscrollSetting, heroShovelerAutoRotateEnabledSetting, heroShovelerExtraDelaySetting,
        heroShovelerNeverTakeOverscrollSetting, heroShovelerRotateWhenScrolledOffSetting, heroShovelerRotationPeriodSetting,
        inactiveTabPrioritySetting, libraryLoadingContentReceivedTimeoutMillisSetting,
        libraryLoadingNoContentReceivedTimeoutMillisSetting, loadAppsGridSetting, maxFeatureRotatorCardsSetting,
        maxTabCardsSetting, pfmOverrideSetting, prefetchThumbnailImagesSetting, retOverrideSetting,
        shouldDisplaySearchCardClearButtonSetting, showTutorialSetting, startUpSyncDelaySetting, syncAppsGridDelaySetting,
        syncAppsGridSetting, useCustomBadgeThemeInAppsGridSetting, useCustomBadgeThemeSetting,
        useCustomCarouselOverscrollColorSetting, wcapBackgroundThreadPrioritySetting, writeBehindLruTrackerSyncDelaySetting,
        appsGridBgComposeShaderModeSetting, appsGridBgGradientEndColorSetting, appsGridBgGradientHeightSetting,
        appsGridBgGradientStartColorSetting, appsGridBgScrimColorSetting, appsGridBgUseOverridesSetting,
        appsGridItemPressBoundaryThresholdSetting, arcusSyncIntervalSetting, backgroundCrossfadeDurationSetting,
        backgroundHorizontalParallaxSetting, backgroundOffscreenLimitMultiplierSetting, backgroundVerticalParallaxSetting,
        carouselImageBufferSetting, carouselOverscrollGlowAlphaSetting, carouselOverscrollGlowBlueSetting,
        carouselOverscrollGlowGreenSetting, carouselOverscrollGlowOffsetSetting, carouselOverscrollGlowRedSetting,
        carouselShowDebugInfoSetting, carouselSlopBaseAngleSetting, carouselSlopHorizontalAdjustmentZoneSetting
    ).associateBy { it.name }

    /**
     * The caller chooses T, which is usually inferred from the getter's return type. The cast is
     * unchecked because T is erased, so a value of a type other than the one the getter declares
     * fails with ClassCastException in that getter, not here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> DebugSetting.current(): T = value.getCurrentValue() as T

    /**
     * Only valid on settings built with a ColorDebugValue; any other value kind throws
     * ClassCastException at this cast.
     */
    private fun DebugSetting.color(): Int = (value as ColorDebugValue).getCurrentColor()

    /**
     * Turning the verbose setting on forces SicsLogLevel.Verbose, and turning it off returns the
     * release level from defaults. The setting can only switch between those two levels.
     */
    override val sicsLogLevel: SicsLogLevel
        get() = if (enableVerboseSicsLoggingSetting.current<Boolean>()) SicsLogLevel.Verbose else defaults.sicsLogLevel
    override fun shouldShowCarouselDebugInfo(): Boolean = carouselShowDebugInfoSetting.current()
    override fun useCustomBadgeTheme(): Boolean = useCustomBadgeThemeSetting.current()
    override fun shouldUseAppsGridBackgroundOverrides(): Boolean = appsGridBgUseOverridesSetting.current()
    /**
     * These three colours go through color() instead of current(), since their Int comes from the
     * ColorDebugValue's getCurrentColor rather than from getCurrentValue.
     */
    override val appsGridBackgroundGradientStartColor: Int get() = appsGridBgGradientStartColorSetting.color()
    override val appsGridBackgroundGradientEndColor: Int get() = appsGridBgGradientEndColorSetting.color()
    /**
     * The context parameter is unused here; the height is the setting's integer as it stands, 482
     * unless changed, kept within 0 to 1200 by its setting.
     */
    override fun getAppsGridBackgroundGradientHeight(context: Context): Int = appsGridBgGradientHeightSetting.current()
    override val appsGridBackgroundScrimColor: Int get() = appsGridBgScrimColorSetting.color()
    /**
     * valueOf needs the stored string to be the exact name of a PorterDuff.Mode constant, as the
     * string OVERLAY is for Mode.OVERLAY, and throws IllegalArgumentException for any other
     * string. The choices offered come from PorterDuffModes.NAMES.
     */
    override val appsGridBackgroundComposeShaderMode: PorterDuff.Mode
        get() = PorterDuff.Mode.valueOf(appsGridBgComposeShaderModeSetting.current())
    override fun useCustomBadgeThemeInAppsGrid(): Boolean = useCustomBadgeThemeInAppsGridSetting.current()
    override fun shouldUseCustomCarouselOverscrollColor(): Boolean = useCustomCarouselOverscrollColorSetting.current()
    /**
     * The glow colour is exposed as four separate channels, each 0 to 255 by its setting's range,
     * and combining them is left to the caller.
     */
    override val carouselOverscrollGlowAlpha: Int get() = carouselOverscrollGlowAlphaSetting.current()
    override val carouselOverscrollGlowRed: Int get() = carouselOverscrollGlowRedSetting.current()
    override val carouselOverscrollGlowGreen: Int get() = carouselOverscrollGlowGreenSetting.current()
    override val carouselOverscrollGlowBlue: Int get() = carouselOverscrollGlowBlueSetting.current()
    override val carouselOverscrollGlowOffset: Int get() = carouselOverscrollGlowOffsetSetting.current()
    /**
     * The slop getters all return Float, so each of these settings must hold a Float value; the
     * horizontal zone, for instance, ranges from 0 to 0.5 in steps of 0.01.
     */
    override val carouselSlopMaxHorizontalInwardAdjustment: Float get() = carouselSlopMaxHorizontalInwardAdjustmentSetting.current()
    override val carouselSlopMaxHorizontalOutwardAdjustment: Float get() = carouselSlopMaxHorizontalOutwardAdjustmentSetting.current()
    override val carouselSlopHorizontalAdjustmentZone: Float get() = carouselSlopHorizontalAdjustmentZoneSetting.current()
    override val carouselSlopMaxVerticalInwardAdjustment: Float get() = carouselSlopMaxVerticalInwardAdjustmentSetting.current()
    override val carouselSlopMaxVerticalOutwardAdjustment: Float get() = carouselSlopMaxVerticalOutwardAdjustmentSetting.current()
    override val carouselSlopVerticalAdjustmentZone: Float get() = carouselSlopVerticalAdjustmentZoneSetting.current()
    override val carouselSlopBaseAngle: Float get() = carouselSlopBaseAngleSetting.current()
    override val carouselImageBuffer: Int get() = carouselImageBufferSetting.current()
    /**
     * current() infers Long from the return type, which matches the LongDebugValue of
     * arcusSyncIntervalSetting, whose range is 60 to 90060.
     */
    override fun arcusSyncInterval(): Long = arcusSyncIntervalSetting.current()
    override val isFeatureRotatorEnabled: Boolean get() = featureRotatorEnabledSetting.current()
    override fun showTutorial(): Boolean = showTutorialSetting.current()
    override val writeBehindLruSyncDelay: Int get() = writeBehindLruTrackerSyncDelaySetting.current()
    override fun syncAppsGrid(): Boolean = syncAppsGridSetting.current()
    override val maxTabCards: Int get() = maxTabCardsSetting.current()
    override val daliTabMinimumRequiredCards: Int get() = daliTabMinimumCardsSetting.current()
    override val maxFeatureRotatorCards: Int get() = maxFeatureRotatorCardsSetting.current()
    override val daliFeatureRotatorMinimumRequiredCards: Int get() = daliFeatureRotatorMinimumCardsSetting.current()
    override fun startUpSyncDelay(): Int = startUpSyncDelaySetting.current()
    override fun syncAppsGridDelay(): Int = syncAppsGridDelaySetting.current()
    override fun shouldLoadAppsGrid(): Boolean = loadAppsGridSetting.current()
    override fun shouldLogMetrics(): Boolean = enableMetricsLogsSetting.current()
    override fun shouldPrefetchImages(): Boolean = prefetchThumbnailImagesSetting.current()
    override fun shouldIncreasePopulatedLibraryThreshold(): Boolean = enablePopulatedLibraryThresholdIncreaseSetting.current()
    override fun shouldDisplayRefreshButton(): Boolean = daliRefreshButtonSetting.current()
    override val heroShovelerRotateWhenScrolledOff: Boolean get() = heroShovelerRotateWhenScrolledOffSetting.current()
    override fun heroShovelerAutoRotateEnabled(): Boolean = heroShovelerAutoRotateEnabledSetting.current()
    override fun heroShovelerAlwaysTakeOverscroll(): Boolean = heroShovelerAlwaysTakeOverscrollSetting.current()
    override fun heroShovelerNeverTakeOverscroll(): Boolean = heroShovelerNeverTakeOverscrollSetting.current()
    override val heroShovelerExtraDelay: Long get() = heroShovelerExtraDelaySetting.current()
    override val heroShovelerRotationPeriod: Long get() = heroShovelerRotationPeriodSetting.current()
    override fun shouldDisplaySearchCardClearButton(): Boolean = shouldDisplaySearchCardClearButtonSetting.current()
    override fun forceRefreshToFail(): Boolean = forceRefreshToFailSetting.current()
    override fun forceSearchCardsToReturnEmptyList(): Boolean = forceSearchCardsToReturnEmptyListSetting.current()
    override fun forceSearchCardsToFail(): Boolean = forceSearchCardsToFailSetting.current()
    override val isWeblabOverrideEnabled: Boolean get() = enableWeblabOverrideSetting.current()
    override val retOverride: Boolean get() = retOverrideSetting.current()
    /**
     * The override strings are returned as stored, with no parsing or checking here.
     */
    override val corOverride: String get() = corOverrideSetting.current()
    override val pfmOverride: String get() = pfmOverrideSetting.current()
    override fun enableSearchTcpCards(): Boolean = enableSearchTcpCardsSetting.current()
    override fun enableRoomDbTcpCards(): Boolean = enableRoomDbTcpCardsSetting.current()
    /**
     * This duration is in milliseconds, per its setting's label, from 0 to 2000; the two parallax
     * factors that follow range from 1 to 10.
     */
    override val backgroundCrossfadeDuration: Long get() = backgroundCrossfadeDurationSetting.current()
    override val backgroundHorizontalParallax: Float get() = backgroundHorizontalParallaxSetting.current()
    override val backgroundVerticalParallax: Float get() = backgroundVerticalParallaxSetting.current()
    override val backgroundOffscreenLimitMultiplier: Int get() = backgroundOffscreenLimitMultiplierSetting.current()
    override fun forceProviderFailures(): Boolean = forceProviderFailuresSetting.current()
    override val isTurboSuppressionEnabled: Boolean get() = enableTurboSuppressionModeSetting.current()
    override val libraryLoadingContentReceivedTimeoutMillis: Long get() = libraryLoadingContentReceivedTimeoutMillisSetting.current()
    override val libraryLoadingNoContentReceivedTimeoutMillis: Long get() = libraryLoadingNoContentReceivedTimeoutMillisSetting.current()
    override val editorialCarouselFadingFactor: Int get() = editorialCarouselFadingFactorSetting.current()
    override val editorialCarouselLeftTranslationDistance: Int get() = editorialCarouselLeftTranslationDistanceSetting.current()
    override val downloadImageQuality: Int get() = downloadImageQualitySetting.current()
    /**
     * A Float fraction between 0 and 1, taken from a FloatDebugValue in steps of 0.1.
     */
    override val appsGridItemPressBoundaryThreshold: Float get() = appsGridItemPressBoundaryThresholdSetting.current()

    /** The options are "Lowest", "Background" and "Default", as thread priorities. */
    override val wcapBackgroundThreadPriority: Int
        get() = when (wcapBackgroundThreadPrioritySetting.current<String>()) {
            "Background" -> Process.THREAD_PRIORITY_BACKGROUND
            "Default" -> Process.THREAD_PRIORITY_DEFAULT
            else -> Process.THREAD_PRIORITY_LOWEST
        }

    /**
     * The image memory priority of inactive tabs: "Offscreen" is the priority of pages away from
     * the selected one (2), "Adjacent" that of its neighbours (1).
     */
    override val inactiveTabPriority: Int
        get() = if (inactiveTabPrioritySetting.current<String>() == "Adjacent") 1 else 2

    /**
     * Returns the map's live values view rather than a copy, in the order of the list that built
     * settingsByName.
     */
    override val allDebugSettingData: Collection<DebugSetting> get() = settingsByName.values

    /** @throws IllegalArgumentException for an unknown name */
    override fun getDebugSettingData(name: String): DebugSetting =
        settingsByName[name] ?: throw IllegalArgumentException("Unknown debug setting: $name")

    /** The setting a broadcast names by its action, or by its "key" extra; null for none. */
    override fun fromBroadcastIntent(intent: Intent): DebugSetting? {
        // A setting can be named in two ways. An action that starts with the prefix carries the
        // name after it; any other intent, including one with no action, falls back to the "key"
        // extra.
        val action = intent.action
        val name = if (action != null && action.startsWith(BuildTypeBasedDebugSettings.BROADCAST_ACTION_PREFIX)) {
            // For example, the prefix followed by CAROUSEL_IMAGE_BUFFER yields the name
            // CAROUSEL_IMAGE_BUFFER, since substring drops exactly the prefix's length.
            action.substring(BuildTypeBasedDebugSettings.BROADCAST_ACTION_PREFIX.length)
        } else {
            // With a prefixed action the key extra is never read, even if it names a different
            // setting.
            intent.getStringExtra("key")
        }
        // A missing name, or one not in the map, gives null here, unlike getDebugSettingData,
        // which throws for an unknown name.
        return name?.let { settingsByName[it] }
    }

    /**
     * Until this runs, each setting holds the value it was constructed with; afterwards the
     * getters return whatever loadValue set.
     */
    override fun loadAll(context: Context) {
        for (setting in settingsByName.values) {
            // Each value loads on its own, in map order, so an exception from one loadValue stops
            // the loop and leaves the later settings unloaded.
            setting.value.loadValue(context)
        }
    }

    /** Listens, for the life of the process, to each setting's broadcast action. */
    override fun registerBroadcastReceiver(
        context: Context,
        broadcastCallback: BuildTypeBasedDebugSettings.BroadcastCallback
    ) {
        // The filter holds one action per setting, the prefix plus the setting's name. Every
        // intent reaching this receiver therefore carries a prefixed action, and for those intents
        // fromBroadcastIntent never takes the key-extra branch.
        val filter = IntentFilter()
        for (name in settingsByName.keys) {
            filter.addAction(BuildTypeBasedDebugSettings.BROADCAST_ACTION_PREFIX + name)
        }
        // Nothing keeps a reference to the receiver after this method, and it is never
        // unregistered here. Each call adds another receiver, and each matching broadcast reaches
        // all of them, so call this once per process.
        val receiver = DebugSettingsBroadcastReceiver(broadcastCallback, this)
        // Context.RECEIVER_EXPORTED exists only from TIRAMISU (API 33), so older releases use the
        // two-argument call, which has no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Exported so that adb can send the broadcasts.
            context.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            // The application context ties the receiver to the process rather than to an activity,
            // so it outlives the context that was passed in.
            context.applicationContext.registerReceiver(receiver, filter)
        }
    }
}
