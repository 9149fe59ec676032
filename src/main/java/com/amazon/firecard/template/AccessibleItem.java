package com.amazon.firecard.template;

/**
 * Interface for items that can be annotated with content descriptions for accessibility.
 * Intended to be used on items that either cannot be sourced with a label that is already a content
 * description, or where there is a desire to provide additional context over what would be
 * provided by default (ie the label).
 */
public interface AccessibleItem {

    /**
     * @return the content description.
     */
    String getContentDescription();
}
