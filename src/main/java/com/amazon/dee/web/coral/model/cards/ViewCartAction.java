/*
 * CardAction subtype that adds no fields, so its type alone marks the action. hashCode mixes its
 * class-name hash into CardAction's, and equals defers to CardAction after the instanceof check,
 * so a ViewOrdersAction with the same CardAction fields still never equals it.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ViewCartAction extends CardAction {

    public ViewCartAction() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ViewCartAction");



    @Override
    public int hashCode() {
        return Helper.hash(
                super.hashCode(),
                classNameHashCode
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ViewCartAction)) return false;
        ViewCartAction target = (ViewCartAction) obj;
        return (
                super.equals(target)
        );
    }

}
