/*
 * Builds a Template30 card by passing the inherited image items, header and footer unchanged to
 * the library builder, whose build may throw.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template30;

class Template30Builder extends MultiItemTemplateBuilder<ImageItem> {

    @Override
    public Template build() throws Exception {
        return new Template30.Builder()
                .withItems(items)
                .withHeader(header)
                .withFooter(footer)
                .build();
    }

}
