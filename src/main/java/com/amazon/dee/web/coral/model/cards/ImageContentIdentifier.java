/*
 * Base type for image content identifiers that has no fields. equals returns true for any
 * ImageContentIdentifier argument, and all base instances share one hash.
 */
package com.amazon.dee.web.coral.model.cards;

public class ImageContentIdentifier { 

    public ImageContentIdentifier() {

    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.ImageContentIdentifier");
    public int hashCode() {
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(ImageContentIdentifier.classNameHashCode);
    }

    public boolean equals(Object object) {
        if (!(object instanceof ImageContentIdentifier)) { return false; }

        // There are no fields to compare, so passing the instanceof check is enough.
        return true;
    }

}
