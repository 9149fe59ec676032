/*
 * Holds the data of one icon as plain fields and supports copying, equality and hashing over all
 * of them. No constructor here takes field values. The private no-arg constructor leaves every
 * field at its default, and the private copy constructor, reached through copy(), duplicates an
 * existing icon. Equality first requires an IconItem with equal base fields, then compares the two
 * primitives directly and the other fields with the null-tolerant Objects.equals.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * An icon: the location of its image, a character shown on its background color while the image is
 * missing, up to three lines of text and a content description.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class IconItem extends Item implements DescriptiveItem, AccessibleItem {

    private ImageItem.Location imageLocation;
    private char fallbackChar;
    private int backgroundColor;
    private String primaryText;
    private String secondaryText;
    private String tertiaryText;
    private String contentDescription;

    private IconItem() {
    }

    private IconItem(final IconItem item) {
        super(item);
        // Only the image location goes through CopyUtils.copy. The strings are immutable and the
        // char and int are copied by value, so sharing them lets neither icon change the other.
        this.imageLocation = CopyUtils.copy(item.imageLocation);
        this.fallbackChar = item.fallbackChar;
        this.backgroundColor = item.backgroundColor;
        this.primaryText = item.primaryText;
        this.secondaryText = item.secondaryText;
        this.tertiaryText = item.tertiaryText;
        this.contentDescription = item.contentDescription;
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

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String getPrimaryText() {
        return primaryText;
    }

    @Override
    public String getSecondaryText() {
        return secondaryText;
    }

    @Override
    public String getTertiaryText() {
        return tertiaryText;
    }

    @Override
    public String getContentDescription() {
        return contentDescription;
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
        return fallbackChar == that.fallbackChar && backgroundColor == that.backgroundColor
                && Objects.equals(imageLocation, that.imageLocation)
                && Objects.equals(primaryText, that.primaryText)
                && Objects.equals(secondaryText, that.secondaryText)
                && Objects.equals(tertiaryText, that.tertiaryText)
                && Objects.equals(contentDescription, that.contentDescription);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the char and int and combines them with the five object fields, the
        // same seven that equals compares, so equal icons hash alike. The base hash is weighted by
        // 31 before the two are added.
        return 31 * super.hashCode() + Objects.hash(imageLocation, fallbackChar, backgroundColor, primaryText,
                secondaryText, tertiaryText, contentDescription);
    }
}
