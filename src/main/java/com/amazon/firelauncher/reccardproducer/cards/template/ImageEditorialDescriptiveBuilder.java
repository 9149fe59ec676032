/*
 * Builds an editorial descriptive template from the collected descriptive items, the editorial
 * image and the background color that withEditorial stored. It chooses one of four factory methods
 * by whether a header and a footer are set. The header text is wrapped into a TextItem, while the
 * footer is passed as it is.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherDescriptiveEditorialBuilderFactory;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;

/**
 * An editorial template builder for EditorialDescription templates
 */
public class ImageEditorialDescriptiveBuilder extends ImageEditorialTemplateBuilder<DescriptiveImageItem> {

    @Override
    public Template build() throws Exception {
        LauncherDescriptiveEditorialBuilderFactory builderFactory = new LauncherDescriptiveEditorialBuilderFactory();

        // A null header selects a variant with no header row, so the header is wrapped into a
        // TextItem only when present.
        if (header != null) {
            final TextItem headerItem = new TextItem.Builder(header).build();
            if (footer != null) {
                // With both set, the header-and-footer variant takes the wrapped header and the
                // footer together.
                return builderFactory.getEditorialDescriptiveHeaderFooterTemplate(templateId, editorialImageItem, items, headerItem, footer)
                        .withBackgroundColor(backgroundColor)
                        .build();
            } else {
                return builderFactory.getEditorialDescriptiveHeaderTemplate(templateId, editorialImageItem, items, headerItem)
                        .withBackgroundColor(backgroundColor)
                        .build();
            }
        } else if (footer != null) {
            // With only a footer, the footer variant is used and no header item is built.
            return builderFactory.getEditorialDescriptiveFooterTemplate(templateId, editorialImageItem, items, footer)
                    .withBackgroundColor(backgroundColor)
                    .build();
        } else {
            // With neither set, only the template id, editorial image and items go into the
            // template.
            return builderFactory.getEditorialDescriptiveTemplate(templateId, editorialImageItem, items)
                    .withBackgroundColor(backgroundColor)
                    .build();
        }
    }
}
