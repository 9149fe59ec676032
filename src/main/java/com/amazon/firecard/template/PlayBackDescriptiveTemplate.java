/*
 * Defines an item template of playback descriptive images with no fields of its own. The Builder
 * forwards the id and items, and getImages maps each item to its main descriptive image.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback descriptive images (content with playback progress and controls).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class PlayBackDescriptiveTemplate extends BaseItemTemplate<PlayBackDescriptiveImageItem> {

    protected PlayBackDescriptiveTemplate() {
    }

    PlayBackDescriptiveTemplate(Builder builder) {
        super(builder);
    }

    PlayBackDescriptiveTemplate(PlayBackDescriptiveTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new PlayBackDescriptiveTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // Null items give null. Otherwise the result is a new list in item order, so two items
        // yield their two main items. Network logos and playback details are left out.
        if (getItems() == null) {
            return null;
        }
        final List<ImageItem> images = new ArrayList<>();
        for (PlayBackDescriptiveImageItem item : getItems()) {
            images.add(item.getMainItem());
        }
        return images;
    }

    public abstract static class Builder<T extends BaseItemTemplate, B extends BaseItemTemplate.Builder>
            extends BaseItemTemplate.Builder<T, PlayBackDescriptiveImageItem, B> {

        public Builder(int templateId, List<PlayBackDescriptiveImageItem> items) {
            super(templateId, items);
        }
    }
}
