/*
 * Holds the cached child views of one template 47 row, so binding can reach them without repeating
 * findViewById lookups.
 */
package com.amazon.firecard.view;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Objects;

// View container for a Template 47 item
public class Template47ViewContainer {
    final View itemView;
    final TextView primaryText;
    final TextView secondaryText;
    final CoverHolderFrame icon;
    final RatingBar ratingBar;
    final TextView ratingCount;
    final View ratingView;

    Template47ViewContainer(final View itemView,
                            final TextView primaryText,
                            final TextView secondaryText,
                            final CoverHolderFrame icon,
                            final RatingBar ratingBar,
                            final TextView ratingCount,
                            final View ratingView) {
        // Only itemView may be null. Every other view goes through requireNonNull, so a row
        // lacking one of them fails here with NullPointerException rather than later during
        // binding.
        this.itemView = itemView;
        this.primaryText = Objects.requireNonNull(primaryText);
        this.secondaryText = Objects.requireNonNull(secondaryText);
        this.icon = Objects.requireNonNull(icon);
        this.ratingBar = Objects.requireNonNull(ratingBar);
        this.ratingCount = Objects.requireNonNull(ratingCount);
        this.ratingView = Objects.requireNonNull(ratingView);
    }
}
