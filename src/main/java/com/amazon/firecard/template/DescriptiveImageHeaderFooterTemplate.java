/*
 * Holds a header, a footer and a list of DescriptiveImageItem entries, with storage, copying and
 * validation of those parts inherited from BaseHeaderFooterTemplate. An instance comes either from
 * a concrete subclass of the nested abstract Builder or from copy(), which runs the copy
 * constructor.
 */
package com.amazon.firecard.template;

import java.util.List;

/**
 * A header and footer template that displays a list of descriptive image items between the
 * header and footer.
 */
@SuppressWarnings("unused")
public class DescriptiveImageHeaderFooterTemplate
        extends BaseHeaderFooterTemplate<DescriptiveImageItem> {

    // Default constructor for deserialization
    protected DescriptiveImageHeaderFooterTemplate() {
        super();
    }

    DescriptiveImageHeaderFooterTemplate(Builder builder) {
        // Package-private, so only code in this package can build a template from a builder.
        super(builder);
    }

    DescriptiveImageHeaderFooterTemplate(DescriptiveImageHeaderFooterTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new DescriptiveImageHeaderFooterTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // Each DescriptiveImageItem is an ImageItem, so the item list itself serves as the image
        // list.
        return getItems();
    }

    public abstract static class Builder<T extends BaseHeaderFooterTemplate,
            B extends BaseHeaderFooterTemplate.Builder> extends BaseHeaderFooterTemplate
            .Builder<T, DescriptiveImageItem, B> {
        public Builder(int templateId, List<DescriptiveImageItem> items, TextItem header,
                TextItem footer) {
            super(templateId, items, header, footer);
        }
    }
}
