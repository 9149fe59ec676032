package com.amazon.firelauncher.reccardproducer.decks.editorial;

import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;

/**
 * Provides access to a collection of data to back a {@link TextItem} instance.
 */
public interface TextEditorial extends Editorial { //NOPMD
    /**
     * @return the primary text provided.
     */
    String primaryText();

    /**
     * @return a link {@link TextItem}, or null if no link text or {@link Action} are provided.
     * @throws ValidationException if any properties are inconsistent with the attribute contract for {@link TextItem}.
     */
    TextItem link() throws ValidationException;
}
