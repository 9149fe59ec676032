/*
 * Supplies the GENERAL boolean setting for eager image download, seeded from
 * defaults.shouldPrefetchImages() on each call and named prefetchImages.
 */
package com.amazon.firelauncher.debugsettings

internal object PrefetchThumbnailImagesSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "PREFETCH_THUMBNAIL_IMAGES",
        DebugSettingSection.GENERAL,
        "Eagerly download images when Launcher activity is not in the foreground.",
        BooleanDebugValue(ModifiableDebugSettings.defaults.shouldPrefetchImages(), "prefetchImages")
    )
}
