package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * An icon: the location of its image, and a character shown while the image is missing.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class IconItem extends Item {

    private ImageItem.Location imageLocation;
    private char fallbackChar;

    private IconItem() {
    }

    private IconItem(final IconItem item) {
        super(item);
        this.imageLocation = CopyUtils.copy(item.imageLocation);
        this.fallbackChar = item.fallbackChar;
    }

    @Override
    public IconItem copy() {
        return new IconItem(this);
    }

    public ImageItem.Location getImageLocation() {
        return imageLocation;
    }

    public char getFallbackChar() {
        return fallbackChar;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IconItem) || !super.equals(o)) {
            return false;
        }
        final IconItem that = (IconItem) o;
        return fallbackChar == that.fallbackChar && Objects.equals(imageLocation, that.imageLocation);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(imageLocation, fallbackChar);
    }
}
