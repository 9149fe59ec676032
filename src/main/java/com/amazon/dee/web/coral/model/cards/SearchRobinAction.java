/*
 * A CardAction whose only added state is a search string. hashCode and equals add that string and
 * a class-name hash to the CardAction versions. Two instances are equal only with equal inherited
 * state and an equal searchString.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class SearchRobinAction extends CardAction {
    public SearchRobinAction() {
    }

    private String searchString;
    private static final int classNameHashCode;

    public String getSearchString() {
        return this.searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, this.searchString);
    }

    /**
     * Null and any non-SearchRobinAction object give false before searchString is compared.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SearchRobinAction) {
            SearchRobinAction that = (SearchRobinAction)obj;
            return super.equals(obj) && Helper.equals(this.searchString, that.searchString);
        } else {
            return false;
        }
    }

    static {
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SearchRobinAction");
    }
}
