package com.amazon.firecard.template;

import java.util.List;

/**
 * Creates builders of image templates with an editorial image, text and link.
 */
public interface TextualImageEditorialBuilderFactory {

    TextualImageEditorialImageHeaderFooterTemplate.Builder
            getTextualImageEditorialImageHeaderFooterTemplateBuilder(int templateId,
            List<ImageItem> images, TextItem headerLines, TextItem footerLines, String editorialLink,
            TextItem linkLines);
}
