package com.amazon.firelauncher.reccardproducer.cards.reftags;

import android.content.Intent;

import com.amazon.firecard.Card;
import com.amazon.firecard.action.AndroidIntentAction;

/**
 * An RefTag is a wrapper for a specific ref tag. It allows many decoupled instances of a reftag
 * to be provided for consumption to reduce the level of coupling both within the reftag producer
 * as well as the reftag consumer.
 */
@SuppressWarnings("PMD.ExtendsObject")
public interface RefTag {

    /**
     * Add the ref tag to a specified intent at a specified name
     * @param intent The intent to add the reftag to
     * @param name The name of the extra
     */
    public void visit(final Intent intent, final String name);

    /**
     * Add the ref tag to a specified android intent action builder at a specified name
     * @param builder The builder to add the reftag to
     * @param name The name of the extra
     */
    public void visit(final AndroidIntentAction.Builder builder, final String name);

    /**
     * Add the ref tag to a specified card builder at a specified name
     * @param builder The builder to add the reftag to
     * @param name The name of the extra
     */
    public void visit(final Card.Builder builder, final String name);

    /**
     * Return the ref tag printed into a string
     * @return The reftag, returned as a String
     */
    public String toString();
}
