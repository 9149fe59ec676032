/*
 * Collects images from a Template85 or Template124 by walking its child items, each of which must
 * be a Template, and switching on the child's template id. Children with id 88 or 123 add up to
 * continue_v2_content_count images through the LARGE location provider. Their dimensions come from
 * CarouselProperties: TEMPLATE_PLAYBACK_CAROUSEL for 88 and TEMPLATE_123 for 123. Children with id
 * 87 add up to continue_app_count images at S1FY through the SMALL provider. Every entry is marked
 * above the fold. Ids 50 and 71 log a warning, other ids and non-Template children go through
 * warnOrDie, and all of these discard the collected images. getImageCount returns the size of the
 * same list.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.ItemDisplay;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.utils.CarouselProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extractor for images used in Templates 85 and 124.
 * This is a descriptive template that contains images inside its Template88, Template123 and
 * Template87 items.
 */
public class Template85_124ImageExtractor implements ImageExtractor {

    private static final String TAG = FireLog.getTag(Template85_124ImageExtractor.class);

    @Override
    public List<ImageData> getImages(int orientation, Template template, Context context, String cardId) {
        // Orientation and card id are not used for these templates.
        return getImages(template, context);
    }

    @Override
    public int getImageCount(int orientation, Template template, Context context) {
        // Because the list is built to count it, the count always equals the size getImages
        // returns.
        return getImages(template, context).size();
    }

    private List<ImageData> getImages(Template template, final Context context) {
        if (!(template instanceof ItemDisplay)) {
            RuntimeUtils.warnOrDie(TAG, "Provided template does not implement ItemDisplay, cannot get images");
            return Collections.emptyList();
        }
        // This cap comes from continue_v2_content_count, a different resource from the one
        // Template49ImageExtractor reads for its content images.
        int continueContentCount = context.getResources().getInteger(R.integer.continue_v2_content_count);
        int continueAppCount = context.getResources().getInteger(R.integer.continue_app_count);
        ItemDisplay itemDisplay = (ItemDisplay) template;
        List<ImageData> images = new ArrayList<>();
        List<? extends Item> items = itemDisplay.getItems();
        if (items == null) {
            // A missing item list yields an empty mutable list.
            return images;
        }
        for (Item item : items) {
            if (!(item instanceof Template)) {
                RuntimeUtils.warnOrDie(TAG, "Provided template item is not of type Template, cannot get images");
                // A child that is not a Template throws away images gathered from earlier
                // children.
                return Collections.emptyList();
            }
            Template itemTemplate = (Template) item;
            switch (itemTemplate.getTemplateId()) {
                case 88:
                case 123:
                    List<? extends ImageItem> landscapeImages = itemTemplate.getImages();
                    // The dimension is chosen once per child, before its loop; any id reaching
                    // here other than 88 gets TEMPLATE_123.
                    CarouselProperties carouselProperties = itemTemplate.getTemplateId() == 88 ? CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL
                            : CarouselProperties.TEMPLATE_123;
                    ImageDimensions dimensions = carouselProperties.getImageDimension();
                    // The loop takes at most the cap; e.g. 10 images with a cap of 4 requests
                    // indices 0 to 3.
                    for (int index = 0; index < landscapeImages.size() && index < continueContentCount; index++) {
                        ImageLocationProvider locationProvider = ImageLocationProvider.LARGE;
                        String remotePath = locationProvider.getRemotePath(landscapeImages.get(index));
                        String localPath = locationProvider.getLocalPath(landscapeImages.get(index));
                        images.add(ImageData.obtain(
                                remotePath,
                                localPath,
                                dimensions.getWidth(context),
                                dimensions.getHeight(context),
                                true));
                    }
                    break;
                case 87:
                    List<? extends ImageItem> appImages = itemTemplate.getImages();
                    // All app images are treated as above the fold
                    for (int index = 0; index < appImages.size() && index < continueAppCount; index++) {
                        ImageLocationProvider locationProvider = ImageLocationProvider.SMALL;
                        String remotePath = locationProvider.getRemotePath(appImages.get(index));
                        String localPath = locationProvider.getLocalPath(appImages.get(index));
                        ImageDimensions imageDimensions = ImageDimensions.S1FY;
                        images.add(ImageData.obtain(
                                remotePath,
                                localPath,
                                imageDimensions.getWidth(context),
                                imageDimensions.getHeight(context),
                                true
                        ));
                    }
                    break;
                case 50:
                case 71:
                    // Ids 50 and 71, which Template49ImageExtractor accepts, only log here when
                    // WARN is loggable, and they never reach warnOrDie.
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, String.format("Template %d is not expected, cannot get images", itemTemplate.getTemplateId()));
                    }
                    return Collections.emptyList();
                default:
                    // Any other id discards all collected images after warnOrDie.
                    RuntimeUtils.warnOrDie(TAG, String.format("Template %d is not expected, cannot get images", itemTemplate.getTemplateId()));
                    return Collections.emptyList();
            }

        }
        return images;
    }
}
