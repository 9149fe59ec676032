/*
 * Builds template 122 by putting the one held descriptive item into a one-element list, with the
 * id fixed at 122 instead of a configurable id.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.Template;

import java.util.Collections;

class Template122Builder extends SingleItemTemplateBuilder<DescriptiveImageItem> {

    @Override
    public Template build() throws Exception {
        return new LauncherDescriptiveBuilderFactory.TemplateBuilder(122, Collections.singletonList(item)).build();
    }
}
