package com.amazon.firelauncher.reccardproducer.decks.editorial;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.ImageItem.Location;
import com.amazon.firecard.template.utils.ValidationException;

/**
 * Provides access to a collection of data to back an {@link ImageItem} instance.
 */
public interface ImageEditorial extends Editorial { //NOPMD
    /**
     * Returns the main image as an {@link ImageItem} with the provided editorial {@link Action}
     *
     * @return an {@link ImageItem} representing an image object and an {@link Action} to handle clicks,
     *         or null if no image url or content description is provided
     * @throws ValidationException if any properties are inconsistent with the attribute contract for {@link ImageItem}.
     */
    ImageItem getEditorialItem() throws ValidationException;

    /**
     * In DefaultImageEditorial this is null when the "assetUrl" metadata is missing or empty.
     */
    Location getMainImageLocation();

    /**
     * In DefaultImageEditorial this is null when the "logoUrl" metadata is missing or empty.
     */
    Location getLogoImageLocation();

    /**
     * @return the background color, or null if no background color is provided, or if a valid color can't be parsed.
     */
    Integer getBackgroundColor();
}
