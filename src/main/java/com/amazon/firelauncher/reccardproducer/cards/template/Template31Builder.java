/*
 * Builds a Template31 card from one descriptive image item, taking the card's actions from that
 * same item's primary action and its secondary actions.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template31;

class Template31Builder extends SingleItemTemplateBuilder<DescriptiveImageItem> {

    @Override
    public Template build() throws Exception {
        return new Template31.Builder()
                .withItem(item)
                .withActions(item.getPrimaryAction(), item.getSecondaryActions())
                .build();
    }

}
