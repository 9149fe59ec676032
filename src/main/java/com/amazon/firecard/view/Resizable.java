package com.amazon.firecard.view;

import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.extractor.ImageDimensions;

/**
 * ViewBulders' implementing the resizable interface can have ImageLoader
 * assign a dimension for a image so as to download the same size image.
 * This is a callback for the case where the view dimensions are unknown
 * while loading an image.
 */
public interface Resizable {

    /**
     * ImageLoader notifies the view about the dimension
     * @param sizeType
     * @param dimensions
     */
    void setSize(ItemSizes.SizeType sizeType, ImageDimensions dimensions);
}
