package com.amazon.firecard.template;

/**
 * Creates builders of text templates.
 */
public interface TextTemplateFactory {

    TextTemplate.Builder getTextTemplate(int templateId, TextItem item);

    MultiTextTemplate.Builder getMultiTextTemplate(int templateId);
}
