package com.amazon.firecard.template;

public interface FooterDisplay {
    /**
     * Returns the footer content of the template.
     */
    TextItem getFooter();
}
