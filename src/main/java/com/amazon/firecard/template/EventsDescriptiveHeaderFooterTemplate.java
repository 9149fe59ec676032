/*
 * Builds a template whose items each pair a main image with a logo image, plus one
 * EventsDescription shared by the whole template. A concrete subclass of the abstract Builder
 * supplies the template id, items, header, footer and description, and the builder constructor
 * hands the description to CopyUtils.copy. getImages flattens every pair into one list, main
 * before logo, while getMainImages and getLogoImages each take one side of the pairs in item
 * order.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.ArrayList;
import java.util.List;

public class EventsDescriptiveHeaderFooterTemplate extends BaseHeaderFooterTemplate<EventsDescriptiveImageItem> {
    private EventsDescription eventsDescription;

    /**
     * Default constructor for JSON creator.
     */
    protected EventsDescriptiveHeaderFooterTemplate() {
    }

    EventsDescriptiveHeaderFooterTemplate(Builder builder) {
        super(builder);
        // The builder's description goes through CopyUtils.copy, as it does in the copy
        // constructor, so both construction paths store it the same way.
        this.eventsDescription = CopyUtils.copy(builder.eventsDescription);
    }

    /**
     * Copy constructor for {@link Copyable}.
     *
     * @params template the object to copy the values from
     */
    EventsDescriptiveHeaderFooterTemplate(EventsDescriptiveHeaderFooterTemplate template) {
        super(template);
        this.eventsDescription = CopyUtils.copy(template.eventsDescription);
    }

    public EventsDescription getEventsDescription() {
        return eventsDescription;
    }

    @Override
    public Template copy() {
        return new EventsDescriptiveHeaderFooterTemplate(this);
    }

    @Override
    public List<ImageItem> getImages() {
        // Each item adds two entries, so the list is twice the item count: items A and B give
        // [A.main, A.logo, B.main, B.logo]. Null images are not filtered out here.
        List<ImageItem> images = new ArrayList<>();
        for (EventsDescriptiveImageItem item : getItems()) {
            images.add(item.getMainItem());
            images.add(item.getLogoItem());
        }
        return images;
    }

    /**
     * Index i here and index i of getLogoImages both come from the i-th item, so the two lists
     * line up.
     */
    public List<ImageItem> getMainImages() {
        List<ImageItem> images = new ArrayList<>();
        for (EventsDescriptiveImageItem item : getItems()) {
            images.add(item.getMainItem());
        }
        return images;
    }

    public List<ImageItem> getLogoImages() {
        List<ImageItem> logos = new ArrayList<>();
        for (EventsDescriptiveImageItem item : getItems()) {
            logos.add(item.getLogoItem());
        }
        return logos;
    }

    /**
     * Left abstract because it has no create; subclasses fix the concrete template type T and
     * builder type B, while the item type is fixed to EventsDescriptiveImageItem.
     */
    public static abstract class Builder<
            T extends BaseHeaderFooterTemplate,
            B extends BaseHeaderFooterTemplate.Builder> extends BaseHeaderFooterTemplate.Builder<T, EventsDescriptiveImageItem, B> {
        private EventsDescription eventsDescription;

        public Builder(int templateId,
                       List<EventsDescriptiveImageItem> items,
                       TextItem header,
                       TextItem footer,
                       EventsDescription eventsDescription) {
            super(templateId, items, header, footer);
            this.eventsDescription = eventsDescription;
        }
    }
}
