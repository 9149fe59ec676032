package com.amazon.firecard.template;

import java.util.List;

/**
 * Creates builders of templates with no content of their own.
 */
public interface EmptyTemplateFactory {

    EmptyTemplate.Builder getEmptyTemplate(int templateId);

    EmptyHeaderTemplate.Builder getEmptyHeaderTemplate(int templateId, TextItem header);

    EmptyHeaderFooterTemplate.Builder getEmptyHeaderFooterTemplate(int templateId, TextItem header,
            TextItem footer);
}
