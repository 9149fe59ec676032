/*
 * Collects images from a Template49 by walking its child items, each of which must itself be a
 * Template, and switching on the child's template id. Children with id 50 add up to
 * continue_content_count images at P2FY size. Children with id 71 add up to continue_app_count
 * images at S1FY. Both use the SMALL location provider and are marked above the fold. Ids 87 and
 * 88 log a warning, any other id goes through warnOrDie, and a child that is not a Template does
 * too. In each of these cases everything gathered so far is discarded and an empty list is
 * returned. getImageCount performs the same walk and returns the list's size.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extractor for images used in Template49.
 * This is a descriptive template that contains images inside its ContinueContent (Template50) and
 * App images (Template71) items.
 */
public class Template49ImageExtractor implements ImageExtractor {

    private static final String TAG = FireLog.getTag(Template49ImageExtractor.class);

    @Override
    public List<ImageData> getImages(int orientation, Template template, Context context, String cardId) {
        // Orientation and card id play no part in this template's images.
        return getImages(template, context);
    }

    @Override
    public int getImageCount(int orientation, Template template, Context context) {
        // The full list of ImageData objects is built just to take its size, so the count always
        // equals what getImages returns for the same template and context.
        return getImages(template, context).size();
    }

    private List<ImageData> getImages(Template template, final Context context) {
        if (!(template instanceof ItemDisplay)) {
            RuntimeUtils.warnOrDie(TAG, "Provided template does not implement ItemDisplay, cannot get images");
            return Collections.emptyList();
        }

        // Both caps are read from resources on every call, so they follow the current resource
        // configuration.
        int continueContentCount = context.getResources().getInteger(R.integer.continue_content_count);
        int continueAppCount = context.getResources().getInteger(R.integer.continue_app_count);

        ItemDisplay itemDisplay = (ItemDisplay) template;
        List<ImageData> images = new ArrayList<>();
        List<? extends Item> items = itemDisplay.getItems();
        if (items == null) {
            // A missing item list gives an empty but mutable list, not the shared empty list.
            return images;
        }
        for (Item item : items) {
            if (!(item instanceof Template)) {
                RuntimeUtils.warnOrDie(TAG, "Provided template item is not of type Template, cannot get images");
                // One child that is not a Template abandons images already collected from earlier
                // children.
                return Collections.emptyList();
            }
            Template itemTemplate = (Template) item;
            switch (itemTemplate.getTemplateId()) {
                case 50:
                    List<? extends ImageItem> continueImages = itemTemplate.getImages();
                    // The loop stops at whichever is smaller, the child's image count or the cap;
                    // e.g. 5 images with a cap of 3 yields the first three.
                    for (int index = 0; index < continueImages.size() && index < continueContentCount; index++) {
                        ImageLocationProvider locationProvider = ImageLocationProvider.SMALL;
                        String remotePath = locationProvider.getRemotePath(continueImages.get(index));
                        String localPath = locationProvider.getLocalPath(continueImages.get(index));
                        ImageDimensions imageDimensions = ImageDimensions.P2FY;
                        images.add(ImageData.obtain(
                                remotePath,
                                localPath,
                                imageDimensions.getWidth(context),
                                imageDimensions.getHeight(context),
                                true
                        ));
                    }
                    break;
                case 71:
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
                case 87:
                case 88:
                    // Ids 87 and 88 only log, and only when WARN is loggable; they never reach
                    // warnOrDie, yet still empty the whole result.
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, String.format("Template %d is not expected, cannot get images", itemTemplate.getTemplateId()));
                    }
                    return Collections.emptyList();
                default:
                    RuntimeUtils.warnOrDie(TAG, String.format("Template %d is not expected, cannot get images", itemTemplate.getTemplateId()));
                    return Collections.emptyList();
            }
        }
        return images;
    }
}
