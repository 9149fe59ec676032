package com.amazon.firecard.template;

import java.util.List;

/**
 * Factory for creating {@link ImageTemplate.Builder}s and related template builders.
 */
public interface ImageTemplateFactory
{
    /**
     * Generates an {@link ImageTemplate} builder.
     *
     * @param id
     *             Identifier.
     * @param items
     *             List of {@link ImageItem}s to display.
     * @return Configurable builder.
     */
    public ImageTemplate.Builder getImageTemplate(int id, List<ImageItem> items);

    /**
     * Generates an {@link ImageHeaderTemplate} builder.
     *
     * @param id
     *             Identifier.
     * @param items
     *             List of {@link ImageItem}s to display.
     * @param headerText
     *             Text to be displayed in the header.
     * @return Configurable builder.
     */
    public ImageHeaderTemplate.Builder getImageHeaderTemplate(
            int id,
            List<ImageItem> items,
            TextItem headerText);

    /**
     * Generates an {@link ImageHeaderFooterTemplate} builder.
     *
     * @param id
     *             Identifier.
     * @param items
     *             List of {@link ImageItem}s to display.
     * @param headerText
     *             Text to be displayed in the header.
     * @param footerText
     *             Text to be displayed in the footer.
     * @return Configurable builder.
     */
    public ImageHeaderFooterTemplate.Builder getImageHeaderFooterTemplate(
            int id,
            List<ImageItem> items,
            TextItem headerText,
            TextItem footerText);
}
