package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

/**
 * Checks the builder factories run on the images of a template.
 */
final class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * Every image needs a large image (a path, or a location with a local or remote path).
     */
    static void checkLargeImagePath(List<? extends ImageItem> items) throws ValidationException {
        ValidationUtils.checkNotNull(items, "images");
        for (ImageItem item : items) {
            ValidationUtils.checkNotNull(item, "image");
            checkImage(item.getLargeImagePath(), item.getLargeImageLocation(), "large image path");
        }
    }

    /**
     * Every image needs a large and a small image.
     */
    static void checkLargeAndSmallImagePaths(List<? extends ImageItem> items)
            throws ValidationException {
        checkLargeImagePath(items);
        for (ImageItem item : items) {
            checkImage(item.getSmallImagePath(), item.getSmallImageLocation(), "small image path");
        }
    }

    /**
     * Every image needs a large, a medium and a small image.
     */
    static void checkLargeMediumAndSmallImagePaths(List<? extends ImageItem> items)
            throws ValidationException {
        checkLargeAndSmallImagePaths(items);
        for (ImageItem item : items) {
            checkImage(item.getMediumImagePath(), item.getMediumImageLocation(), "medium image path");
        }
    }

    /**
     * The images of tagged items (their main items and image tags) need a large and a small image.
     */
    static void checkLargeAndSmallImagePathForTaggedItems(List<TaggedItem> items)
            throws ValidationException {
        ValidationUtils.checkNotNull(items, "tagged items");
        checkLargeAndSmallImagePaths(TaggedItem.extractImages(items));
    }

    /**
     * Every item needs exactly <code>brandingSize</code> brandings.
     */
    static void checkBrandingSize(List<BrandedImageItem> items, int brandingSize)
            throws ValidationException {
        ValidationUtils.checkNotNull(items, "branded images");
        for (BrandedImageItem item : items) {
            ValidationUtils.checkNotNull(item, "branded image");
            ValidationUtils.checkNotNull(item.getBranding(), "branding");
            ValidationUtils.checkEqualTo(item.getBranding().size(), brandingSize, "branding size",
                    String.valueOf(brandingSize));
        }
    }

    /**
     * Every image needs an aspect ratio hint.
     */
    static void checkAspectRatioHints(List<? extends ImageItem> items) throws ValidationException {
        ValidationUtils.checkNotNull(items, "images");
        for (ImageItem item : items) {
            ValidationUtils.checkNotNull(item.getAspectRatioHint(), "aspect ratio hint");
        }
    }

    private static void checkImage(String path, ImageItem.Location location, String name)
            throws ValidationException {
        if (path != null && !path.isEmpty()) {
            return;
        }
        if (location != null && (location.getLocalPath() != null || location.getRemotePath() != null)) {
            return;
        }
        throw new ValidationException(name + " must not be empty");
    }
}
