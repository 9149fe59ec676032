/*
 * Builds the image requests for an events descriptive header/footer template by pairing each main
 * image with the logo image at the same index. getImages first checks the template through
 * validateTemplates. It then asks CarouselImageState for the carousel's available and visible
 * index ranges and emits two ImageData entries for each index in the available range, the main
 * image first and then the logo. Each entry is flagged visible when its index falls inside the
 * visible range. getImageCount runs the same check but counts the template's getImages list, not
 * the carousel range.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import com.amazon.firecard.template.EventsDescriptiveHeaderFooterTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extractor for images used in Template147.
 * This is a descriptive template that contains both main and logo images.
 * Images to be loaded are limited to the available range computed in {@link CarouselImageState}.
 */
public class Template147ImageExtractor implements ImageExtractor {

    private static final String TAG = FireLog.getTag(Template147ImageExtractor.class);


    @Override
    public List<ImageData> getImages(final int orientation,
                                     final Template template,
                                     final Context context,
                                     final String cardId) {
        // A null result means validateTemplates has already warned or died, so an empty list is
        // returned before any list is indexed.
        EventsDescriptiveHeaderFooterTemplate eventsDescriptiveheaderFooterTemplate = validateTemplates(template);
        if (eventsDescriptiveheaderFooterTemplate == null) {
            return Collections.emptyList();
        }
        List<ImageData> imageData = new ArrayList<>();
        final CarouselImageState carouselImageState =
                CarouselImageState.get(CarouselStates.getInstance(), context, cardId, eventsDescriptiveheaderFooterTemplate);

        // The start is floored at 0, and the inclusive available end plus one is capped at the
        // main image count so both lists are read in bounds; e.g. an available range of 2..7 with
        // 5 main images yields indices 2, 3 and 4.
        int startIndex = Math.max(0, carouselImageState.getAvailableRangeStart());
        int endIndex =
                Math.min(carouselImageState.getAvailableRangeEnd() + 1, eventsDescriptiveheaderFooterTemplate.getMainImages().size());
        // Sizes depend only on the context, so they are read once before the loop: S6W for main
        // images and G1C for logos.
        int imageWidth = ImageDimensions.S6W.getWidth(context);
        int imageHeight = ImageDimensions.S6W.getHeight(context);
        int imageLogoWidth = ImageDimensions.G1C.getWidth(context);
        int imageLogoHeight = ImageDimensions.G1C.getHeight(context);

        for (int index = startIndex; index < endIndex; index++) {
            ImageItem mainImage = eventsDescriptiveheaderFooterTemplate.getMainImages().get(index);
            ImageItem logoImage = eventsDescriptiveheaderFooterTemplate.getLogoImages().get(index);
            ImageLocationProvider provider = ImageLocationProvider.LARGE;
            // Main and logo entries alternate in the result. Both use the same visibility test,
            // which includes both ends of the visible range.
            imageData.add(
                    ImageData.obtain(
                            provider.getRemotePath(mainImage),
                            provider.getLocalPath(mainImage),
                            imageWidth,
                            imageHeight,
                            index >= carouselImageState.getVisibleRangeStart() && index <= carouselImageState.getVisibleRangeEnd()));
            imageData.add(
                    ImageData.obtain(
                            provider.getRemotePath(logoImage),
                            provider.getLocalPath(logoImage),
                            imageLogoWidth,
                            imageLogoHeight,
                            index >= carouselImageState.getVisibleRangeStart() && index <= carouselImageState.getVisibleRangeEnd()));
        }
        return imageData;
    }

    /**
     * This counts getImages() rather than main plus logo images, so it need not match the size of
     * the list returned above.
     */
    @Override
    public int getImageCount(int orientation, Template template, Context context) {
        EventsDescriptiveHeaderFooterTemplate eventsDescriptiveheaderFooterTemplate = validateTemplates(template);
        if (eventsDescriptiveheaderFooterTemplate == null) {
            return 0;
        }
        return eventsDescriptiveheaderFooterTemplate.getImages().size();
    }

    private EventsDescriptiveHeaderFooterTemplate validateTemplates(Template template) {
        if (!(template instanceof EventsDescriptiveHeaderFooterTemplate)) {
            RuntimeUtils.warnOrDie(TAG, "Unsupported template, cannot get images");
            return null;
        }
        EventsDescriptiveHeaderFooterTemplate eventsDescriptiveheaderFooterTemplate = (EventsDescriptiveHeaderFooterTemplate) template;
        // Both lists are dereferenced in getImages, so a null list makes the template unsupported.
        if (eventsDescriptiveheaderFooterTemplate.getMainImages() == null || eventsDescriptiveheaderFooterTemplate.getLogoImages() == null) {
            RuntimeUtils.warnOrDie(TAG, "Unsupported template, cannot get main or logo images ");
            return null;
        }
        // getImages reads getLogoImages().get(index) for indices bounded only by the main list
        // size, so the two lists must be the same length.
        if (eventsDescriptiveheaderFooterTemplate.getMainImages().size() != eventsDescriptiveheaderFooterTemplate.getLogoImages().size()) {
            RuntimeUtils.warnOrDie(TAG, "Unsupported template, images count mismatch between main and logo images ");
            return null;
        }
        return eventsDescriptiveheaderFooterTemplate;
    }
}
