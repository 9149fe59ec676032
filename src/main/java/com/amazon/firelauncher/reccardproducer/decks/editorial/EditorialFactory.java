package com.amazon.firelauncher.reccardproducer.decks.editorial;

import com.amazon.firecard.action.Action;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

/**
 * Callers may test supportsTemplate first, or treat a null result from createEditorial as an
 * unsupported template.
 */
public interface EditorialFactory<T extends Editorial> {
    /**
     * @return true if the provided template is supported, otherwise false.
     */
    boolean supportsTemplate(int template);

    /**
     * Return an Editorial instance given a template, widget and editorial action
     * @param template The template that determines the Editorial type.
     * @param recommendation The widget providing the Editorial data.
     * @param editorialAction The action to apply to the Editorial, or null if no action is provided.
     * @return an Editorial instance, or null if the template is not supported.
     */
    T createEditorial(int template, RecommendationsWidget recommendation, Action editorialAction);
}
