/*
 * Template subtype for a list of LocalSearchListTemplate1Texts rows under a Title. It has the same
 * shape as ListTemplate1 but a different row type, and its value equality includes inherited
 * Template state. Setters keep the caller's list reference rather than copying it.
 */
package com.amazon.dee.web.coral.model.templates;

import java.util.List;

public class LocalSearchListTemplate1 extends Template {

    /**
     * Its own class-name constant, so the class contributes to the hash alongside the two fields.
     */
    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.LocalSearchListTemplate1");
    private List<LocalSearchListTemplate1Texts> listItems;
    private Title title;


    /**
     * Gets the listItems.
     *
     * @return a listItems
     */

    public List<LocalSearchListTemplate1Texts> getListItems() {
        return this.listItems;
    }


    /**
     * Sets the listItems.
     *
     * @param listItems  the listItems to set
     */
    public void setListItems(List<LocalSearchListTemplate1Texts> listItems) {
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
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), LocalSearchListTemplate1.classNameHashCode, this.listItems, this.title);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // instanceof admits subclasses too and rejects null.
        if (!(obj instanceof LocalSearchListTemplate1)) {
            return result;
        }
        LocalSearchListTemplate1 toCheck = ((LocalSearchListTemplate1)obj);
        // Checks base Template state, then listItems, then title, stopping at the first mismatch.
        result =  (super.equals(obj) &&
                com.amazon.CoralAndroidClient.ClientBase.Helper.equals(listItems, toCheck.listItems)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(title, toCheck.title)
        );
        return result;
    }

}
