/*
 * Builds a Template10 card by passing the collected descriptive image items and the base builder's
 * header and footer straight into one builder chain.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template10;

class Template10Builder extends MultiItemTemplateBuilder<DescriptiveImageItem> {

    @Override
    public Template build() throws Exception {
        return new Template10.Builder()
                .withItems(items)
                .withHeader(header)
                .withFooter(footer)
                .build();
    }
}
