package com.amazon.firecard.view.widget;

import android.view.View;

/**
 * A layout manager that allows for looking up the visible items of a list.
 */
public interface LinearVisibilityLayoutManager {
    /**
     * These signatures match LinearLayoutManager's public methods, so a subclass of it satisfies
     * this interface as it is.
     */
    public int findFirstVisibleItemPosition();
    public int findLastVisibleItemPosition();
    public View findViewByPosition(int position);
}
