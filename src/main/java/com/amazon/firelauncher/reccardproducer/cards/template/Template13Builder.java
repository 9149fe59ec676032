/*
 * Builds a Template13 card by passing the collected descriptive image items and the base builder's
 * header and footer straight into one builder chain.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template13;

class Template13Builder extends MultiItemTemplateBuilder<DescriptiveImageItem> {

    @Override
    public Template build() throws Exception {
        return new Template13.Builder()
                .withItems(items)
                .withHeader(header)
                .withFooter(footer)
                .build();
    }
}
