package com.amazon.firecard.template;

import java.util.List;

public interface EventsDescriptiveTemplateFactory {
    /**
     * Returns a builder of EventsDescriptiveHeaderFooterTemplate
     *
     * @param items  the image items to show
     * @param header the header {@link TextItem} of the template
     * @param footer the footer {@link TextItem} of the template
     *
     * @return a {@link com.amazon.firecard.template.EventsDescriptiveHeaderFooterTemplate.Builder} which can
     * be configured and build the {@link EventsDescriptiveHeaderFooterTemplate}
     */
    EventsDescriptiveHeaderFooterTemplate.Builder getEventsDescriptiveHeaderFooterTemplate(
            final int templateId,
            List<EventsDescriptiveImageItem> items,
            TextItem header,
            TextItem footer,
            EventsDescription eventsDescription);
}
