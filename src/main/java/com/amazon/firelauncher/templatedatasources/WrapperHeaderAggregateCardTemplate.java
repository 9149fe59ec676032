package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;

import java.util.List;

/**
 * Wrapper around {@link Template} for aggregated {@link AggregateLauncherCard}s that enables a
 * customized header for the card regardless of the header of the card's template.
 */
public class WrapperHeaderAggregateCardTemplate extends WrapperAggregateCardTemplate
        implements HeaderDisplay {
    private final HeaderDisplay headerDisplay;
    /**
     * A null value means no override, and the header comes from headerDisplay.
     */
    private TextItem headerLinesOverride;

    /**
     * Use setHeaderLinesOverride to override. By default, it's the same as its parent.
     */
    public WrapperHeaderAggregateCardTemplate(BaseItemTemplate<? extends Item> parentTemplate,
            HeaderDisplay parentTemplateAsHeaderDisplay,
            List<Template> childItems,
            AggregateLauncherCard aggregateCard) {
        super(parentTemplate, childItems, aggregateCard);
        this.headerDisplay = parentTemplateAsHeaderDisplay;
    }

    private WrapperHeaderAggregateCardTemplate(BaseItemTemplate<? extends Item> parentTemplate,
            HeaderDisplay parentTemplateAsHeaderDisplay,
            List<Template> childItems,
            AggregateLauncherCard aggregateCard,
            TextItem headerOverride) {
        // Used by copy() and the copy constructor to carry an existing override across.
        this(parentTemplate, parentTemplateAsHeaderDisplay, childItems, aggregateCard);
        this.headerLinesOverride = headerOverride;
    }

    /**
     * Shares the parent template, header display, child list, aggregate card and override with
     * other, without copying any of them.
     */
    public WrapperHeaderAggregateCardTemplate(WrapperHeaderAggregateCardTemplate other) {
        this(other.parentTemplate,
                other.headerDisplay,
                other.childItems,
                other.aggregateCard,
                other.headerLinesOverride);
    }

    /**
     * Allows child classes to customize the header display.
     *
     * @param headerTitle A plain text title to use as a header override.
     * @throws ValidationException if the header text item cannot be built.
     */
    public void setHeaderLinesOverride(String headerTitle) throws ValidationException {
        // The override is assigned only after build succeeds. If ValidationException is thrown,
        // the previous override stays in place.
        this.headerLinesOverride = new TextItem.Builder(headerTitle).build();
    }

    /**
     * @return the header lines set via {@link #setHeaderLinesOverride(String)}, or the parent's
     * header lines if none is set.
     */
    @Override
    public TextItem getHeaderLines() {
        return headerLinesOverride != null ? headerLinesOverride : headerDisplay.getHeaderLines();
    }

    @Override
    public BaseItemTemplate<? extends Item> copy() {
        // The wrapper returned by super.copy() becomes the new parent template. The header display
        // is wrapped in a SimpleHeaderDisplay, while the aggregate card and the override TextItem
        // are shared.
        return new WrapperHeaderAggregateCardTemplate(super.copy(),
                new SimpleHeaderDisplay(this.headerDisplay),
                CopyUtils.copyList(this.childItems),
                this.aggregateCard,
                this.headerLinesOverride);
    }
}
