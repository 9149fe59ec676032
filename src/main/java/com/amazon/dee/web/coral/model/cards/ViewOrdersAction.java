/*
 * CardAction subtype that adds no fields, so its type alone marks the action. hashCode mixes its
 * class-name hash into CardAction's, and equals defers to CardAction after the instanceof check,
 * so a ViewCartAction with the same CardAction fields still never equals it.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ViewOrdersAction extends CardAction {

    public ViewOrdersAction() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ViewOrdersAction");



    @Override
    public int hashCode() {
        return Helper.hash(
                super.hashCode(),
                classNameHashCode
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ViewOrdersAction)) return false;
        ViewOrdersAction target = (ViewOrdersAction) obj;
        return (
                super.equals(target)
        );
    }

}
