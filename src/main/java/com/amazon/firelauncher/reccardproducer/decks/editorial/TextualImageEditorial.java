package com.amazon.firelauncher.reccardproducer.decks.editorial;

import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;

/**
 * Provides access to a collection of data to back {@link TextItem} and {@link ImageItem} instances.
 */
public interface TextualImageEditorial extends ImageEditorial {
    /**
     * @return a {@link TextItem}, or null if no primary text text are provided.
     * @throws ValidationException if any properties are inconsistent with the attribute contract for {@link TextItem}.
     */
    TextItem primaryText() throws ValidationException;

    /**
     * @return a {@link TextItem}, or null if no secondary text are provided.
     */
    TextItem secondaryText() throws ValidationException;

    /**
     * @return a {@link TextItem}, or null if no tertiary text are provided.
     */
    TextItem tertiaryText() throws ValidationException;
}
