/*
 * Chains several ImageLocator instances so each lookup asks them in the order given to the
 * constructor and returns the first non-null answer. Every resolveImageLocation overload forwards
 * its arguments unchanged to each locator in turn, and returns null only when all of them do.
 * getBaseFilePath follows the same order, but when no locator produces a path it returns the given
 * fileId itself instead of null. The list is fixed at construction and shared by all calls.
 * Putting more specific locators first decides which one wins when several could answer.
 */
package com.amazon.firelauncher.images.imagelocator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.sics.IFileIdentifier;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class FallbackImageLocator implements ImageLocator {

    /**
     * Lookup order: the earlier entry wins whenever more than one locator returns a non-null
     * answer.
     */
    private final List<ImageLocator> imageLocators;

    public FallbackImageLocator(@NonNull final ImageLocator... imageLocators) {
        // Only the array itself is checked for null. An empty array is accepted, in which case
        // every lookup returns null and getBaseFilePath returns fileId.
        Objects.requireNonNull(imageLocators);
        this.imageLocators = Arrays.asList(imageLocators);
    }

    @Nullable
    @Override
    public String resolveImageLocation(@NonNull final String imageUrl, final int maxWidth) {
        for (int i = 0; i < imageLocators.size(); i++){
            String url = imageLocators.get(i).resolveImageLocation(imageUrl, maxWidth);
            if (url != null){
                return url;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final ImageData imageData) {
        for (int i = 0; i < imageLocators.size(); i++){
            final IFileIdentifier identifier = imageLocators.get(i).resolveImageLocation(imageData);
            if (identifier != null){
                return identifier;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final ImageData imageData, final boolean compressTexture) {
        for (int i = 0; i < imageLocators.size(); i++){
            final IFileIdentifier identifier = imageLocators.get(i).resolveImageLocation(imageData, compressTexture);
            if (identifier != null){
                return identifier;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final String imageUrl, final int width, final int height, final boolean compressTexture) {
        for (int i = 0; i < imageLocators.size(); i++){
            final IFileIdentifier identifier = imageLocators.get(i).resolveImageLocation(imageUrl, width, height, compressTexture);
            if (identifier != null){
                return identifier;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public IFileIdentifier resolveImageLocation(@Nullable final String imageUrl, final long version, final int width, final int height, final boolean compressTexture) {
        for (int i = 0; i < imageLocators.size(); i++){
            final IFileIdentifier identifier = imageLocators.get(i).resolveImageLocation(imageUrl, version, width, height, compressTexture);
            if (identifier != null){
                return identifier;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public String getBaseFilePath(@NonNull final String fileId) {
        for (ImageLocator imageLocator : imageLocators) {
            final String path = imageLocator.getBaseFilePath(fileId);
            if (path != null) {
                return path;
            }
        }
        // No locator produced a path, so the identifier is used as its own base path.
        return fileId;
    }
}
