package com.amazon.firecard.template;

/**
 * A template shown with an editorial image (and an optional background color).
 */
public interface EditorialDisplay {

    ImageItem getEditorialItem();

    Integer getBackgroundColor();
}
