/*
 * Holds an action's route and label text as a mutable bean whose equals and hashCode are built
 * from just those two fields, with the hash seeded by a constant derived from the class name.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class CardAction {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.CardAction");
    private String route;
    private String text;

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    @Override
    public int hashCode() {
        return Helper.hash(classNameHashCode, route, text);
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof test also admits subclasses, so when this method runs on a subclass
        // argument it compares route and text alone.
        if (!(that instanceof CardAction)) {
            return false;
        }

        CardAction thatCardAction = (CardAction) that;
        return Helper.equals(route, thatCardAction.route) &&
                Helper.equals(text, thatCardAction.text);
    }
}
