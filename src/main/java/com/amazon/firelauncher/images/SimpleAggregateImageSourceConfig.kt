/*
 * Groups a parent image source config with child configs so they can be set up and cleared
 * together, while preload counts, the image source and the target come from the parent alone.
 * allImageSources holds the parent first and then the children, and both setUp and clear walk it
 * in that order. generateChildImageSourceConfigMap gives each child either the incoming priority
 * or a lowered one, depending on whether its target is selected. When only a target name is known,
 * a NullParent serves as parent, with no images and zero preload counts.
 */
package com.amazon.firelauncher.images

import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings
import com.amazon.firelauncher.images.imagesource.BaseImageSource
import com.amazon.firelauncher.images.imagesource.ImageGroup
import com.amazon.firelauncher.images.imagesource.ImageSource

open class SimpleAggregateImageSourceConfig<DataType, GroupType : ImageGroup> : AggregateImageSourceConfig<DataType, GroupType> {
    private val parentConfig: ImageMemoryManager.ImageSourceConfig<DataType, GroupType>
    private val childImageSources: List<ImageMemoryManager.ImageSourceConfig<DataType, GroupType>>
    private val allImageSources: List<ImageMemoryManager.ImageSourceConfig<DataType, GroupType>>
    /**
     * Read once from debug settings at construction; used for unselected children when the
     * incoming priority is 0.
     */
    private val inactiveTabPriority: Int

    constructor(parentConfig: ImageMemoryManager.ImageSourceConfig<DataType, GroupType>, childImageSources: List<ImageMemoryManager.ImageSourceConfig<DataType, GroupType>>) {
        this.parentConfig = parentConfig
        this.childImageSources = childImageSources
        allImageSources = listOf(parentConfig).plus(childImageSources)
        inactiveTabPriority = BuildTypeBasedDebugSettings.getInstance().inactiveTabPriority
    }

    constructor(parentTarget: String, childImageSources: List<ImageMemoryManager.ImageSourceConfig<DataType, GroupType>>) :
        this(NullParent<DataType, GroupType>(parentTarget), childImageSources)

    /**
     * {@inheritDoc}
     */
    override fun clear() {
        for (imageSource in allImageSources) {
            imageSource.clear()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun getDefaultAtfPreloadCount(): Int {
        return parentConfig.defaultAtfPreloadCount
    }

    /**
     * {@inheritDoc}
     */
    override fun getOffscreenPreloadCount(): Int {
        return parentConfig.offscreenPreloadCount
    }

    /**
     * {@inheritDoc}
     */
    override fun getImageSource(): ImageSource<DataType, GroupType>? {
        return parentConfig.imageSource
    }

    /**
     * {@inheritDoc}
     */
    override fun target(): String {
        return parentConfig.target()
    }

    override fun setUp() {
        for (imageSource in allImageSources) {
            imageSource.setUp()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun generateChildImageSourceConfigMap(selectedTarget: String, priority: Int): Map<ImageMemoryManager.ImageSourceConfig<DataType, GroupType>, Int> {
        // Children that are neither selected nor the parent get a lowered priority.
        var adjustedPriority = priority
        // Example: priority 1 gives unselected children 2, priority 0 gives them
        // inactiveTabPriority, and any other priority reaches every child unchanged.
        if (priority == 1) {
            adjustedPriority = 2
        } else if (priority == 0) {
            adjustedPriority = inactiveTabPriority
        }
        val selectedTabs = listOf<String>(selectedTarget, parentConfig.target())
        // A child whose target equals the selected target or the parent's target keeps the given
        // priority; the map has one entry per distinct child, so duplicate configs collapse into a
        // single key.
        return childImageSources.associateWith { if (selectedTabs.contains(it.target())) priority else adjustedPriority }
    }

    /**
     * {@inheritDoc}
     */
    override fun getChildImageSource(selectedTarget: String): ImageMemoryManager.ImageSourceConfig<DataType, GroupType> {
        // Throws NoSuchElementException when no child has this target; with duplicate targets, the
        // first child in list order wins.
        return childImageSources.first { it.target() == selectedTarget }
    }

    /**
     * Parent config that only carries a target and loads no images of its own.
     */
    private class NullParent<DataType, GroupType : ImageGroup>(private val target: String) :
        ImageMemoryManager.ImageSourceConfig<DataType, GroupType> {
        @Suppress("UNCHECKED_CAST")
        private val imageSource: ImageSource<DataType, GroupType> =
            BaseImageSource.nullSource<DataType, GroupType>()

        override fun target(): String {
            return target
        }

        override fun getImageSource(): ImageSource<DataType, GroupType> {
            return imageSource
        }

        override fun clear() {
        }

        override fun getDefaultAtfPreloadCount(): Int {
            return 0
        }

        override fun getOffscreenPreloadCount(): Int {
            return 0
        }

        override fun setUp() {
        }
    }
}
