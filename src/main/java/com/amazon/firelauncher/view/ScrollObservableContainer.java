/*
 * Frame layout that forwards scrolling queries, scroll calls and scroll listener registration to
 * one designated child that itself implements ScrollObservable. It falls back to its own
 * FrameLayout behaviour when no child is designated. The child can be named by a resource id in
 * the ScrollObservableContainer styleable attributes, which is resolved after inflation, or set
 * directly with setScrollableChild. Either way the child must be a direct child of this container.
 */
package com.amazon.firelauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.ScrollObservable;

public class ScrollObservableContainer extends FrameLayout implements ScrollObservable {

    private ScrollObservable scrollable;
    private final int scrollableId;

    public ScrollObservableContainer(final Context context) {
        this(context, null, 0);
    }

    public ScrollObservableContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollObservableContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollObservableContainer, defStyle, 0);
            // Reads index 0 of the styleable array; 0 means no child is configured, and the
            // constructor without attributes uses the same value.
            scrollableId = a.getResourceId(0, 0);
            a.recycle();
        } else {
            scrollableId = 0;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (scrollableId != 0) {
            // The id is looked up only after inflation, when children exist. An id that matches no
            // view gives null, which fails the type check and throws.
            setScrollableChild(findViewById(scrollableId));
        }
    }

    public void setScrollableChild(final View v) {
        if (!(v instanceof ScrollObservable)) {
            throw new IllegalArgumentException("Cannot observe non-scrollable View");
        }
        if (v.getParent() != this) {
            throw new IllegalArgumentException("Scrollable child must be a child of its container");
        }
        this.scrollable = (ScrollObservable) v;
    }

    public ScrollObservable getScrollableChild() {
        return this.scrollable;
    }

    @Override
    public boolean canScrollHorizontally(final int direction) {
        return scrollable != null ? ((View) scrollable).canScrollHorizontally(direction) : super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(final int direction) {
        return scrollable != null ? ((View) scrollable).canScrollVertically(direction) : super.canScrollVertically(direction);
    }

    @Override
    public void scrollBy(final int x, final int y) {
        if (scrollable != null) {
            ((View) scrollable).scrollBy(x, y);
        } else {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(final int x, final int y) {
        if (scrollable != null) {
            ((View) scrollable).scrollTo(x, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * With no child set, registering and unregistering do nothing, and a listener registered
     * before the child is set is not passed on to it later.
     */
    @Override
    public void registerOnScrollListener(final OnScrollListener listener) {
        if (scrollable != null) {
            scrollable.registerOnScrollListener(listener);
        }
    }

    @Override
    public void unregisterOnScrollListener(final OnScrollListener listener) {
        if (scrollable != null) {
            scrollable.unregisterOnScrollListener(listener);
        }
    }

    @Override
    public int getScroll() {
        // Requires a scrollable child to have been set, unlike the other delegating methods.
        return scrollable.getScroll();
    }
}
