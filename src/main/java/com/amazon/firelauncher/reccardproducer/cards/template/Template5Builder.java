/*
 * Builds a Template5 card, handing the inherited image items to the library builder through
 * withImages rather than withItems, plus the header and footer.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template5;

class Template5Builder extends MultiItemTemplateBuilder<ImageItem> {

    @Override
    public Template build() throws Exception {
        return new Template5.Builder()
                .withImages(items)
                .withHeader(header)
                .withFooter(footer)
                .build();
    }

}
