/*
 * Builds a section template from a header, a footer and an optional secondary footer, always
 * handing the base header/footer template an empty item list. The Builder constructors fill the
 * base fields, and withSecondaryFooter sets the extra one. Both the builder constructor and the
 * copy constructor run the secondary footer through CopyUtils, and copy() uses the copy
 * constructor.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.Collections;
import java.util.List;

/**
 * <p>Template that displays a header and a footer with an optional secondary footer.</p>
 */
public class KindleSectionTemplate extends BaseHeaderFooterTemplate<Item> {

    private TextItem secondaryFooter;

    protected KindleSectionTemplate() {
    }

    KindleSectionTemplate(Builder builder) {
        super(builder);
        secondaryFooter = CopyUtils.copy(builder.secondaryFooter);
    }

    // copy constructor
    public KindleSectionTemplate(KindleSectionTemplate sectionTemplate) {
        super(sectionTemplate);
        this.secondaryFooter = CopyUtils.copy(sectionTemplate.secondaryFooter);
    }

    @Override
    public Template copy() {
        return new KindleSectionTemplate(this);
    }

    public TextItem getSecondaryFooter() {
        return this.secondaryFooter;
    }

    @Override
    public List<ImageItem> getImages() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    public static abstract class Builder<T extends KindleSectionTemplate, B extends Builder> extends BaseHeaderFooterTemplate.Builder<T, Item, B> {

        private TextItem secondaryFooter;

        public Builder(int templateId, TextItem headerLines, TextItem footer) {
            super(templateId, Collections.<Item>emptyList(), headerLines, footer);
        }

        public Builder(int templateId, TextItem headerLines, TextItem footer, TextItem secondaryFooter) {
            super(templateId, Collections.<Item>emptyList(), headerLines, footer);
            this.secondaryFooter = secondaryFooter;
        }

        /**
         * Add secondary text footer to template
         *
         * @param secondaryFooter the secondary footer item
         * @return this for method chaining
         */
        public Builder<T, B> withSecondaryFooter(TextItem secondaryFooter) {
            // The return type is Builder<T, B> rather than B, so calls chained after this one see
            // only this class's methods.
            this.secondaryFooter = secondaryFooter;
            return this;
        }
    }
}
