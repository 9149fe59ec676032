/*
 * Adds to the multi-item builder the primary text and link copied from a TextEditorial, which the
 * text-editorial subclasses read during build and apply only when non-null.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firelauncher.reccardproducer.decks.editorial.TextEditorial;

abstract class TextEditorialTemplateBuilder<T extends ImageItem> extends MultiItemTemplateBuilder<T> {

    protected String primaryText;
    protected TextItem link;

    TextEditorialTemplateBuilder<T> withEditorial(TextEditorial textEditorial) throws ValidationException {
        // A null editorial fails with IllegalArgumentException, not the declared
        // ValidationException.
        if (textEditorial == null) {
            throw new IllegalArgumentException("Provided editorial must be non null");
        }
        this.primaryText = textEditorial.primaryText();
        this.link = textEditorial.link();
        return this;
    }
}
