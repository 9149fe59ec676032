/*
 * Holds a TextualImageEditorial for cards built from an editorial alone; it is stored unchecked,
 * so builders reading it need withTextualEditorial called first.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firelauncher.reccardproducer.decks.editorial.TextualImageEditorial;

abstract class TextualImageEditorialNoItemTemplateBuilder extends TemplateBuilderFactory.TemplateBuilder {

    protected TextualImageEditorial editorial;

    TextualImageEditorialNoItemTemplateBuilder withTextualEditorial(TextualImageEditorial textualImageEditorial) {
        this.editorial = textualImageEditorial;
        return this;
    }
}
