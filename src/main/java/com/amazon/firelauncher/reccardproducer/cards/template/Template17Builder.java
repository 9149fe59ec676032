/*
 * Builds a Template17 card by passing the inherited tagged items, header and footer unchanged to
 * the library builder, whose build may throw.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.TaggedItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template17;

class Template17Builder extends MultiItemTemplateBuilder<TaggedItem> {

    @Override
    public Template build() throws Exception {
        return new Template17.Builder()
                .withItems(items)
                .withHeader(header)
                .withFooter(footer)
                .build();
    }

}
