/*
 * A CardAction subtype that adds one String, shoppingItemString, and folds it into equality and
 * hashing after the inherited CardAction fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class AddToShoppingListAction extends CardAction {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.AddToShoppingListAction");


    private String shoppingItemString;

    public String getShoppingItemString() {
        return shoppingItemString;
    }

    public void setShoppingItemString(String shoppingItemString) {
        this.shoppingItemString = shoppingItemString;
    }

    @Override
    public int hashCode() {
        // Mixes the CardAction hash, this class's name constant and shoppingItemString, the same
        // field equals checks.
        return Helper.hash(
                super.hashCode(), classNameHashCode, shoppingItemString);
    }

    @Override
    public boolean equals(Object object) {
        // Also returns false for null, since instanceof is false for a null reference.
        if (!(object instanceof AddToShoppingListAction)) {
            return false;
        }
        AddToShoppingListAction other = (AddToShoppingListAction)object;
        return super.equals((CardAction)other) &&
            Helper.equals(this.shoppingItemString, other.shoppingItemString);
    }
}
