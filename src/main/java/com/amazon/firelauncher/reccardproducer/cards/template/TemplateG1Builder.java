/*
 * Builds a TemplateG1 card whose single item is a String used as the card text, followed by the
 * inherited footer.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TemplateG1;

class TemplateG1Builder extends SingleItemTemplateBuilder<String> {
    @Override
    public Template build() throws Exception {
        return new TemplateG1.Builder()
                .withText(item)
                .withFooter(footer)
                .build();
    }
}
