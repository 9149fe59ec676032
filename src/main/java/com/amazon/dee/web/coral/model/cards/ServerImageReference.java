/*
 * An ImageReference variant that names an image by a content-identifier object plus a string
 * identifierType and imageSize. The three properties have independent setters, and nothing here
 * checks that identifierType fits contentIdentifier. hashCode and equals add the three fields and
 * a class-name hash to the ImageReference versions.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ServerImageReference extends ImageReference {
    public ServerImageReference() {
    }

    /**
     * Held by reference, so later changes to that object change this reference's hash and equality
     * as well.
     */
    private ImageContentIdentifier contentIdentifier;
    private String identifierType;
    private String imageSize;
    private static final int classNameHashCode;

    public ImageContentIdentifier getContentIdentifier() {
        return this.contentIdentifier;
    }

    public void setContentIdentifier(ImageContentIdentifier contentIdentifier) {
        this.contentIdentifier = contentIdentifier;
    }

    public String getIdentifierType() {
        return this.identifierType;
    }

    public void setIdentifierType(String identifierType) {
        this.identifierType = identifierType;
    }

    public String getImageSize() {
        return this.imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, this.contentIdentifier, this.identifierType, this.imageSize);
    }

    /**
     * The other object must be a ServerImageReference. Then the inherited equality,
     * contentIdentifier, identifierType and imageSize must all match.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ServerImageReference) {
            ServerImageReference that = (ServerImageReference)obj;
            return super.equals(obj) && Helper.equals(this.contentIdentifier, that.contentIdentifier) && Helper.equals(this.identifierType, that.identifierType) && Helper.equals(this.imageSize, that.imageSize);
        } else {
            return false;
        }
    }

    static {
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ServerImageReference");
    }
}
