/*
 * Declares one builder factory per editorial layout: plain, with a header, with a footer, and with
 * both. Each takes the template id, the editorial image and the image items, plus header and
 * footer text where the layout has them.
 */
package com.amazon.firecard.template;

import java.util.List;

/**
 * Creates builders of image templates with an editorial image.
 */
public interface EditorialTemplateFactory {

    EditorialTemplate.Builder getEditorialTemplate(int templateId, ImageItem editorial,
            List<ImageItem> items);

    EditorialHeaderTemplate.Builder getEditorialHeaderTemplate(int templateId, ImageItem editorial,
            List<ImageItem> items, TextItem headerLines);

    EditorialFooterTemplate.Builder getEditorialFooterTemplate(int templateId, ImageItem editorial,
            List<ImageItem> items, TextItem footer);

    EditorialHeaderFooterTemplate.Builder getEditorialHeaderFooterTemplate(int templateId,
            ImageItem editorial, List<ImageItem> items, TextItem headerLines, TextItem footer);
}
