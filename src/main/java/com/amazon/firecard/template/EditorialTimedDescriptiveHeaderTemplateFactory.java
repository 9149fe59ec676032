package com.amazon.firecard.template;

import java.util.List;

/**
 * Creates builders of timed descriptive image templates with an editorial image and a header.
 */
public interface EditorialTimedDescriptiveHeaderTemplateFactory {

    EditorialTimedDescriptiveHeaderTemplate.Builder getEditorialTimedDescriptiveHeaderTemplate(
            int templateId, ImageItem editorialItem, List<TimedDescriptiveImageItem> images,
            TextItem header);
}
