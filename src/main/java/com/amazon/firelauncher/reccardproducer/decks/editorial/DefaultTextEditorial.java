/*
 * Wraps a widget and an optional link action as a text editorial: the widget subtitle serves as
 * the primary text, and the tertiary metadata text becomes a clickable link.
 */
package com.amazon.firelauncher.reccardproducer.decks.editorial;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

@SuppressWarnings({"PMD.ConstantNamingConvention"})
class DefaultTextEditorial implements TextEditorial {
    private final RecommendationsWidget widget;
    private final Action linkAction;

    public DefaultTextEditorial(RecommendationsWidget widget, Action linkAction) {
        this.widget = widget;
        this.linkAction = linkAction;
    }

    @Override
    public String primaryText() {
        return widget.getSubtitle();
    }

    @Override
    public TextItem link() throws ValidationException {
        // A link needs both an action and text; if either is missing the method returns null
        // rather than building a TextItem that does nothing when clicked.
        if (linkAction == null) {
            return null;
        }

        String linkText = (String) widget.getMetadataMap().get("tertiaryText");
        if (linkText == null) {
            return null;
        }

        return new TextItem.Builder(linkText).withPrimaryAction(linkAction).build();
    }
}
