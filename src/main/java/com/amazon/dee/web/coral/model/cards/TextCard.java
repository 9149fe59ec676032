/*
 * Holds a text-only card as a mutable bean extending Card: title, subtitle, descriptive text
 * lines, a text card type string, a title-wrap flag and three lists of CardAction. Setters store
 * references as given, so lists stay shared with the caller. hashCode and equals both start from
 * Card and then cover the same eight fields, so both must change together.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class TextCard extends Card {

    /**
     * Class-name hash computed once at load time and mixed into hashCode so it reflects this type
     * as well as the field values.
     */
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.TextCard");
    private List<String> descriptiveText;
    /**
     * A plain String; nothing in this class limits it to the constants in TextCardTypeEnum.
     */
    private String textCardType;
    private List<CardAction> secondaryActions;
    private List<CardAction> primaryActions;
    private boolean wrapTitle;
    private List<CardAction> nBestOptions;
    private String title;
    private String subtitle;

    public List<String> getDescriptiveText() {
        return descriptiveText;
    }

    public void setDescriptiveText(final List<String> value) {
        descriptiveText = value;
    }

    public String getTextCardType() {
        return textCardType;
    }

    public void setTextCardType(final String value) {
        textCardType = value;
    }

    public List<CardAction> getSecondaryActions() {
        return secondaryActions;
    }

    public void setSecondaryActions(final List<CardAction> value) {
        secondaryActions = value;
    }

    public List<CardAction> getPrimaryActions() {
        return primaryActions;
    }

    public void setPrimaryActions(final List<CardAction> value) {
        primaryActions = value;
    }

    public boolean isWrapTitle() {
        return wrapTitle;
    }

    public void setWrapTitle(final boolean value) {
        wrapTitle = value;
    }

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(final String value) {
        subtitle = value;
    }

    /**
     * Card's hash, the class-name hash, then the eight fields in declaration order, matching those
     * compared in equals.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, descriptiveText, textCardType, secondaryActions, primaryActions, wrapTitle, nBestOptions, title, subtitle);
    }

    /**
     * Returns false for null or a non-TextCard. Otherwise compares Card's state, then each field,
     * stopping at the first difference.
     */
    public boolean equals(final Object o) {
        if (!(o instanceof TextCard)) {
            return false;
        }

        final TextCard other = (TextCard) o;
        return super.equals(o) && Helper.equals(descriptiveText, other.descriptiveText) && Helper.equals(textCardType, other.textCardType) && Helper.equals(secondaryActions, other.secondaryActions) && Helper.equals(primaryActions, other.primaryActions) && Helper.equals(wrapTitle, other.wrapTitle) && Helper.equals(nBestOptions, other.nBestOptions) && Helper.equals(title, other.title) && Helper.equals(subtitle, other.subtitle);
    }
}
