package com.amazon.firelauncher.images.imagelocator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.sics.IFileIdentifier;

/**
 * Finds an image's location based on information from
 * the template JSON.
 */
public interface ImageLocator {
    /**
     * @param imageUrl original image url from ImageData.
     * @param maxWidth the maximum width in which this image needs to be
     * scaled down to.
     * @return location of the local image to load
     */
    @Nullable String resolveImageLocation(@NonNull String imageUrl, int maxWidth);

    /**
     * If the local path is not set on the {@link ImageData}, we should attempt to
     * load an image from the remote path.
     *
     * @param imageData image data extracted from the template JSON
     * @return location of the local image to load
     */
    @Nullable IFileIdentifier resolveImageLocation(@Nullable ImageData imageData);

    /**
     * If the local path is not set on the {@link ImageData}, we should attempt to
     * load an image from the remote path.
     *
     * @param imageData image data extracted from the template JSON
     * @param compressTexture whether the image should use compressed textures.
     * @return location of the local image to load
     */
    @Nullable IFileIdentifier resolveImageLocation(@Nullable ImageData imageData, boolean compressTexture);

    /**
     * @param imageUrl original image url from ImageData.
     * @param width the maximum width in which this image needs to be
     * scaled down to. If the image will not be scaled down, pass {@code 0}.
     * @param height the maximum height in which this image needs to be
     * scaled down to. If the image will not be scaled down, pass {@code 0}.
     * @param compressTexture whether the image should use compressed textures.
     * @return location of the local image to load
     */
    @Nullable IFileIdentifier resolveImageLocation(@Nullable String imageUrl, int width, int height, boolean compressTexture);

    @Nullable IFileIdentifier resolveImageLocation(@Nullable String imageUrl, long version, int width, int height, boolean compressTexture);

    @Nullable String getBaseFilePath(@NonNull String fileId);
}
