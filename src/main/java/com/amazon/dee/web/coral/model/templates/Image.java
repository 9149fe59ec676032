/*
 * Plain data holder for an image: a text description plus a list of ImageInstance sources, with
 * value equality over both fields. The setters keep the caller's references, so a list passed to
 * setSources is shared, and later changes to it show up in equals and hashCode.
 */
package com.amazon.dee.web.coral.model.templates;

import java.util.List;

public class Image {

    /**
     * Computed once at class load from the qualified class name and mixed into hashCode, so the
     * class itself counts toward every hash.
     */
    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.Image");
    private String contentDescription;
    private List<ImageInstance> sources;


    /**
     * Gets the contentDescription.
     *
     * @return a contentDescription
     */
    public String getContentDescription() {
        return this.contentDescription;
    }


    /**
     * Sets the contentDescription.
     *
     * @param contentDescription the contentDescription to set
     */
    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }


    /**
     * Gets the sources.
     *
     * @return a sources
     */
    public List<ImageInstance> getSources() {
        return this.sources;
    }


    /**
     * Sets the sources.
     *
     * @param sources the sources to set
     */
    public void setSources(List<ImageInstance> sources) {
        this.sources = sources;
    }

    @Override
    public int hashCode() {
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(Image.classNameHashCode, this.contentDescription, this.sources);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // This is also false for null, since instanceof never matches null.
        if (!(obj instanceof Image)) {
            return result;
        }
        Image toCheck = ((Image)obj);
        // These are the same two fields hashCode uses. The && chain stops at the first mismatch.
        result =  (com.amazon.CoralAndroidClient.ClientBase.Helper.equals(contentDescription, toCheck.contentDescription)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(sources, toCheck.sources)
        );
        return result;
    }

}
