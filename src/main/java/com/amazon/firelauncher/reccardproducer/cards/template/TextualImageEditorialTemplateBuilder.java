/*
 * Extends the multi-item builder with an editorial image, background color, text and link copied
 * from a TextualImageEditorial, which TextualImageEditorialImageBuilder hands to the library
 * factory during build.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firelauncher.reccardproducer.decks.editorial.TextualImageEditorial;

abstract class TextualImageEditorialTemplateBuilder<T extends ImageItem> extends MultiItemTemplateBuilder<T> {

    protected Integer backgroundColor;
    protected ImageItem editorialImage;
    protected String editorialText;
    protected TextItem link;

    TextualImageEditorialTemplateBuilder<T> withEditorial(TextualImageEditorial textualImageEditorial) throws ValidationException {
        // Null input fails with IllegalArgumentException rather than the declared
        // ValidationException.
        if (textualImageEditorial == null) {
            throw new IllegalArgumentException("Provided editorial must be non null");
        }
        this.editorialImage = textualImageEditorial.getEditorialItem();
        this.backgroundColor = textualImageEditorial.getBackgroundColor();
        // Only the first entry of the secondary text's lines becomes the editorial text and any
        // later lines are dropped, while the tertiary text is what serves as the link.
        this.editorialText = textualImageEditorial.secondaryText().lines().get(0);
        this.link = textualImageEditorial.tertiaryText();
        return this;
    }
}
