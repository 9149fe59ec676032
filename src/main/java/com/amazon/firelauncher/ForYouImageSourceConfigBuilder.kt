/*
 * Builds one aggregate image source configuration that covers every tab the launcher's tab spec
 * provider lists when build is called. Each tab spec becomes a configuration-dependent channel
 * config, and its image source pairs that tab's content and feature rotator target ids with the
 * shared image locator.
 */
package com.amazon.firelauncher

import android.content.Context

import com.amazon.firelauncher.images.ImageMemoryManager
import com.amazon.firelauncher.images.SimpleAggregateImageSourceConfig
import com.amazon.firelauncher.images.imagelocator.ImageLocator
import com.amazon.firelauncher.images.imagesource.AggregateImageGroup
import com.amazon.firelauncher.images.imagesource.TabImageSource
import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * ForYouImageSourceConfig can be built based on tab configuration
 */
class ForYouImageSourceConfigBuilder {

    fun build(
        context: Context,
        imageLocator: ImageLocator
    ): ImageMemoryManager.ImageSourceConfig<LauncherCard, AggregateImageGroup<LauncherCard>> {

        val tabSpecs = LauncherState.getTabSpecProvider().tabSpecs
        // Configs follow the provider's tab order, and an empty spec list gives an empty config
        // list.
        val imageSourceConfigs = tabSpecs.map {
            ChannelImageSourceConfigs.ConfigurationDependentConfig<LauncherCard, AggregateImageGroup<LauncherCard>>(
                context,
                it.targetInfo.tabContentTargetId,
                R.integer.fy_tab_atf_preloaded,
                R.integer.other_offscreen_preloaded,
                TabImageSource(
                    it.targetInfo.tabContentTargetId,
                    it.targetInfo.featureRotatorTargetId,
                    imageLocator
                )
            )
        }

        // The aggregate wraps all per-tab configs under a single fixed name.
        return SimpleAggregateImageSourceConfig("FOR_YOU_DALI", imageSourceConfigs)
    }
}
