/*
 * Base image reference that carries only a fallback icon name. IconImageReference builds its hash
 * and equality on this class's.
 */
package com.amazon.dee.web.coral.model.cards;

public class ImageReference { 

    public ImageReference() {

    }

    private String fallbackIcon;

    public String getFallbackIcon() {
        return this.fallbackIcon;
    }

    public void setFallbackIcon(String fallbackIcon) {
        this.fallbackIcon = fallbackIcon;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.ImageReference");
    public int hashCode() {
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(ImageReference.classNameHashCode, this.fallbackIcon);
    }

    public boolean equals(Object object) {
        // The instanceof check admits subclass instances, and for them only fallbackIcon is
        // compared here.
        if (!(object instanceof ImageReference)) { return false; }

        ImageReference other = (ImageReference)object;
        return com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.fallbackIcon, other.fallbackIcon) 
            ;
    }

}
