/*
 * One id/value pair inside a ListCard. Both strings count for equality and hashing, and nothing
 * else does.
 */
package com.amazon.dee.web.coral.model.cards;

public class ListItem { 

    public ListItem() {

    }

    /**
     * Nothing here makes ids unique within a ListCard's list, so duplicate ids are held as given.
     */
    private String listItemId;

    private String listItemValue;

    public String getListItemId() {
        return this.listItemId;
    }

    public void setListItemId(String listItemId) {
        this.listItemId = listItemId;
    }

    public String getListItemValue() {
        return this.listItemValue;
    }

    public void setListItemValue(String listItemValue) {
        this.listItemValue = listItemValue;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.ListItem");
    public int hashCode() {
        // There is no super call: the seed plus the two strings form the whole hash. Two items
        // with equal id and value therefore hash alike.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(ListItem.classNameHashCode, this.listItemId, this.listItemValue);
    }

    public boolean equals(Object object) {
        if (!(object instanceof ListItem)) { return false; }

        ListItem other = (ListItem)object;
        // The id is compared first, so items with different ids never reach the value comparison.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.listItemId, other.listItemId) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.listItemValue, other.listItemValue) 
            ;
    }

}
