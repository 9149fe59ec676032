package com.amazon.firecard.template;

public interface HeaderDisplay {
    /**
     * Returns the header content of the template.
     */
    TextItem getHeaderLines();
}
