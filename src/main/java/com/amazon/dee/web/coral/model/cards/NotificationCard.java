/*
 * Card for notifications with a title that can be wrapped, a subtitle, a type string, descriptive
 * text and three separate CardAction lists: primary actions, secondary actions and n-best options.
 * Each field is plain state set through setters. Equality and hashing cover all eight fields after
 * the Card parent.
 */
package com.amazon.dee.web.coral.model.cards;

public class NotificationCard extends Card {

    public NotificationCard() {

    }

    /**
     * Primitive boolean: it starts false and, unlike the other fields, can never be null.
     */
    private boolean wrapTitle;

    private String subtitle;

    /**
     * A free string with no check on its value.
     */
    private String notificationCardType;

    private String title;

    private java.util.List<CardAction> primaryActions;

    /**
     * List of strings kept in the order the caller supplied; the setter stores the list itself.
     */
    private java.util.List<String> descriptiveText;

    private java.util.List<CardAction> secondaryActions;

    /**
     * The field is nBestOptions, so its accessors are getNBestOptions and setNBestOptions.
     */
    private java.util.List<CardAction> nBestOptions;

    /**
     * This boolean getter uses the is prefix rather than get.
     */
    public boolean isWrapTitle() {
        return this.wrapTitle;
    }

    public void setWrapTitle(boolean wrapTitle) {
        this.wrapTitle = wrapTitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNotificationCardType() {
        return this.notificationCardType;
    }

    public void setNotificationCardType(String notificationCardType) {
        this.notificationCardType = notificationCardType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public java.util.List<CardAction> getPrimaryActions() {
        return this.primaryActions;
    }

    public void setPrimaryActions(java.util.List<CardAction> primaryActions) {
        this.primaryActions = primaryActions;
    }

    public java.util.List<String> getDescriptiveText() {
        return this.descriptiveText;
    }

    public void setDescriptiveText(java.util.List<String> descriptiveText) {
        this.descriptiveText = descriptiveText;
    }

    public java.util.List<CardAction> getSecondaryActions() {
        return this.secondaryActions;
    }

    public void setSecondaryActions(java.util.List<CardAction> secondaryActions) {
        this.secondaryActions = secondaryActions;
    }

    public java.util.List<CardAction> getNBestOptions() {
        return this.nBestOptions;
    }

    public void setNBestOptions(java.util.List<CardAction> nBestOptions) {
        this.nBestOptions = nBestOptions;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.NotificationCard");
    public int hashCode() {
        // Example: two cards identical except for wrapTitle true versus false still give different
        // hash inputs, since wrapTitle is the first field after the seed.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), NotificationCard.classNameHashCode, this.wrapTitle, this.subtitle, this.notificationCardType, this.title, this.primaryActions, this.descriptiveText, this.secondaryActions, this.nBestOptions);
    }

    public boolean equals(Object object) {
        if (!(object instanceof NotificationCard)) { return false; }

        NotificationCard other = (NotificationCard)object;
        // Field checks follow declaration order, so a wrapTitle mismatch returns false before any
        // list is compared.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.wrapTitle, other.wrapTitle) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.subtitle, other.subtitle) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.notificationCardType, other.notificationCardType) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.title, other.title) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.primaryActions, other.primaryActions) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.descriptiveText, other.descriptiveText) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.secondaryActions, other.secondaryActions) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.nBestOptions, other.nBestOptions) 
            ;
    }

}
