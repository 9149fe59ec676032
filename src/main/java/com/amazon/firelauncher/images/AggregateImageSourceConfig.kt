package com.amazon.firelauncher.images

import com.amazon.firelauncher.images.imagesource.ImageGroup

/**
 * This is an {@link ImageMemoryManager.ImageSourceConfig} that packages other config
 * instances together.
 */
interface AggregateImageSourceConfig<DataType, GroupType : ImageGroup> :
    ImageMemoryManager.ImageSourceConfig<DataType, GroupType> {
    /**
     * Generates a Map of child {@link ImageMemoryManager.ImageSourceConfig}s to priorities given the two input parameters.
     * The selected priority (for selected target) passed into this will be per ImageSourceConfig.
     *
     * @param selectedTarget The target which is considered selected by the configuration.
     * @param selectedPriority The priority given to selected target by the configuration.
     */
    fun generateChildImageSourceConfigMap(
        selectedTarget: String,
        selectedPriority: Int
    ): Map<ImageMemoryManager.ImageSourceConfig<DataType, GroupType>, Int>

    /**
     * Returns the child {@link ImageMemoryManager.ImageSourceConfig} holding the corresponding target.
     *
     * @param targetName The target identifying which child config will be returned.
     *
     * @return The child config with the underlying target.
     */
    fun getChildImageSource(targetName: String): ImageMemoryManager.ImageSourceConfig<DataType, GroupType>
}
