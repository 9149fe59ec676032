/*
 * Card that presents news grouped into NewsCategory entries, each holding CardAction items, along
 * with a title, subtitle, image reference plus caption, and a list of secondary actions. Data goes
 * in through setters and out through getters; the class does no validation. Hash and equality
 * cover the Card parent and all six fields.
 */
package com.amazon.dee.web.coral.model.cards;

/** News summary card with news items grouped by category */
public class NewsSummaryCard extends Card {

    public NewsSummaryCard() {

    }

    /**
     * Caption text kept apart from imageReference; nothing here requires one when the other is
     * set.
     */
    private String imageCaption;

    private java.util.List<NewsCategory> newsCategories;

    private String title;

    private String subtitle;

    /**
     * Typed as the base ImageReference, so an IconImageReference can be stored here as well.
     */
    private ImageReference imageReference;

    /**
     * Separate from the action lists inside each NewsCategory, and hashing and equality treat it
     * as its own field.
     */
    private java.util.List<CardAction> secondaryActions;

    public String getImageCaption() {
        return this.imageCaption;
    }

    public void setImageCaption(String imageCaption) {
        this.imageCaption = imageCaption;
    }

    public java.util.List<NewsCategory> getNewsCategories() {
        return this.newsCategories;
    }

    public void setNewsCategories(java.util.List<NewsCategory> newsCategories) {
        this.newsCategories = newsCategories;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ImageReference getImageReference() {
        return this.imageReference;
    }

    public void setImageReference(ImageReference imageReference) {
        this.imageReference = imageReference;
    }

    public java.util.List<CardAction> getSecondaryActions() {
        return this.secondaryActions;
    }

    public void setSecondaryActions(java.util.List<CardAction> secondaryActions) {
        this.secondaryActions = secondaryActions;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.NewsSummaryCard");
    public int hashCode() {
        // Fields are hashed in declaration order after the parent and seed. The nested categories
        // and actions contribute through Helper.hash.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), NewsSummaryCard.classNameHashCode, this.imageCaption, this.newsCategories, this.title, this.subtitle, this.imageReference, this.secondaryActions);
    }

    public boolean equals(Object object) {
        if (!(object instanceof NewsSummaryCard)) { return false; }

        NewsSummaryCard other = (NewsSummaryCard)object;
        // Fields are compared in declaration order. For example, a differing imageCaption ends the
        // check before the nested category lists are examined.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.imageCaption, other.imageCaption) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.newsCategories, other.newsCategories) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.title, other.title) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.subtitle, other.subtitle) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.imageReference, other.imageReference) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.secondaryActions, other.secondaryActions) 
            ;
    }

}
