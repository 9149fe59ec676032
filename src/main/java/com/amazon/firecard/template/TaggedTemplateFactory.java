package com.amazon.firecard.template;

import java.util.List;

/**
 * Factory for tagged template builders.
 */
public interface TaggedTemplateFactory {

    /**
     * Get a TaggedHeaderFooterTemplate builder.
     *
     * @param templateId Template identifier
     * @param items      Template items
     * @param header     Header
     * @param footer     Footer
     * @return TaggedHeaderFooterTemplate builder
     */
    TaggedHeaderFooterTemplate.Builder getTaggedHeaderFooterTemplate(
            final int templateId,
            final List<TaggedItem> items,
            final TextItem header,
            final TextItem footer);
}
