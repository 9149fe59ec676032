package com.amazon.firelauncher.images;

import com.amazon.firelauncher.images.imagesource.ImageGroup;
import com.amazon.firelauncher.images.imagesource.ImageSource;

/**
 * This class implements the {@link ImageMemoryManager.ImageSourceConfig} interface by wrapping an existing
 * {@link ImageMemoryManager.ImageSourceConfig} and overriding the provided {@link ImageSource} with a different one.
 *
 * @param <GroupType> The {@link ImageGroup} that the given {@link ImageSource} produces, and the overriding
 *                    {@link ImageSource} must match.
 */
public final class SourceOverrideImageSourceConfig<DataType, GroupType extends ImageGroup>
        implements ImageMemoryManager.ImageSourceConfig<DataType, GroupType> {
    /**
     * The wrapped {@link ImageMemoryManager.ImageSourceConfig}.
     */
    private final ImageMemoryManager.ImageSourceConfig<DataType, GroupType> config;

    /**
     * The {@link ImageSource} to override the wrapped {@link ImageMemoryManager.ImageSourceConfig}'s source.
     */
    private final ImageSource<DataType, GroupType> source;

    /**
     * Constructs a {@link SourceOverrideImageSourceConfig} that overrides {@code source} in
     * {@code config.getImageSource()}.
     */
    public SourceOverrideImageSourceConfig(final ImageMemoryManager.ImageSourceConfig<DataType, GroupType> config,
                                           final ImageSource<DataType, GroupType> source) {
        // Neither argument is checked for null; both are used as given.
        this.config = config;
        this.source = source;
    }

    @Override
    public String target() {
        return config.target();
    }

    @Override
    public int getDefaultAtfPreloadCount() {
        // Preload counts, target, setUp and clear all come from the wrapped config, so setUp and
        // clear never act on the overriding source.
        return config.getDefaultAtfPreloadCount();
    }

    @Override
    public int getOffscreenPreloadCount() {
        return config.getOffscreenPreloadCount();
    }

    /**
     * The one method that differs from the wrapped config.
     */
    @Override
    public ImageSource<DataType, GroupType> getImageSource() {
        return source;
    }

    @Override
    public void setUp() {
        config.setUp();
    }

    @Override
    public void clear() {
        config.clear();
    }
}
