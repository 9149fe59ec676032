/*
 * Holds a ref tag string formatted once at construction and writes that same string as a named
 * extra into an Intent, an intent action builder or a card builder, so every visit and toString
 * give identical text.
 */
package com.amazon.firelauncher.reccardproducer.cards.reftags;

import android.content.Intent;

import com.amazon.firecard.Card;
import com.amazon.firecard.action.AndroidIntentAction;

/**
 * Basic intent attribute that is constructed with a formatted string
 */
abstract class FormattedRefTag implements RefTag {

    private final String reftag;

    protected FormattedRefTag(String format, Object... params) {
        // The string is built here only once, for example ("pd_%s", "x") gives "pd_x" for every
        // later use.
        reftag = String.format(format, params);
    }

    @Override
    final public String toString() {
        return reftag;
    }

    @Override
    public void visit(final Intent intent, final String name) {
        intent.putExtra(name, reftag);
    }

    @Override
    public void visit(final AndroidIntentAction.Builder builder, final String name) {
        builder.withExtra(name, reftag);
    }

    @Override
    public void visit(final Card.Builder builder, final String name) {
        builder.withExtra(name, reftag);
    }
}
