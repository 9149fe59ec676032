/*
 * Holds the display data for a card as a mutable bean extending Card: title, subtitle, image
 * reference with caption and action, descriptive text lines, an untrusted-image flag, a title-wrap
 * flag and three lists of CardAction. Each setter stores the given value directly, with no
 * validation or copying, so a list passed in stays shared with the caller and later changes to it
 * show up in equals and hashCode. Both hashCode and equals first defer to Card and then cover the
 * same eleven fields declared here. A new field must be added to both methods.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class StandardCard extends Card {

    /**
     * Hash of the fully qualified class name, computed once when the class loads. hashCode mixes
     * it in, and subclasses that call super.hashCode(), such as ThingsToTryBaseCard, inherit it in
     * their own hash.
     */
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.StandardCard");
    private List<CardAction> nBestOptions;
    private String title;
    private ImageReference imageReference;
    private String subtitle;
    private List<CardAction> primaryActions;
    private String imageCaption;
    private CardAction imageAction;
    private List<String> descriptiveText;
    private List<CardAction> secondaryActions;
    /**
     * Both boolean flags start as false on a new card until a setter changes them.
     */
    private boolean isImageUrlUntrusted;
    private boolean wrapTitle;

    public List<CardAction> getNBestOptions() {
        return nBestOptions;
    }

    public void setNBestOptions(final List<CardAction> value) {
        nBestOptions = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String value) {
        title = value;
    }

    public ImageReference getImageReference() {
        return imageReference;
    }

    public void setImageReference(final ImageReference value) {
        imageReference = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(final String value) {
        subtitle = value;
    }

    public List<CardAction> getPrimaryActions() {
        return primaryActions;
    }

    public void setPrimaryActions(final List<CardAction> value) {
        primaryActions = value;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public void setImageCaption(final String value) {
        imageCaption = value;
    }

    public CardAction getImageAction() {
        return imageAction;
    }

    public void setImageAction(final CardAction value) {
        imageAction = value;
    }

    public List<String> getDescriptiveText() {
        return descriptiveText;
    }

    public void setDescriptiveText(final List<String> value) {
        descriptiveText = value;
    }

    public List<CardAction> getSecondaryActions() {
        return secondaryActions;
    }

    public void setSecondaryActions(final List<CardAction> value) {
        secondaryActions = value;
    }

    public boolean isIsImageUrlUntrusted() {
        return isImageUrlUntrusted;
    }

    public void setIsImageUrlUntrusted(final boolean value) {
        isImageUrlUntrusted = value;
    }

    public boolean isWrapTitle() {
        return wrapTitle;
    }

    public void setWrapTitle(final boolean value) {
        wrapTitle = value;
    }

    /**
     * Combines Card's hash, this class's name hash and the fields in declaration order. The field
     * set matches the one equals compares, which must stay true when fields change.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, nBestOptions, title, imageReference, subtitle, primaryActions, imageCaption, imageAction, descriptiveText, secondaryActions, isImageUrlUntrusted, wrapTitle);
    }

    /**
     * instanceof returns false for null and unrelated types but accepts subclasses such as
     * ThingsToTryBaseCard. For those, only Card's state and the fields declared here are compared.
     */
    public boolean equals(final Object o) {
        if (!(o instanceof StandardCard)) {
            return false;
        }

        final StandardCard other = (StandardCard) o;
        // Card's state is checked first, then each field pair through Helper.equals. The && chain
        // returns false at the first mismatch without evaluating the remaining fields.
        return super.equals(o) && Helper.equals(nBestOptions, other.nBestOptions) && Helper.equals(title, other.title) && Helper.equals(imageReference, other.imageReference) && Helper.equals(subtitle, other.subtitle) && Helper.equals(primaryActions, other.primaryActions) && Helper.equals(imageCaption, other.imageCaption) && Helper.equals(imageAction, other.imageAction) && Helper.equals(descriptiveText, other.descriptiveText) && Helper.equals(secondaryActions, other.secondaryActions) && Helper.equals(isImageUrlUntrusted, other.isImageUrlUntrusted) && Helper.equals(wrapTitle, other.wrapTitle);
    }
}
