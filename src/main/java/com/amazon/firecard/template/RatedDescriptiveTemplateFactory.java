package com.amazon.firecard.template;

import java.util.List;

/**
 * Creates builders of rated descriptive image templates.
 */
public interface RatedDescriptiveTemplateFactory {

    RatedDescriptiveHeaderFooterTemplate.Builder getRatedDescriptiveHeaderFooterTemplate(int templateId,
            List<RatedDescriptiveImageItem> images, TextItem header, TextItem footer);
}
