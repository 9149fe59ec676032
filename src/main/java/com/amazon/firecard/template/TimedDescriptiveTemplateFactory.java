package com.amazon.firecard.template;

import java.util.List;

/**
 * Factory interface for creating template builders.
 */
public interface TimedDescriptiveTemplateFactory {

    /**
     * Get a factory for a {@link TimedDescriptiveHeaderFooterTemplate} template.
     * @param templateId int identifying the template.
     * @param items list of timed image items.
     * @param headerItem TextItem header item.
     * @param footerItem TextItem footer item.
     * @return Template builder instance
     */
    TimedDescriptiveHeaderFooterTemplate.Builder getTimedDescriptiveHeaderFooterTemplate(int templateId,
            List<TimedDescriptiveImageItem> items,
            TextItem headerItem,
            TextItem footerItem);
}
