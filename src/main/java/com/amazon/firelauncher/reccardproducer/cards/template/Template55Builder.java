/*
 * Builds a Template55 card from the stored editorial alone, with no item list: its editorial item,
 * three text fields and background color go to the constructor.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template55;

class Template55Builder extends TextualImageEditorialNoItemTemplateBuilder {

    @Override
    public Template build() throws Exception {
        Template55.Builder templateBuilder = new Template55.Builder(editorial.getEditorialItem(), editorial.primaryText(),
                editorial.secondaryText(), editorial.tertiaryText(), editorial.getBackgroundColor());
        // The card's primary action is taken from the editorial item itself.
        templateBuilder.withPrimaryAction(editorial.getEditorialItem().getPrimaryAction());
        return templateBuilder.build();
    }
}
