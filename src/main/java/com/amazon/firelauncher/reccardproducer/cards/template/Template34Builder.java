/*
 * Builds a Template34 card by passing the inherited descriptive image items, header and footer
 * unchanged to the library builder, whose build may throw.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template34;

class Template34Builder extends MultiItemTemplateBuilder<DescriptiveImageItem> {

    @Override
    public Template build() throws Exception {
        return new Template34.Builder()
                .withItems(items)
                .withHeader(header)
                .withFooter(footer)
                .build();
    }

}
