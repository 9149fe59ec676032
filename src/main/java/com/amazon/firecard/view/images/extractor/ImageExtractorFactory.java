package com.amazon.firecard.view.images.extractor;

import com.amazon.firecard.template.Template;

/**
 * A factory interface for providing {@link ImageExtractor}s to consumers.
 */
public interface ImageExtractorFactory {
    /**
     * A simple image extractor factory.
     */
    ImageExtractorFactory SIMPLE = new SimpleImageExtractorFactory();

    /**
     * A factory returning image extractors suitable for the regular image loading task.
     */
    ImageExtractorFactory DEFAULT = new DefaultImageExtractorFactory();

    /**
     * Returns an {@link ImageExtractor} suitable for the given template.
     *
     * @param template the template the image extractor will be used to extract image urls from
     * @return the image extractor that can be used to extract image urls from a template
     */
    ImageExtractor get(final Template template);
}
