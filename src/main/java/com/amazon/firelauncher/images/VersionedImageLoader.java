package com.amazon.firelauncher.images;

import com.amazon.firecard.view.images.ImageLoader;

/**
 * Extends {@link ImageLoader} so that it can handle versioned images.
 */
public interface VersionedImageLoader extends ImageLoader {

    /**
     * Load a thumbnail image using the given file and version.
     * @param imageFile The filename of the image asset
     * @param versionId The version of the image to load
     */
    void loadThumbnail(final String imageFile, final long versionId, final DrawableAcceptor drawableAcceptor, final int height, final int width, final int placeholderDrawableRes, final int errorDrawableRes, final String contentDescription);

}
