/*
 * Builds a text-editorial card over descriptive image items through the library launcher factory,
 * which picks the layout from templateId and receives the items plus the header wrapped as a
 * TextItem.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherTextEditorialTemplateFactory;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;

public class TextEditorialDescriptiveBuilder extends TextEditorialTemplateBuilder<DescriptiveImageItem> {
    @Override
    public Template build() throws Exception {
        LauncherTextEditorialTemplateFactory launcherFactory = new LauncherTextEditorialTemplateFactory();
        LauncherTextEditorialTemplateFactory.TextEditorialDescriptiveHeaderTemplateBuilder builder = launcherFactory.getTextEditorialDescriptiveHeaderTemplate(templateId, items, new TextItem.Builder(header).build());
        // Both fields stay null unless withEditorial ran, so a card built without it carries
        // neither editorial text nor a link.
        if (primaryText != null) {
            builder.withEditorialText(primaryText);
        }
        if (link != null) {
            builder.withLink(link);
        }
        return builder.build();
    }
}
