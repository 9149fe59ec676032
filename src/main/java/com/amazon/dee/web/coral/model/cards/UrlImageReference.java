/*
 * Image reference that points at an image by URL, adding a single url string to ImageReference's
 * state. hashCode and equals apply ImageReference's versions first and then include the url, so
 * two references with equal base fields but different URLs are unequal.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class UrlImageReference extends ImageReference {

    public UrlImageReference() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.UrlImageReference");

    private String url;



    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
                super.hashCode(),
                classNameHashCode,
                url
        );
    }

    @Override
    public boolean equals(Object obj) {
        // A plain ImageReference fails this instanceof test, so it never equals a
        // UrlImageReference here, even with matching base fields.
        if (!(obj instanceof UrlImageReference)) return false;
        UrlImageReference target = (UrlImageReference) obj;
        return (
                super.equals(target) &&
                Helper.equals(url, target.url)
        );
    }

}
