/*
 * Extends Card with a category name, a sort label, a search location, a see-more text, a list of
 * CardAction values and the list of Puffin entries the card shows. All six fields are plain
 * mutable properties with no validation. hashCode and equals first defer to Card's own versions
 * and then add this class's six fields. As a result Card's state takes part in both, and any
 * change to Card's equality also changes this class's.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class PuffinCard extends Card {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PuffinCard");
    private String categoryName;
    private List<CardAction> primaryActions;
    private String sortedBy;
    private List<Puffin> puffinList;
    private String searchLocation;
    private String seeMoreDeepLinkText;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    public List<CardAction> getPrimaryActions() {
        return primaryActions;
    }

    public void setPrimaryActions(final List<CardAction> primaryActions) {
        this.primaryActions = primaryActions;
    }

    public String getSortedBy() {
        return sortedBy;
    }

    public void setSortedBy(final String sortedBy) {
        this.sortedBy = sortedBy;
    }

    public List<Puffin> getPuffinList() {
        return puffinList;
    }

    public void setPuffinList(final List<Puffin> puffinList) {
        this.puffinList = puffinList;
    }

    public String getSearchLocation() {
        return searchLocation;
    }

    public void setSearchLocation(final String searchLocation) {
        this.searchLocation = searchLocation;
    }

    public String getSeeMoreDeepLinkText() {
        return seeMoreDeepLinkText;
    }

    public void setSeeMoreDeepLinkText(final String seeMoreDeepLinkText) {
        this.seeMoreDeepLinkText = seeMoreDeepLinkText;
    }

    @Override
    public int hashCode() {
        // super.hashCode() is the first input, ahead of classNameHashCode, so the result depends
        // on Card's hash as well as on the six fields here.
        return Helper.hash(super.hashCode(),
                classNameHashCode,
                categoryName,
                primaryActions,
                sortedBy,
                puffinList,
                searchLocation,
                seeMoreDeepLinkText);
    }

    @Override
    public boolean equals(final Object o) {
        // A null argument fails the instanceof test and returns false before Card's equals is
        // reached.
        if (!(o instanceof PuffinCard)) return false;
        PuffinCard that = (PuffinCard) o;
        // super.equals(o) runs first and short-circuits, so a mismatch in Card's part returns
        // false before any field here is compared.
        return super.equals(o)
                && Helper.equals(categoryName, that.categoryName)
                && Helper.equals(primaryActions, that.primaryActions)
                && Helper.equals(sortedBy, that.sortedBy)
                && Helper.equals(puffinList, that.puffinList)
                && Helper.equals(searchLocation, that.searchLocation)
                && Helper.equals(seeMoreDeepLinkText, that.seeMoreDeepLinkText);
    }
}
