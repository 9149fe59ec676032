/*
 * Chooses an ImageExtractor for a template by its template id. A fixed table maps each listed id
 * either to a carousel-style extractor sized from that template's CarouselProperties entry or to
 * one that yields nothing. Every id absent from the table is passed to
 * ImageExtractorFactory.SIMPLE. The table is built once when the class loads and is shared by all
 * instances and calls, so each extractor in it is reused for every template with that id.
 */
package com.amazon.firecard.view.images.extractor;

import android.util.SparseArray;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.utils.CarouselProperties;

/**
 * Provides the default {@link ImageExtractor} instances based on the templateId.
 */
/* packaged */ class DefaultImageExtractorFactory implements ImageExtractorFactory {

    //Base factory to default the extraction functionality to for those templates not defined here.
    private final ImageExtractorFactory base;
    /**
     * Static, so the table and its extractors are built during class initialization and shared.
     * The dimension objects are fixed then, though CarouselImageExtractor turns them into pixels
     * per call using a context.
     */
    private static final SparseArray<ImageExtractor> EXTRACTORS = createExtractors();

    /**
     * Package-private, so instances are created only within this package, and the fallback is
     * always SIMPLE.
     */
    DefaultImageExtractorFactory() {
        base = ImageExtractorFactory.SIMPLE;
    }

    @Override
    public ImageExtractor get(final Template template) {
        final int templateId = template.getTemplateId();
        // SparseArray.get returns null for an absent key, which sends the template to the
        // fallback. For example, id 142 gets the EmptyImageExtractor, while an unlisted id such as
        // 100 goes to SIMPLE.
        final ImageExtractor extractor = EXTRACTORS.get(templateId);
        if (extractor != null) {
            return extractor;
        }
        return base.get(template);
    }

    /**
     * Keys are appended mostly in ascending order, which is the case SparseArray.append is fast
     * for. The one out-of-order key at the end is still stored correctly, because append falls
     * back to an ordinary put. Each id appears once, so no entry overwrites another.
     */
    private static SparseArray<ImageExtractor> createExtractors() {
        final SparseArray<ImageExtractor> extractors = new SparseArray<>();
        // Ids 75 through 81 use GraphicalCarouselImageExtractor, each with the dimension of its
        // own CarouselProperties constant.
        extractors.append(75, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_75.getImageDimension()));
        extractors.append(76, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_76.getImageDimension()));
        extractors.append(77, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_77.getImageDimension()));
        extractors.append(78, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_78.getImageDimension()));
        extractors.append(79, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_79.getImageDimension()));
        extractors.append(80, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_80.getImageDimension()));
        extractors.append(81, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_81.getImageDimension()));
        // Id 88 also uses the graphical extractor but reads its dimension from the playback
        // carousel constant rather than a numbered one.
        extractors.append(88, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL.getImageDimension()));
        // Ids 89 through 94 use PmrCarouselImageExtractor.
        extractors.append(89, new PmrCarouselImageExtractor(CarouselProperties.TEMPLATE_89.getImageDimension()));
        extractors.append(90, new PmrCarouselImageExtractor(CarouselProperties.TEMPLATE_90.getImageDimension()));
        extractors.append(91, new PmrCarouselImageExtractor(CarouselProperties.TEMPLATE_91.getImageDimension()));
        extractors.append(92, new PmrCarouselImageExtractor(CarouselProperties.TEMPLATE_92.getImageDimension()));
        extractors.append(93, new PmrCarouselImageExtractor(CarouselProperties.TEMPLATE_93.getImageDimension()));
        extractors.append(94, new PmrCarouselImageExtractor(CarouselProperties.TEMPLATE_94.getImageDimension()));
        // Ids 97 through 111 use CarouselImageExtractor. It limits requests to the carousel's
        // available range and falls back to icon items when a template has no image list.
        extractors.append(97, new CarouselImageExtractor(CarouselProperties.TEMPLATE_97.getImageDimension()));
        extractors.append(98, new CarouselImageExtractor(CarouselProperties.TEMPLATE_98.getImageDimension()));
        extractors.append(99, new CarouselImageExtractor(CarouselProperties.TEMPLATE_99.getImageDimension()));
        extractors.append(102, new CarouselImageExtractor(CarouselProperties.TEMPLATE_102.getImageDimension()));
        extractors.append(103, new CarouselImageExtractor(CarouselProperties.TEMPLATE_103.getImageDimension()));
        extractors.append(104, new CarouselImageExtractor(CarouselProperties.TEMPLATE_104.getImageDimension()));
        extractors.append(105, new CarouselImageExtractor(CarouselProperties.TEMPLATE_105.getImageDimension()));
        extractors.append(106, new CarouselImageExtractor(CarouselProperties.TEMPLATE_106.getImageDimension()));
        extractors.append(107, new CarouselImageExtractor(CarouselProperties.TEMPLATE_107.getImageDimension()));
        extractors.append(108, new CarouselImageExtractor(CarouselProperties.TEMPLATE_108.getImageDimension()));
        extractors.append(109, new CarouselImageExtractor(CarouselProperties.TEMPLATE_109.getImageDimension()));
        extractors.append(110, new CarouselImageExtractor(CarouselProperties.TEMPLATE_110.getImageDimension()));
        extractors.append(111, new CarouselImageExtractor(CarouselProperties.TEMPLATE_111.getImageDimension()));
        // Ids 112 through 118, 120 and 123 go back to GraphicalCarouselImageExtractor.
        extractors.append(112, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_112.getImageDimension()));
        extractors.append(113, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_113.getImageDimension()));
        extractors.append(114, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_114.getImageDimension()));
        extractors.append(115, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_115.getImageDimension()));
        extractors.append(116, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_116.getImageDimension()));
        extractors.append(117, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_117.getImageDimension()));
        extractors.append(118, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_118.getImageDimension()));
        extractors.append(120, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_120.getImageDimension()));
        extractors.append(123, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_123.getImageDimension()));
        // Ids 125 and 126 also pass ImageDimensions.SUBSCRIPTION_UPSELL_LOGO as a second dimension
        // to the graphical extractor.
        extractors.append(125, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_125.getImageDimension(), ImageDimensions.SUBSCRIPTION_UPSELL_LOGO));
        extractors.append(126, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_126.getImageDimension(), ImageDimensions.SUBSCRIPTION_UPSELL_LOGO));
        // Ids 127 through 140, except 133 and 135, use CarouselImageExtractor.
        extractors.append(127, new CarouselImageExtractor(CarouselProperties.TEMPLATE_127.getImageDimension()));
        extractors.append(128, new CarouselImageExtractor(CarouselProperties.TEMPLATE_128.getImageDimension()));
        extractors.append(129, new CarouselImageExtractor(CarouselProperties.TEMPLATE_129.getImageDimension()));
        extractors.append(130, new CarouselImageExtractor(CarouselProperties.TEMPLATE_130.getImageDimension()));
        extractors.append(131, new CarouselImageExtractor(CarouselProperties.TEMPLATE_131.getImageDimension()));
        extractors.append(132, new CarouselImageExtractor(CarouselProperties.TEMPLATE_132.getImageDimension()));
        extractors.append(134, new CarouselImageExtractor(CarouselProperties.TEMPLATE_134.getImageDimension()));
        extractors.append(136, new CarouselImageExtractor(CarouselProperties.TEMPLATE_136.getImageDimension()));
        extractors.append(137, new CarouselImageExtractor(CarouselProperties.TEMPLATE_137.getImageDimension()));
        extractors.append(138, new CarouselImageExtractor(CarouselProperties.TEMPLATE_138.getImageDimension()));
        extractors.append(139, new CarouselImageExtractor(CarouselProperties.TEMPLATE_139.getImageDimension()));
        extractors.append(140, new CarouselImageExtractor(CarouselProperties.TEMPLATE_140.getImageDimension()));
        // Id 141 uses the graphical extractor with the second playback carousel constant.
        extractors.append(141, new GraphicalCarouselImageExtractor(CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL_141.getImageDimension()));
        // Ids 143 and 148 use CarouselImageExtractor. Ids not listed anywhere in this method, such
        // as 95 or 133, fall through to SIMPLE in get.
        extractors.append(143, new CarouselImageExtractor(CarouselProperties.TEMPLATE_143.getImageDimension()));
        extractors.append(148, new CarouselImageExtractor(CarouselProperties.TEMPLATE_148.getImageDimension()));

        // Template 142 gets an image extractor that returns no images.
        extractors.append(142, new EmptyImageExtractor());
        return extractors;
    }

}
