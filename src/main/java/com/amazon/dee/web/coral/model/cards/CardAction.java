/*
 * Base action type holding three display strings, mainText, subText and subTextRoute; subtypes
 * such as AddToCartAction and DeleteCardAction extend it and chain their hashCode and equals
 * through it.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class CardAction {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.CardAction");


    private String mainText;

    private String subText;

    private String subTextRoute;

    public String getMainText() {
        return mainText;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getSubTextRoute() {
        return subTextRoute;
    }

    public void setSubTextRoute(String subTextRoute) {
        this.subTextRoute = subTextRoute;
    }

    @Override
    public int hashCode() {
        // Root of the action hash chain: only the class-name constant and the three strings, with
        // no super call.
        return Helper.hash(
                classNameHashCode, mainText, subText, subTextRoute);
    }

    @Override
    public boolean equals(Object object) {
        // Any CardAction subtype passes this check, so comparing here looks only at the three base
        // strings.
        if (!(object instanceof CardAction)) {
            return false;
        }
        CardAction other = (CardAction)object;
        return Helper.equals(this.mainText, other.mainText) &&
            Helper.equals(this.subText, other.subText) &&
            Helper.equals(this.subTextRoute, other.subTextRoute);
    }
}
