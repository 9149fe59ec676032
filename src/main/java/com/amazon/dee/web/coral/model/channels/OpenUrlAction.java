/*
 * Adds a url string to the base action, and two OpenUrlActions are equal only when route, text and
 * url all match.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class OpenUrlAction extends CardAction {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.OpenUrlAction");
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public int hashCode() {
        // The inherited hash covers route and text, and the class constant and url are then mixed
        // in on top.
        return Helper.hash(super.hashCode(), classNameHashCode, url);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof OpenUrlAction)) {
            return false;
        }
        if (!super.equals(that)) {
            return false;
        }

        OpenUrlAction thatOpenUrlAction = (OpenUrlAction) that;
        return Helper.equals(url, thatOpenUrlAction.url);
    }
}
