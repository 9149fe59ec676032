/*
 * Exposes an aggregate card's parent template as a header and footer display, with the aggregated
 * child templates as its items. Item handling comes from the base wrapper, and copy keeps the
 * header and footer alongside the items.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.FooterDisplay;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;

/**
 * Wrapper around {@link Template} for aggregated {@link AggregateLauncherCard}s that exposes the
 * header and footer of the wrapped template.
 */
public class WrapperHeaderFooterAggregateCardTemplate extends WrapperAggregateCardTemplate
        implements HeaderDisplay, FooterDisplay {
    /**
     * The parent template viewed as a HeaderDisplay, passed in separately from the parent template
     * itself.
     */
    private final HeaderDisplay headerDisplay;
    private final FooterDisplay footerDisplay;

    /**
     * Package-private, so instances are built from within this package.
     */
    WrapperHeaderFooterAggregateCardTemplate(BaseItemTemplate<? extends Item> parentTemplate,
            HeaderDisplay parentTemplateAsHeaderDisplay,
            FooterDisplay parentTemplateAsFooterDisplay,
            List<Template> childItems,
            AggregateLauncherCard aggregateCard) {
        super(parentTemplate, childItems, aggregateCard);
        this.headerDisplay = parentTemplateAsHeaderDisplay;
        this.footerDisplay = parentTemplateAsFooterDisplay;
    }

    @Override
    public TextItem getHeaderLines() {
        return this.headerDisplay.getHeaderLines();
    }

    @Override
    public TextItem getFooter() {
        return this.footerDisplay.getFooter();
    }

    @Override
    public BaseItemTemplate<? extends Item> copy() {
        // The copy wraps the super copy, with header and footer rebuilt as Simple displays from
        // the current ones and the child list copied. The aggregate card is shared rather than
        // copied, so item removal on the copy still edits the same card.
        return new WrapperHeaderFooterAggregateCardTemplate(super.copy(),
                new SimpleHeaderDisplay(this.headerDisplay),
                new SimpleFooterDisplay(this.footerDisplay),
                CopyUtils.copyList(this.childItems),
                this.aggregateCard);
    }
}
