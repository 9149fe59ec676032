/*
 * Builds a Template119 card from the editorial alone, using its main and logo image locations,
 * secondary and tertiary text and background color; no items are involved.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template119;

/**
 * Create a {@link com.amazon.firecard.template.Template119} card
 */
class Template119Builder extends TextualImageEditorialNoItemTemplateBuilder {

    @Override
    public Template build() throws Exception {
        return new Template119.Builder(editorial.getMainImageLocation(), editorial.getLogoImageLocation(),
                editorial.secondaryText(), editorial.tertiaryText())
                .withBackgroundColor(editorial.getBackgroundColor())
                .build();
    }
}
