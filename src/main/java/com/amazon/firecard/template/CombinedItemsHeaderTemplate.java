package com.amazon.firecard.template;

import java.util.ArrayList;
import java.util.List;

/**
 * Template for a combination of items including the header.
 *
 * Each item of this {@link Template} is expected to be a {@link PlayBackDescriptiveTemplate};
 * the images of all items are combined.
 */
public class CombinedItemsHeaderTemplate extends EmptyHeaderTemplate {

    public CombinedItemsHeaderTemplate(EmptyHeaderTemplate template) {
        super(template);
    }

    @Override
    public List<ImageItem> getImages() {
        List<ImageItem> img = new ArrayList<ImageItem>();
        for (Item item : getItems()) {
            PlayBackDescriptiveTemplate playBackTemplate = (PlayBackDescriptiveTemplate) item;
            img.addAll(playBackTemplate.getImages());
        }
        return img;
    }

    @Override
    public Template copy() {
        return new CombinedItemsHeaderTemplate(this);
    }
}
