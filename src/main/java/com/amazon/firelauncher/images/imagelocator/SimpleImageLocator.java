/*
 * Passes image paths through unchanged and wraps them as file identifiers, so it answers whenever
 * any path is present. For ImageData it prefers the local path over the remote path. Size and
 * texture-compression arguments are ignored. The version is 0 unless the caller supplies one.
 */
package com.amazon.firelauncher.images.imagelocator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;

public class SimpleImageLocator implements ImageLocator {

    @Nullable
    @Override
    public String resolveImageLocation(@NonNull final String imageUrl, final int maxWidth) {
        return imageUrl;
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final ImageData imageData) {
        if (imageData == null) {
            return null;
        }
        // The local path wins when both paths are set; the result is null only when neither is
        // set.
        String path = imageData.getLocalPath() != null ? imageData.getLocalPath() : imageData.getRemotePath();
        return path != null ? FileIdentifiers.valueOf(path, 0) : null;
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final ImageData imageData, final boolean compressTexture) {
        return resolveImageLocation(imageData);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final String imageUrl, final int width, final int height, final boolean compressTexture) {
        return (imageUrl == null) ? null : FileIdentifiers.valueOf(imageUrl, 0);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final String imageUrl, final long version, final int width, final int height, final boolean compressTexture) {
        return (imageUrl == null) ? null : FileIdentifiers.valueOf(imageUrl, version);
    }

    @NonNull
    @Override
    public String getBaseFilePath(@NonNull final String fileId) {
        // The id is already the base path.
        return fileId;
    }
}
