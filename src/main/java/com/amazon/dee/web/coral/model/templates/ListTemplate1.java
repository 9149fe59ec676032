/*
 * Template subtype holding a title and a list of Texts items. Its hashCode and equals extend the
 * inherited ones, so base Template state counts as well as these two fields.
 */
package com.amazon.dee.web.coral.model.templates;

import java.util.List;

public class ListTemplate1 extends Template {

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.ListTemplate1");
    private List<Texts> listItems;
    private Title title;


    /**
     * Gets the listItems.
     *
     * @return a listItems
     */

    public List<Texts> getListItems() {
        return this.listItems;
    }


    /**
     * Sets the listItems.
     *
     * @param listItems  the listItems to set
     */
    public void setListItems(List<Texts> listItems) {
        this.listItems = listItems;
    }

    /**
     * Gets the title.
     *
     * @return a title
     */
    public Title getTitle() {
        return this.title;
    }


    /**
     * Sets the title.
     *
     * @param title the title to set
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    @Override
    public int hashCode() {
        // Starts from super.hashCode() so state held by Template is folded in, matching the
        // super.equals check in equals.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), ListTemplate1.classNameHashCode, this.listItems, this.title);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // A null argument or an unrelated class fails here.
        if (!(obj instanceof ListTemplate1)) {
            return result;
        }
        ListTemplate1 toCheck = ((ListTemplate1)obj);
        // super.equals runs first, so any mismatch in base Template state returns false before the
        // list and title are compared.
        result =  (super.equals(obj) &&
                com.amazon.CoralAndroidClient.ClientBase.Helper.equals(listItems, toCheck.listItems)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(title, toCheck.title)
        );
        return result;
    }

}
