package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firelauncher.reccardproducer.decks.editorial.ImageEditorial;

/**
 * Basic editorial template builder, which handles editorial configuration
 * @param <T> Specialization of cards produced by this editorial builder --
 *            only cards which are subclasses of ImageItem can be edited
 */
abstract class ImageEditorialTemplateBuilder<T extends ImageItem> extends MultiItemTemplateBuilder<T> {

    /**
     * Set only by withEditorial, and null until it has been called.
     */
    protected ImageItem editorialImageItem;
    protected Integer backgroundColor;

    /**
     * Adds an editorial item to a template builder. Each basic editorial template takes a single image item which
     * is used in conjunction with the items for the TemplateCards.
     * @param editorial The editorial to build into the template
     * @return A single use template builder
     * @throws ValidationException
     */
    ImageEditorialTemplateBuilder<T> withEditorial(ImageEditorial editorial) throws ValidationException {
        // A null editorial throws IllegalArgumentException, not the declared ValidationException.
        if (editorial == null) {
            throw new IllegalArgumentException("Provided editorial must be non null");
        }

        // Calling this again replaces the previous editorial's image and color. Items collected so
        // far are kept.
        editorialImageItem = editorial.getEditorialItem();
        backgroundColor = editorial.getBackgroundColor();
        return this;
    }
}
