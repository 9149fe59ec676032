/*
 * Builds a Template26 card from the single inherited image item alone; no header, footer or
 * actions are passed to the library builder.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template26;

class Template26Builder extends SingleItemTemplateBuilder<ImageItem> {

    @Override
    public Template build() throws Exception {
        return new Template26.Builder()
                .withItem(item)
                .build();
    }

}
