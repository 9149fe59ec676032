/*
 * A URL-opening card action that keeps its parent's url field and differs from it only by type in
 * hashing and equality.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes the UI to open a webpage
 */
public class OpenAudibleUrlAction extends OpenUrlAction {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.OpenAudibleUrlAction");

    @Override
    public int hashCode() {
        // Mixing in the class-name hash makes the result depend on the concrete type as well as on
        // the inherited url.
        return Helper.hash(super.hashCode(), classNameHashCode);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof OpenAudibleUrlAction)) {
            return false;
        } else {
            return super.equals(object);
        }
    }

}
