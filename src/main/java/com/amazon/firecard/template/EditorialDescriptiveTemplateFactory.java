/*
 * Declares four factories of builders for descriptive image templates with an editorial image, one
 * for each mix of header and footer. Each takes the template id, the editorial image and the
 * items, plus the header or footer text that its form needs. Each returned builder type is
 * abstract, so an implementation must supply a concrete subclass.
 */
package com.amazon.firecard.template;

import java.util.List;

/**
 * Creates builders of descriptive image templates with an editorial image.
 */
public interface EditorialDescriptiveTemplateFactory {

    EditorialDescriptiveTemplate.Builder getEditorialDescriptiveTemplate(int templateId,
            ImageItem editorialItem, List<DescriptiveImageItem> items);

    EditorialDescriptiveHeaderTemplate.Builder getEditorialDescriptiveHeaderTemplate(int templateId,
            ImageItem editorialItem, List<DescriptiveImageItem> items, TextItem header);

    EditorialDescriptiveFooterTemplate.Builder getEditorialDescriptiveFooterTemplate(int templateId,
            ImageItem editorialItem, List<DescriptiveImageItem> items, TextItem footer);

    EditorialDescriptiveHeaderFooterTemplate.Builder getEditorialDescriptiveHeaderFooterTemplate(
            int templateId, ImageItem editorialItem, List<DescriptiveImageItem> items,
            TextItem header, TextItem footer);
}
