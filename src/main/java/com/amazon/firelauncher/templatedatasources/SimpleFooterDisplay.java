/*
 * Holds a footer TextItem taken as footer.copy() at construction, either from a given item or from
 * another FooterDisplay's footer, and returns that stored copy on every call.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.template.FooterDisplay;
import com.amazon.firecard.template.TextItem;

/**
 * A simple implementation of the FooterDisplay interface
 *
 */
final class SimpleFooterDisplay implements FooterDisplay {
    private final TextItem footer;

    SimpleFooterDisplay(final FooterDisplay footerDisplay) {
        this(footerDisplay.getFooter());
    }

    SimpleFooterDisplay(final TextItem footer) {
        this.footer = footer.copy();
    }

    @Override
    public TextItem getFooter() {
        return footer;
    }
}
