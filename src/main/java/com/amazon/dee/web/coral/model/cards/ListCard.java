/*
 * Card that pairs a list-type label with an ordered list of ListItem entries. Both fields feed
 * hashing and equality after the Card parent's contribution.
 */
package com.amazon.dee.web.coral.model.cards;

/** Card containing a list of items. */
public class ListCard extends Card {

    public ListCard() {

    }

    /**
     * Plain string. Nothing here ties its value to the contents of listItems.
     */
    private String listType;

    private java.util.List<ListItem> listItems;

    public String getListType() {
        return this.listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public java.util.List<ListItem> getListItems() {
        return this.listItems;
    }

    public void setListItems(java.util.List<ListItem> listItems) {
        // Keeps the given list reference; a null list is stored as is.
        this.listItems = listItems;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.ListCard");
    public int hashCode() {
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), ListCard.classNameHashCode, this.listType, this.listItems);
    }

    public boolean equals(Object object) {
        if (!(object instanceof ListCard)) { return false; }

        ListCard other = (ListCard)object;
        // The checks run left to right and stop at the first mismatch: the parent first, then
        // listType, then listItems through Helper.equals.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.listType, other.listType) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.listItems, other.listItems) 
            ;
    }

}
