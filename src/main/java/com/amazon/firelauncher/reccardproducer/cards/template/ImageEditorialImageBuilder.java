/*
 * Builds an editorial image template from the collected image items, plus the editorial image and
 * background color that withEditorial stored. It picks one of four factory methods by whether a
 * header and a footer are set. Only the header is wrapped into a TextItem; the footer is passed as
 * given.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherEditorialBuilderFactory;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;

/**
 * An editorial template builder for EditorialImage templates
 */
public class ImageEditorialImageBuilder extends ImageEditorialTemplateBuilder<ImageItem> {

    @Override
    public Template build() throws Exception {
        LauncherEditorialBuilderFactory builderFactory = new LauncherEditorialBuilderFactory();

        // A null header means a variant without a header row, so the header is wrapped only when
        // it exists.
        if (header != null) {
            final TextItem headerItem = new TextItem.Builder(header).build();
            if (footer != null) {
                return builderFactory.getEditorialHeaderFooterTemplate(templateId, editorialImageItem, items, headerItem, footer)
                        .withBackgroundColor(backgroundColor)
                        .build();
            } else {
                return builderFactory.getEditorialHeaderTemplate(templateId, editorialImageItem, items, headerItem)
                        .withBackgroundColor(backgroundColor)
                        .build();
            }
        } else if (footer != null) {
            // With only a footer, no header item is created and the footer variant is chosen.
            return builderFactory.getEditorialFooterTemplate(templateId, editorialImageItem, items, footer)
                    .withBackgroundColor(backgroundColor)
                    .build();
        } else {
            // With neither header nor footer, the plain editorial template gets just the image and
            // items.
            return builderFactory.getEditorialTemplate(templateId, editorialImageItem, items)
                    .withBackgroundColor(backgroundColor)
                    .build();
        }
    }
}
