/*
 * Builds SICS-scheme URLs for images by passing the remote URL and optional scale-down sizes to a
 * BaseSchemeResolver, then wraps the encoded URL as a file identifier. Every overload funnels into
 * the five-argument resolveImageLocation. The ImageData overloads return null when a local path is
 * present, and the String/maxWidth overload unwraps the identifier back to its filename. A
 * serialization failure while encoding is reported through RuntimeUtils.warnOrDie. getBaseFilePath
 * asks the same resolver to parse an encoded URL back.
 */
package com.amazon.firelauncher.images.imagelocator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.firelauncher.images.launcherscheme.BaseSchemeResolver;
import com.amazon.firelauncher.images.launcherscheme.ImageProcessorUriOverrideConfig;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;

/**
 * ImageLocator that resolves URI's using SICS Uri's. Returns null if the
 * given image data has a local path or if the URI can't be
 * converted.
 */
public class SicsResolverImageLocator implements ImageLocator {

    private static final String TAG = FireLog.getTag(SicsResolverImageLocator.class);

    /**
     * Used both to encode lookup URLs and to parse them back in getBaseFilePath.
     */
    private final BaseSchemeResolver schemeResolver;

    public SicsResolverImageLocator(final BaseSchemeResolver schemeResolver) {
        this.schemeResolver = schemeResolver;
    }

    @Nullable
    @Override
    public String resolveImageLocation(@NonNull final String imageUrl, final int maxWidth) {
        // maxWidth becomes the width, height 0 means no vertical scaling, and textures are not
        // compressed.
        final IFileIdentifier identifier = resolveImageLocation(imageUrl, maxWidth, 0, false);
        return (identifier == null) ? null : identifier.getFilename();
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final ImageData imageData) {
        if (imageData == null || imageData.getLocalPath() != null) {
            return null;
        }
        return resolveImageLocation(imageData.getRemotePath(), 0, imageData.getWidth(), imageData.getHeight(), false);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final ImageData imageData, final boolean compressTexture) {
        if (imageData == null || imageData.getLocalPath() != null) {
            return null;
        }
        return resolveImageLocation(imageData.getRemotePath(), 0, imageData.getWidth(), imageData.getHeight(), compressTexture);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final String imageUrl, final int width, final int height, final boolean compressTexture) {
        return resolveImageLocation(imageUrl, 0, width, height, compressTexture);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final String imageUrl, final long version, final int width, final int height, final boolean compressTexture) {
        if (imageUrl == null) {
            return null;
        }

        try {
            // Non-positive sizes become null so the resolver leaves that dimension out. For
            // example, width 0 and height 200 encode with scaleDownX null and scaleDownY 200.
            Integer scaleDownX = width > 0 ? width : null;
            Integer scaleDownY = height > 0 ? height : null;
            final String url = schemeResolver.encodeUrl(imageUrl, scaleDownX, scaleDownY);
            // A null encoded URL means the resolver could not convert this URL, so no identifier
            // is created.
            return (url == null) ? null : FileIdentifiers.valueOf(url, version);
        } catch (ImageProcessorUriOverrideConfig.SerializationException e) {
            // If warnOrDie returns instead of throwing, the method falls through to return null.
            RuntimeUtils.warnOrDie(TAG, "Failed to build image config", e);
        }
        return null;
    }

    @NonNull
    @Override
    public String getBaseFilePath(@NonNull final String fileId) {
        return schemeResolver.parseUrl(fileId);
    }
}
