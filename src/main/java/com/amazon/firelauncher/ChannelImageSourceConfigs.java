/*
 * Builds, once at construction, the image-source configuration for each launcher channel and
 * exposes the result as a read-only collection of per-target lists. Entries are gathered in a map
 * keyed by target id. The apps channel gets two configs, each other content-directory page gets
 * one ConfigurationDependentConfig over a card image source, and the For You builder's config is
 * put last. ConfigurationDependentConfig reads its two preload counts from integer resources. It
 * re-reads them on configuration changes between setUp and clear, and clear also releases its
 * image source.
 */
package com.amazon.firelauncher;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.IntegerRes;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.images.ImageMemoryManager;
import com.amazon.firelauncher.images.SourceOverrideImageSourceConfig;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.images.imagesource.AggregateImageGroup;
import com.amazon.firelauncher.images.imagesource.AppsGridBtfImageSource;
import com.amazon.firelauncher.images.imagesource.AppsGridFolderMonitor;
import com.amazon.firelauncher.images.imagesource.AppsSubFolderImageSource;
import com.amazon.firelauncher.images.imagesource.BaseImageSource;
import com.amazon.firelauncher.images.imagesource.CachedImageSourceWrapper;
import com.amazon.firelauncher.images.imagesource.CardImageSource;
import com.amazon.firelauncher.images.imagesource.HiddenImageSource;
import com.amazon.firelauncher.images.imagesource.ImageGroup;
import com.amazon.firelauncher.images.imagesource.ImageSource;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.view.SectionExpandStates;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelImageSourceConfigs {

    private static final String TAG = FireLog.getTag(ChannelImageSourceConfigs.class);

    /**
     * Holds the values view of a local HashMap, wrapped read-only. The map is not touched after
     * construction, so the contents are fixed, but the order of the lists follows HashMap
     * iteration and is not defined.
     */
    private final Collection<List<? extends ImageMemoryManager.ImageSourceConfig<?, ? extends ImageGroup>>> configs;

    public ChannelImageSourceConfigs(final Context context,
                                     final Map<String, DataSource<LauncherCard>> cardDataSources,
                                     final AppManager.AppManagerProvider appManagerProvider,
                                     final AppsGridFolderMonitor folderMonitor,
                                     final ImageLocator imageLocator,
                                     final SectionExpandStates sectionExpandStates) {
        // Builds the default apps image source for the APPS target from the Up Next data source
        // held by LauncherState. It passes that source and a fresh For You builder to the
        // constructor that takes both as parameters.
        this(context, cardDataSources, appManagerProvider, folderMonitor, imageLocator, sectionExpandStates,
                new AppsGridBtfImageSource(
                        context,
                        ContentChannels.APPS.getTargetId(),
                        appManagerProvider,
                        LauncherState.getUpNextDataSourcesManager().getUpNextDataSource(),
                        imageLocator
                ),
                new ForYouImageSourceConfigBuilder());
    }

    ChannelImageSourceConfigs(final Context context,
                              final Map<String, DataSource<LauncherCard>> cardDataSources,
                              final AppManager.AppManagerProvider appManagerProvider,
                              final AppsGridFolderMonitor folderMonitor,
                              final ImageLocator imageLocator,
                              final SectionExpandStates sectionExpandStates,
                              final AppsGridBtfImageSource appsImageSource,
                              final ForYouImageSourceConfigBuilder forYouImageSourceConfigBuilder) {
        // The capacity hint allows one entry per content channel plus one more.
        final Map<String, List<? extends ImageMemoryManager.ImageSourceConfig<?, ? extends ImageGroup>>> config =
                new HashMap<>(ContentChannels.values().length + 1);

        // create config for Apps grid and Apps subfolder
        List<? extends ImageMemoryManager.ImageSourceConfig<?, ? extends ImageGroup>> appsConfig = Arrays.asList(
                new SourceOverrideImageSourceConfig<>(
                        appsImageSource, CachedImageSourceWrapper.wrap(appsImageSource)),
                new AppsSubFolderImageSource(context, "apps-folder", appManagerProvider, folderMonitor)
        );

        // apps channel contains the image source config for apps btf and apps subfolder
        final ContentChannels appsContentChannel = ContentChannels.APPS;
        config.put(appsContentChannel.getTargetId(), appsConfig);

        // Show all dynamic channels except Apps.
        final Set<ContentChannel> contentChannels = new HashSet<>(ContentChannels.cdaPages());
        // Apps already has its entry above. Removing it keeps the loop from replacing that
        // two-item list with a single card config.
        contentChannels.remove(appsContentChannel);
        contentChannels.removeAll(config.keySet());
        for (ContentChannel entry : contentChannels) {
            final String targetId = entry.getTargetId();
            // cardDataSources.get returns null for a target with no registered data source, and
            // that null is passed straight to CardImageSource.create.
            BaseImageSource imageSource = CardImageSource.create(targetId, cardDataSources.get(targetId), imageLocator);
            // Only the LIBRARY source is wrapped, so that its visibility follows
            // sectionExpandStates.
            if ("LIBRARY".equals(targetId)) {
                imageSource = HiddenImageSource.create(targetId, imageSource, sectionExpandStates);
            }
            // FOR_YOU uses its own above-the-fold preload resource and every other target uses
            // other_atf_preloaded. All targets share other_offscreen_preloaded.
            final ConfigurationDependentConfig<LauncherCard, AggregateImageGroup<LauncherCard>> channelImageSourceConfig =
                    new ConfigurationDependentConfig<>(
                            context,
                            targetId,
                            "FOR_YOU".equals(targetId) ?
                                    R.integer.fy_atf_preloaded :
                                    R.integer.other_atf_preloaded,
                            R.integer.other_offscreen_preloaded,
                            imageSource);
            config.put(targetId, Collections.singletonList(channelImageSourceConfig));
        }

        // add for you channel image source config after all cda channels are added
        final ImageMemoryManager.ImageSourceConfig<LauncherCard, AggregateImageGroup<LauncherCard>> forYouImageSourceConfig =
                forYouImageSourceConfigBuilder.build(context, imageLocator);
        // HashMap.put replaces any list already stored under the same key. If the builder's target
        // matches a channel added in the loop, the builder's config wins, which is why this put
        // comes after the loop.
        config.put(forYouImageSourceConfig.target(), Collections.singletonList(forYouImageSourceConfig));

        configs = Collections.unmodifiableCollection(config.values());
    }

    /**
     * Returns the ImageSourceConfig lists, one per target id.
     * @return ImageSourceConfig lists for each target.
     */
    public Collection<List<? extends ImageMemoryManager.ImageSourceConfig<?, ? extends ImageGroup>>> get() {
        return configs;
    }

    /**
     * An image-source config whose preload counts come from integer resources and are re-read
     * whenever the application configuration changes. This lets configuration-qualified resource
     * values take effect without rebuilding the config.
     */
    static class ConfigurationDependentConfig<DataType, GroupType extends ImageGroup>
            implements ImageMemoryManager.ImageSourceConfig<DataType, GroupType> {

        /**
         * The application context is used, so the registered callbacks and the resource lookups
         * are not tied to an activity.
         */
        private final Context appContext;
        private final String target;
        private final int atfPreloadCountResId;
        private final int offscreenPreloadCountResId;
        private final ImageSource<?, ? extends ImageGroup> imageSource;
        /**
         * These cached resource values are written by loadFromResources, both from the constructor
         * and from onConfigurationChanged.
         */
        private int atfPreloadCount;
        private int offscreenPreloadCount;

        /**
         * Registered only between setUp and clear; onLowMemory does nothing.
         */
        private final ComponentCallbacks componentCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(final Configuration configuration) {
                loadFromResources();
            }

            @Override
            public void onLowMemory() {
            }
        };


        public ConfigurationDependentConfig(final Context context,
                                            final String target,
                                            @IntegerRes final int atfPreloadCountResId,
                                            @IntegerRes final int offscreenPreloadCountResId,
                                            final ImageSource<?, ? extends ImageGroup> imageSource) {
            this.appContext = context.getApplicationContext();
            this.target = target;
            this.atfPreloadCountResId = atfPreloadCountResId;
            this.offscreenPreloadCountResId = offscreenPreloadCountResId;
            this.imageSource = imageSource;
            // Loading here makes the counts valid before setUp is ever called.
            loadFromResources();
        }

        @Override
        public String target() {
            return target;
        }

        @Override
        public ImageSource getImageSource() {
            return imageSource;
        }

        @Override
        public void setUp() {
            // Must be paired with clear; otherwise the application context keeps holding this
            // callback and, through it, this config.
            appContext.registerComponentCallbacks(componentCallbacks);
        }

        @Override
        public void clear() {
            appContext.unregisterComponentCallbacks(componentCallbacks);
            // Releases the image source given to the constructor; nothing here recreates it.
            imageSource.release();
        }

        @Override
        public int getDefaultAtfPreloadCount() {
            return atfPreloadCount;
        }

        @Override
        public int getOffscreenPreloadCount() {
            return offscreenPreloadCount;
        }

        /**
         * Both counts come from the same Resources, which reflect the current configuration.
         */
        private void loadFromResources() {
            atfPreloadCount = appContext.getResources().getInteger(atfPreloadCountResId);
            offscreenPreloadCount = appContext.getResources().getInteger(offscreenPreloadCountResId);
        }
    }

}
