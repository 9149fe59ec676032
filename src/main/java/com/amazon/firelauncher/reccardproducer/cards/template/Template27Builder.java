/*
 * Builds a Template27 card from the inherited image items and header; unlike most sibling
 * builders, any footer set on it is not passed.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template27;

class Template27Builder extends MultiItemTemplateBuilder<ImageItem> {

    @Override
    public Template build() throws Exception {
        return new Template27.Builder()
                .withItems(items)
                .withHeader(header)
                .build();
    }

}
