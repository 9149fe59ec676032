package com.amazon.firecard.view.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager that allows us to extends and add helpful methods etc.
 */
public class CarouselLinearLayoutManager extends LinearLayoutManager
        implements LinearVisibilityLayoutManager {

    /**
     * Constructor for a {@link LinearLayoutManager} in a horizontal orientation.
     *
     * @param context the current {@link Context}.
     */
    public CarouselLinearLayoutManager(final Context context) {
        // Horizontal, not reversed. CarouselRecyclerView accepts no other layout manager type.
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }
}
