/*
 * Turns remote image URLs into multimedia-services request URLs, adds scale-down and
 * texture-format options, and wraps the result as file identifiers. Each public overload first
 * filters its input: a null input, a non-remote path, or image data that already has a local path
 * gives null. Accepted input then goes to handlePossibleMsaUrl, which asks MediaServiceUrlBuilder
 * for a builder bound to urlConfig. The identifier-returning overloads pass that string through
 * getFileIdentifier, which turns a null or empty result into null, so a FallbackImageLocator can
 * move on to its next locator.
 */
package com.amazon.firelauncher.images.imagelocator;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.firelauncher.MediaServiceUrlBuilder;
import com.amazon.firelauncher.images.util.ImageUtils;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;

import java.util.Objects;

/**
 * ImageLocator that resolves URI's using the multimedia-services API. Returns null if the
 * given image path is a local image or if the URI can't be
 * converted to a multimedia-services URI.
 */
public final class MediaServicesImageLocator implements ImageLocator {

    private final MediaServiceUrlBuilder.UrlConfig urlConfig;

    public MediaServicesImageLocator(final MediaServiceUrlBuilder.UrlConfig urlConfig) {
        this.urlConfig = Objects.requireNonNull(urlConfig);
    }

    @Nullable
    @Override
    public String resolveImageLocation(@NonNull final String imageUrl, final int maxWidth) {
        if (!ImageUtils.isRemoteImagePath(imageUrl)) {
            return null;
        }
        // Height -1 fails the height > 0 test, so only the horizontal scale-down is applied, and
        // the format is left unset because compressTexture is false.
        return handlePossibleMsaUrl(imageUrl, maxWidth, -1, false);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final String imageUrl, final int width, final int height, final boolean compressTexture) {
        // Delegates with version 0.
        return resolveImageLocation(imageUrl, 0, width, height, compressTexture);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final String imageUrl, final long version, final int width, final int height, final boolean compressTexture) {
        if (imageUrl == null) {
            return null;
        }
        if (!ImageUtils.isRemoteImagePath(imageUrl)) {
            return null;
        }
        return getFileIdentifier(handlePossibleMsaUrl(imageUrl, width, height, compressTexture), version);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final ImageData imageData) {
        return resolveImageLocation(imageData, false);
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final ImageData imageData, final boolean compressTexture) {
        if (imageData == null) {
            return null;
        }
        // Only data with a remote path and no local path is resolved here, and the identifier
        // always gets version 0.
        if (imageData.getLocalPath() == null && imageData.getRemotePath() != null) {
            return getFileIdentifier(handlePossibleMsaUrl(imageData, compressTexture), 0);
        }
        return null;
    }

    private String handlePossibleMsaUrl(@NonNull final ImageData imageData, final boolean compressTexture) {
        return handlePossibleMsaUrl(
                imageData.getRemotePath(),
                imageData.getWidth(),
                imageData.getHeight(),
                compressTexture
        );
    }

    private String handlePossibleMsaUrl(String remoteImageUrl, int width, int height, final boolean compressTexture) {
        // A null builder means this URL cannot be expressed as a multimedia-services URL, so null
        // is passed out as "not handled".
        final MediaServiceUrlBuilder urlBuilder = MediaServiceUrlBuilder.forUrl(remoteImageUrl, urlConfig);
        if (urlBuilder == null) {
            return null;
        }
        // Non-positive sizes mean no scaling on that axis. For example, width 300, height 0 and
        // compressTexture true set only a 300 X scale-down plus the PKMZ format.
        if (width > 0) {
            urlBuilder.setScaleDownX(width);
        }
        if (height > 0) {
            urlBuilder.setScaleDownY(height);
        }
        if (compressTexture) {
            urlBuilder.setFormat(MediaServiceUrlBuilder.Format.PKMZ);
        }
        // The URL is read out before recycle() is called, and the builder is not touched after
        // that.
        final String result = urlBuilder.toString();
        urlBuilder.recycle();
        return result;
    }

    private static IFileIdentifier getFileIdentifier(@Nullable final String path, final long version) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return FileIdentifiers.valueOf(path, version);
    }

    @Nullable
    @Override
    public String getBaseFilePath(@NonNull final String fileId) {
        if (!ImageUtils.isRemoteImagePath(fileId)) {
            return null;
        }
        // Remote ids are mapped to the builder's non-styled URL. Local ids return null so another
        // locator can answer.
        return MediaServiceUrlBuilder.getNonStyledUrl(fileId);
    }
}
