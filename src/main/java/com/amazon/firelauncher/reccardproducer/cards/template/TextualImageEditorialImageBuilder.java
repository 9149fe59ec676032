/*
 * Builds a textual-image editorial card over image items through the library factory selected by
 * templateId, passing the items, the header wrapped as a TextItem, the footer, and the editorial
 * text and link copied in by withEditorial.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherTextualImageEditorialBuilderFactory;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;

public class TextualImageEditorialImageBuilder extends TextualImageEditorialTemplateBuilder<ImageItem> {
    @Override
    public Template build() throws Exception {
        LauncherTextualImageEditorialBuilderFactory launcherFactory = new LauncherTextualImageEditorialBuilderFactory();
        LauncherTextualImageEditorialBuilderFactory.TemplateBuilder builder = launcherFactory.getTextualImageEditorialImageHeaderFooterTemplateBuilder(templateId, items, new TextItem.Builder(header).build(), footer, editorialText, link);
        // Editorial image and background color are optional extras, applied to the factory's
        // builder only when withEditorial supplied non-null values for them.
        if (editorialImage != null) {
            builder.withEditorialImage(editorialImage);
        }
        if (backgroundColor != null) {
            builder.withBackgroundColor(backgroundColor);
        }

        return builder.build();
    }
}
