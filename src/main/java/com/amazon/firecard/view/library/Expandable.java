package com.amazon.firecard.view.library;

import com.amazon.firecard.view.widget.ExpandingAggregateView;

/**
 * A card view builder whose section can expand and collapse.
 */
public interface Expandable extends ExpansionStateResponder {

    /**
     * @return The expansion state kept for the bound card
     */
    SectionExpandState getExpandState();

    /**
     * @return The view that holds the section's rows
     */
    ExpandingAggregateView getExpandingAggregateView();
}
