/*
 * Builds a Template7 card, whose library builder takes the items and footer as constructor
 * arguments and the header afterwards.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template7;
import com.amazon.firecard.template.TextItem;

class Template7Builder extends MultiItemTemplateBuilder<DescriptiveImageItem> {

    @Override
    public Template build() throws Exception {
        // A missing footer becomes a one-tab TextItem stored in the field, so later builds reuse
        // it.
        if (footer == null) {
            footer = new TextItem.Builder("\t")
                    .build();
        }
        return new Template7.Builder(items, footer)
                .withHeader(header)
                .build();
    }

}
