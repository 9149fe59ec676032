/*
 * Builds the IMAGES debug entry for the quality used when remote images are scaled and
 * recompressed, as an integer.
 */
package com.amazon.firelauncher.debugsettings

internal object DownloadImageQualitySetting : () -> DebugSetting {
    /**
     * The literals 0 and 100 after the default follow the usual 0 to 100 image-compression quality
     * scale, stepped by 1.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "DOWNLOAD_IMAGE_QUALITY",
            section = DebugSettingSection.IMAGES,
            description = "Image quality to use for scaled and recompressed remote images",
            value = IntegerDebugValue(
                ModifiableDebugSettings.defaults.downloadImageQuality,
                0,
                100,
                1,
                "downloadImageQuality"
            )
        )
}
