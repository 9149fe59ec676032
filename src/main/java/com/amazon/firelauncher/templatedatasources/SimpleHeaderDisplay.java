/*
 * Keeps the TextItem that copy() returns for the given header lines, taken once at construction;
 * both constructors end in the TextItem one.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.TextItem;

final class SimpleHeaderDisplay implements HeaderDisplay {
    private final TextItem header;

    SimpleHeaderDisplay(final HeaderDisplay headerDisplay) {
        this(headerDisplay.getHeaderLines());
    }

    SimpleHeaderDisplay(final TextItem headerDisplay) {
        header = headerDisplay.copy();
    }

    @Override
    public TextItem getHeaderLines() {
        return header;
    }
}
